/*
 * Resolves names at run time through Resources.getIdentifier, so a name found in both folders
 * always gives the drawable one.
 */
package unnamed;

import android.content.Context;

/**
 * Looks images up by resource name, in drawable first and then in mipmap. 0 means none has that
 * name.
 */
public class ResourceUtils {

    public static int getIdentifier(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            // Only tried when the drawable lookup returned 0; if both lookups fail, 0 is returned.
            id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        }
        return id;
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name);
    }
}
