package unnamed;

/**
 * Where a loaded image came from; same values as Glide's DataSource.
 */
public enum CacheStrategy {
    LOCAL,
    REMOTE,
    DATA_DISK_CACHE,
    RESOURCE_DISK_CACHE,
    MEMORY_CACHE
}
