/*
 * Copies the asset stream into memory through a 4 KB buffer and decodes the whole at once, so a
 * multi-byte character split across reads stays intact. A missing asset throws IOException to the
 * caller.
 */
package unnamed;

import com.my.app.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file from src/main/assets as UTF-8 text.
 */
public class AssetUtils {

    public static String readAsset(String path) throws IOException {
        try (InputStream in = MainApplication.getContext().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
