package unnamed;

/**
 * A pair of two Strings.
 */
public class Pair2 {

    public final String first;
    public final String second;

    public Pair2(String name, String command) {
        this.first = name;
        this.second = command;
    }
}
