package unnamed;

/**
 * Source of loaders for values of type T.
 */
public interface LoaderFactory<T> {
}
