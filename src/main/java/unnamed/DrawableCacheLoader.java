package unnamed;

import android.graphics.drawable.Drawable;

public class DrawableCacheLoader implements ImageLoader2<Drawable> {

  public final int size;
  public final boolean useMemoryCache;
  public DrawableMemoryCache cache;

  public DrawableCacheLoader(int size, boolean useMemoryCache) {
    this.size = size;
    this.useMemoryCache = useMemoryCache;
  }

  public static class Builder {
    /**
     * Used by the no-argument constructor; caching stays off until setCacheEnabled(true).
     */
    public static final int DEFAULT_SIZE = 300;

    public final int size;
    public boolean cacheEnabled;

    public Builder() {
      this(DEFAULT_SIZE);
    }

    public Builder(int size) {
      this.size = size;
    }

    /**
     * Each loader built gets its own cache, created on first use.
     */
    public DrawableCacheLoader build() {
      return new DrawableCacheLoader(size, cacheEnabled);
    }

    public Builder setCacheEnabled(boolean cacheEnabled) {
      this.cacheEnabled = cacheEnabled;
      return this;
    }
  }

  /**
   * Lazily creates the cache used for every strategy other than the memory cache.
   */
  public final ResourceCache<Drawable> getCache() {
    if (cache == null) {
      // Built once from the constructor's values; later calls return this same instance.
      this.cache = new DrawableMemoryCache(size, useMemoryCache);
    }
    return cache;
  }

  @Override
  public ResourceCache<Drawable> getCacheForStrategy(CacheStrategy strategy, boolean isThumbnailRequest) {
    // MEMORY_CACHE maps to the shared empty cache; isThumbnailRequest is ignored.
    return strategy == CacheStrategy.MEMORY_CACHE ?
        EmptyCache.getInstance() : getCache();
  }
}
