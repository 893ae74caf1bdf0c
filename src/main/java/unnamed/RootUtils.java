/*
 * Checks for a su binary in common system directories and runs a recursive chmod through su.
 * isSuFilePresent only inspects files and never starts a process. grantFullPermission starts su,
 * writes the command to its stdin and waits for the shell to exit.
 */
package unnamed;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;

public class RootUtils {

    public static final String TAG = "Root";

    /**
     * Stops at the first directory where su both exists and is executable. Any exception is
     * printed and the result is treated as not found.
     */
    public static boolean isSuFilePresent() {
        String[] paths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/", "/su/bin/"};
        try {
            for (String path : paths) {
                File su = new File(path + "su");
                if (su.exists() && su.canExecute()) {
                    Log.i(TAG, "find su in : " + path);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true once the su shell exits, whatever chmod's status, because the result of waitFor
     * is ignored. It returns false when su cannot be started or writing fails. The path is
     * appended unquoted, so the shell splits it at spaces.
     */
    public static boolean grantFullPermission(String path) {
        Process process = null;
        DataOutputStream os = null;
        try {
            String cmd = "chmod -Rf 777 " + path;
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd + "\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
            return true;
        } catch (Exception ignored) {
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                // When exec fails, process is still null, and the exception this call then throws
                // is swallowed by the empty catch.
                process.destroy();
            } catch (Exception ignored) {
            }
        }
    }
}
