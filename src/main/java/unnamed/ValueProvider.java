package unnamed;

/**
 * An adapter whose items hold values (the insulin factor lists).
 */
public interface ValueProvider {
}
