package unnamed;

/**
 * What a model loader returns for one load.
 */
public class LoadData {
}
