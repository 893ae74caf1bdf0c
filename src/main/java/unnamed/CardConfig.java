package unnamed;

/**
 * Card settings a dialog may hold; no member is used yet.
 */
public class CardConfig {
}
