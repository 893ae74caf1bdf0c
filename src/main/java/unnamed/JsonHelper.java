/*
 * One lazily made shared instance holds both Gson objects; Gson is thread-safe, so callers on any
 * thread may share them.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The app's Gson instances. getGson() (also reached as gson()) keeps characters such as '=' and
 * '&' unescaped, so stored JSON and logged URLs read as sent; getGsonPlain() is Gson's default.
 */
public class JsonHelper {
    public static volatile JsonHelper instance;
    public final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Escapes HTML-sensitive characters, so its output can differ in text from gson's for the same
     * object while parsing back to the same values.
     */
    public final Gson gsonPlain = new Gson();

    public static JsonHelper getInstance() {
        if (instance == null) {
            synchronized (JsonHelper.class) {
                if (instance == null) {
                    instance = new JsonHelper();
                }
            }
        }
        return instance;
    }

    public Gson gson() {
        return gson;
    }

    public Gson getGson() {
        return gson;
    }

    public Gson getGsonPlain() {
        return gsonPlain;
    }
}
