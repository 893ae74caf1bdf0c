/*
 * Glide Transformation that returns its input resource unchanged, shared as one stateless
 * instance. getInstance casts that instance to the caller's type parameter, which holds because
 * transform never inspects the resource. updateDiskCacheKey adds nothing to the digest, so
 * applying it leaves cache keys unchanged.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

public final class IdentityTransformation<T> implements Transformation<T> {

    public static final Transformation<?> EMPTY_TRANSFORMATION =
            new IdentityTransformation<>();

    @SuppressWarnings("unchecked")
    @NonNull
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation<T>) EMPTY_TRANSFORMATION;
    }

    @NonNull
    @Override
    public Resource<T> transform(@NonNull Context context, @NonNull Resource<T> source, int outWidth, int outHeight) {
        return source;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }
}
