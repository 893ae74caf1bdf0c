package unnamed;

/**
 * Field type kept by PrizePreviewDialog; it never uses it.
 */
public class RewardLoader {
}
