/*
 * Builds a send intent for the file as a content URI and starts the system chooser with it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands an image file to the system share sheet, through the app's FileProvider
 * ("&lt;package&gt;.fileprovider"). Callable from a worker thread.
 */
public class ShareHelper {

    public static void shareImage(Context context, String path) {
        File file = new File(path);
        // A missing path ends with an error toast and no chooser.
        if (!file.exists()) {
            ToastUtils.show("分享时出错了");
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant goes on both intents so the app picked in the chooser can open the URI;
        // NEW_TASK lets a non-activity context start the chooser.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(chooser);
    }
}
