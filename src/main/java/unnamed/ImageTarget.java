package unnamed;

import com.bumptech.glide.request.target.Target;

/**
 * The view target an image is loaded into (Glide's target).
 */
public class ImageTarget<T> {
    public final Target<T> target;

    public ImageTarget(Target<T> target) {
        this.target = target;
    }
}
