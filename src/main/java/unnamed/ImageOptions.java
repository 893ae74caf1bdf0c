/*
 * Returns a new RequestOptions on each call, so one caller's changes never reach another.
 */
package unnamed;

import com.bumptech.glide.request.RequestOptions;

/**
 * Request options shared by the screens that call Glide themselves.
 */
public class ImageOptions {

    public static RequestOptions defaultOptions() {
        return new RequestOptions();
    }
}
