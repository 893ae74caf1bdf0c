package unnamed;

/**
 * Dialog helper a screen may hold; no member is used yet.
 */
public class DialogHelper {
}
