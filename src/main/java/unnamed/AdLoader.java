package unnamed;

/**
 * Field type kept by two dialogs; they never use it.
 */
public class AdLoader {
}
