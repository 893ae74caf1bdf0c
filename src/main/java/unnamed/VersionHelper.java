/*
 * Singleton with two unrelated helpers: the installed versionName, and a lower-case hex MD5 of a
 * string. Neither caches anything.
 */
package unnamed;

import android.content.pm.PackageManager;

import com.my.app.MainApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The installed version, and the MD5 digest used for signed values.
 */
public class VersionHelper {
    public static volatile VersionHelper instance;

    public static VersionHelper getInstance() {
        if (instance == null) {
            synchronized (VersionHelper.class) {
                if (instance == null) {
                    instance = new VersionHelper();
                }
            }
        }
        return instance;
    }

    /**
     * versionName from the manifest, for example "1.0.5"; empty when unknown.
     */
    public String getVersionName() {
        try {
            String name = MainApplication.getContext().getPackageManager()
                    .getPackageInfo(MainApplication.getContext().getPackageName(), 0).versionName;
            // A null versionName and a NameNotFoundException both give an empty string, so
            // getVersionText then returns just V.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The version as shown to the user, for example "V1.0.5".
     */
    public String getVersionText() {
        return "V" + getVersionName();
    }

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public String digest(String text) {
        try {
            // Encoding as UTF-8 keeps the digest the same whatever the default charset; a null
            // text throws NullPointerException.
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // %02x keeps the leading zero and treats the byte as unsigned, so -1 gives ff; 16
                // bytes give 32 digits.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must offer MD5, so this is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
