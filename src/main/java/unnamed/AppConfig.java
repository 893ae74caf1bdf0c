package unnamed;

/**
 * Fixed switches of this build. The shortcut switches that skip a rewarded ad are off, so every
 * reward goes through its ad; each one names what turning it on would do.
 */
public class AppConfig {
    /** Store review mode until the remote config says otherwise (AppDataStore.isStoreReview). */
    public static final boolean DEFAULT_STORE_REVIEW = false;
    /** On: AddGoldDialog claims the free wish coins without an ad. */
    public static boolean isDebug = false;
    /** On: SyntheticFailureDialog's free re-synthesis calls the exchange without an ad. */
    public static boolean debugMode = false;
    /** On: DrawCardFragment opens and refreshes card packages without an ad. */
    public static boolean FREE = false;
    /** On: LotteryFragment opens and refreshes card boxes without an ad. */
    public static boolean cardBoxEnabled = false;
    /** On: SigninActivity signs in on tap, without an ad. */
    public static boolean directClaimEnabled = false;
    /** On: the exit dialog's take choice claims the exit reward without an ad. */
    public static boolean rewardOnExit = false;
    /** On: DailyBenefitsActivity claims the daily reward directly; off, after a rewarded video. */
    public static boolean rewardVideoEnabled = false;
    /** On: DailyBenefitsNewActivity claims the daily reward without an ad. */
    public static boolean skipRewardAd = false;
    /** On: SkinSynthesisDialog synthesises at once; off, after a rewarded video. */
    public static boolean useServerSynthesis = false;
    /** On: the synthesis animation waits for layout, so it reads the laid-out positions. */
    public static boolean postLayout = true;
    /** On: CongratulationsDialog shows its share button. */
    public static boolean shareEnabled = true;
    /** On: SkinPreviewDialog shows its share entry. */
    public static boolean showShareButton = true;
    /** On: the old MyFragment hides the WeChat binding line. */
    public static boolean wechatBindHidden = false;
}
