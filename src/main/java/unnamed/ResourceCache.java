package unnamed;

/**
 * A cache of loaded resources of one type.
 */
public interface ResourceCache<T> {
}
