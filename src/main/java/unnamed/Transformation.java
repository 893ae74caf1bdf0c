package unnamed;

import android.content.Context;

import java.security.MessageDigest;

/**
 * Turns one loaded resource into another of the given size.
 */
public interface Transformation<T> {
    ModelKey<T> transform(Context context, ModelKey<T> source, int outWidth, int outHeight);

    void updateDiskCacheKey(MessageDigest messageDigest);
}
