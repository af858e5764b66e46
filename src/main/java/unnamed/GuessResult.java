/*
 * Immutable pair of a guess and the diary entry's blood sugar, as filled by
 * BloodsugarGuesses.findGuess.
 */
package unnamed;

public
class GuessResult {
    public final int guess, bloodsugar;

    public
    GuessResult(int guess, int bloodsugar) {
        this.guess = guess;
        this.bloodsugar = bloodsugar;
    }
}
