package unnamed;

/**
 * The cache that keeps nothing; one shared instance serves every type.
 */
public class EmptyCache<T> implements ResourceCache<T> {
    public static final EmptyCache<?> INSTANCE = new EmptyCache<>();

    @SuppressWarnings("unchecked")
    public static <T> ResourceCache<T> getInstance() {
        return (ResourceCache<T>) INSTANCE;
    }
}
