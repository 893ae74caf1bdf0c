package unnamed;

/**
 * Callback type a dialog may hold; no member is used yet.
 */
public interface DialogCallback {
}
