package unnamed;

/**
 * Key of a loaded resource of type T.
 */
public interface ModelKey<T> {
}
