package unnamed;

/**
 * JsonHelper under the name the daily benefits screen uses: GsonProvider.getInstance() is the
 * JsonHelper instance.
 */
public class GsonProvider extends JsonHelper {
}
