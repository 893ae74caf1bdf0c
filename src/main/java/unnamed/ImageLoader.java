/*
 * Every method starts a Glide request bound to the view, which ties it to the lifecycle of the
 * screen holding the view and replaces any earlier request into that view. Most names only forward
 * to the two load methods, and the URL and resource-id forms differ only in what Glide loads.
 */
package unnamed;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;

/**
 * Loads pictures (URLs) and app images (resource ids) into ImageViews through Glide. The many
 * load names used by the screens all load the same way, except the avatar (round), the gray
 * picture (no colour) and the background (cropped to fill).
 */
public class ImageLoader {

    public static void load(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }

    public static void load(ImageView view, int resId) {
        Glide.with(view).load(resId).into(view);
    }

    public static void loadResource(ImageView view, int resId) {
        load(view, resId);
    }

    public static void loadImage(ImageView view, String url) {
        load(view, url);
    }

    public static void loadImage(ImageView view, int resId) {
        load(view, resId);
    }

    public static void loadPicture(ImageView view, String url) {
        load(view, url);
    }

    public static void display(ImageView view, String url) {
        load(view, url);
    }

    public static void loadCardImage(ImageView view, String url) {
        load(view, url);
    }

    public static void loadPrizeImage(ImageView view, String url) {
        load(view, url);
    }

    public static void loadPhoto(ImageView view, String url) {
        load(view, url);
    }

    public static void loadBigImage(ImageView view, String url) {
        load(view, url);
    }

    public static void loadThumbnail(ImageView view, String url) {
        load(view, url);
    }

    public static void loadBackground(ImageView view, String url) {
        // centerCrop scales the picture to fill the view and cuts off what overflows.
        Glide.with(view).load(url).centerCrop().into(view);
    }

    public static void loadAvatar(ImageView view, String url) {
        // circleCrop cuts the picture to the largest centred circle and leaves the corners
        // transparent.
        Glide.with(view).load(url).circleCrop().into(view);
    }

    /**
     * Loads the picture and shows it without colour.
     */
    public static void loadGrayPicture(ImageView view, String url) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 removes all colour. The filter is set on the view, not the request, so it
        // stays for whatever the view shows next until it is cleared.
        matrix.setSaturation(0);
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
        load(view, url);
    }

    public static void loadImage(ImageView view, String url, RequestListener<Drawable> listener) {
        // The listener sees Glide's success or failure for this request, and its return value
        // decides whether Glide still sets the image.
        Glide.with(view).load(url).listener(listener).into(view);
    }
}
