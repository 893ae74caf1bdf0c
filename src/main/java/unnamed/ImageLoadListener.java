package unnamed;

import androidx.annotation.Nullable;

/**
 * Result of one ImageLoader load. Returning true means the listener has set the target itself.
 */
public interface ImageLoadListener<T> {

    boolean onLoadFailed(@Nullable ImageLoadException e, Object model, ImageTarget<T> target, boolean isFirstResource);

    boolean onResourceReady(T resource, Object model, ImageTarget<T> target, CacheStrategy dataSource, boolean isFirstResource);
}
