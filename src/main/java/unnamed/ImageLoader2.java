package unnamed;

/**
 * Gives the resource cache to use for a cache strategy.
 */
public interface ImageLoader2<T> {
    ResourceCache<T> getCacheForStrategy(CacheStrategy strategy, boolean isThumbnailRequest);
}
