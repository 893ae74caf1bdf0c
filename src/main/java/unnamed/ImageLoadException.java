package unnamed;

/**
 * Why an image load failed; carries Glide's exception as the cause.
 */
public class ImageLoadException extends Exception {

    public ImageLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
