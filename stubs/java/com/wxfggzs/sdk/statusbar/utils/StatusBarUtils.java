// Replacement for the status-bar helper of the com.wxfggzs SDK (not available): sets the window's
// status-bar colour and whether its icons are dark (for a light bar) or light.
package com.wxfggzs.sdk.statusbar.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * Colours the status bar. A transparent colour lets the page draw under the bar.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (Color.alpha(color) == 0) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Colours the bar and picks dark icons on a light colour, light icons on a dark one.
     */
    public static void setColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
        if (Color.alpha(color) != 0) {
            boolean light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 >= 128;
            setStatusBarMode(activity, light ? 0 : 1);
        }
    }

    /**
     * statusBarAlpha (0-255) darkens the colour with black, as a translucent overlay would.
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        float a = 1 - statusBarAlpha / 255f;
        setColor(activity, Color.argb(Color.alpha(color), (int) (Color.red(color) * a), (int) (Color.green(color) * a), (int) (Color.blue(color) * a)));
    }

    /**
     * mode 0: dark icons for a light bar; any other value: light icons.
     */
    public static void setStatusBarMode(Activity activity, int mode) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (mode == 0) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * The default look: a transparent bar over the page, with dark icons.
     */
    public static void apply(Activity activity) {
        setStatusBarColor(activity, Color.TRANSPARENT);
        setStatusBarMode(activity, 0);
    }
}
