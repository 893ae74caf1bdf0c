package unnamed;

/**
 * Share helper a dialog may hold; no member is used yet.
 */
public class SharedHelper {
}
