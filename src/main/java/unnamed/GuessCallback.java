/*
 * Receives a guessed blood sugar in stored units, or -1 when the parsed entry is negative.
 */
package unnamed;

public interface GuessCallback {
    void onGuessed(int newValue);
}
