/*
 * Holds one value that the constructor guarantees is non-null, throwing IllegalArgumentException
 * otherwise.
 */
package unnamed;

class ListenerWrapper<T> {
  final T value;

  ListenerWrapper(T value) {
    if (value == null) {
      throw new IllegalArgumentException("Wrapped Object can not be null.");
    }
    this.value = value;
  }
}
