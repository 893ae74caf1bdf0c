package unnamed;

/**
 * Options of one load.
 */
public class LoadOptions {
}
