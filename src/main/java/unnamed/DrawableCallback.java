/*
 * Declares a library-group-restricted callback with add and remove operations taking a non-null
 * Drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface DrawableCallback {
    void add(@NonNull final Drawable drawable);

    void remove(@NonNull final Drawable drawable);
}
