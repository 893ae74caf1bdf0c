package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Memory cache for drawables, sized in entries.
 */
public class DrawableMemoryCache implements ResourceCache<Drawable> {
    public final int size;
    public final boolean enabled;

    public DrawableMemoryCache(int size, boolean enabled) {
        this.size = size;
        this.enabled = enabled;
    }
}
