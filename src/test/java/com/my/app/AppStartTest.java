/*
 * Drives the app from its launcher entry as a new user through the agreement and permission
 * prompts to the main screen, checking AppDataStore and the local AppServer along the way, then
 * records the screen. Other tests cover declining the agreement, with the exit caught so the JVM
 * lives on, and a link resolved from the manifest that binds an inviter.
 */
package com.my.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.app.ui.activity.main.BottomNavigationView;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.activity.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppDataStore;
import unnamed.DeviceInfoManager;

/**
 * The app started as Android starts it: Robolectric creates MainApplication from the manifest, the
 * launcher intent opens SplashActivity, and a new user goes through to the main screen.
 * `mvn -B test -Dtest=AppStartTest#launch` is the start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

    /** On a phone-sized screen (360 x 720 dp at xhdpi, the density of the app's art). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void launch() throws Exception {
        SplashActivity splash = startFromLauncher().get();

        // The user agreement, accepted.
        waitForDialogWith("不同意").findViewById(R.id.〇0〇O8).performClick();
        assertTrue(AppDataStore.getInstance().isUserAgreementAccepted());

        // The permission request, granted.
        waitUntil("the permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Popping the permission intent matters: the later peek and nextStarted must find the main
        // screen, not this intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // Granting in the shadow makes permission checks agree; the result callback is then called
        // by hand, since no system dialog answers.
        shadowOf(splash).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        // Login against the server stand-in, then the splash ad, then the main screen.
        waitUntil("the main screen to be started", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(server.user().get("accountCode").getAsString(), DeviceInfoManager.getInstance().getAccountCode());
        // nextStarted builds and sets up the started activity; the cast fails if it is not
        // MainActivity.
        MainActivity main = (MainActivity) nextStarted(splash);
        assertTrue(splash.isFinishing());

        View screen = main.getWindow().getDecorView();
        // The expected coins are read from the server's user record, so the check follows whatever
        // data that record holds.
        String wishCoin = server.user().get("wishCoin").getAsString();
        TextView wishCoinText = main.findViewById(R.id.wish_coin_text);
        // All three must hold in one round: global info stored, the coin text updated, and every
        // card picture in that grid set.
        waitUntil("the user's wish coins and the 福利 tab's data", () -> AppDataStore.getInstance().getGlobalInfo() != null
                && wishCoinText.getText().toString().equals(wishCoin)
                && picturesShown(main.findViewById(R.id.〇80〇O〇〇〇〇)));
        List<String> tabs = new ArrayList<>();
        for (BottomNavigationView.Item item : main.bottomNavigation.items) {
            tabs.add(item.title);
        }
        assertEquals(Arrays.asList("福利", "抽卡", "我的"), tabs);
        assertTrue(main.fragments.get("福利").isVisible());
        assertTrue(wishCoinText.isShown());

        // Printing the texts and saving the picture leave a readable record of the screen; they
        // assert nothing.
        for (String text : visibleTexts(screen, new ArrayList<>())) {
            System.out.println(text);
        }
        File png = new File("target/main-screen.png");
        png.getParentFile().mkdirs();
        // Drawing produces real pixels because the class runs in native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    @Test
    public void declinedAgreementEndsInExitConfirm() {
        SplashActivity splash = startFromLauncher().get();
        Dialog agreement = waitForDialogWith("不同意");

        // 再想想 brings the agreement back.
        agreement.findViewById(R.id.O〇〇o8).performClick();
        // Clicking that view on the agreement opens a confirmation, which is found by its 退出应用
        // text.
        Dialog confirm = waitForDialogWith("退出应用");
        confirm.findViewById(R.id.〇80O0o〇O).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertTrue(agreement.isShowing() && findText(agreement.getWindow().getDecorView(), "不同意") != null);

        // 退出应用 ends the app.
        agreement.findViewById(R.id.O〇〇o8).performClick();
        Dialog confirmAgain = waitForDialogWith("退出应用");
        // exitStatusOf catches the System.exit the click makes, so the JVM survives for the
        // remaining tests; 0 is the expected status.
        Integer status = exitStatusOf(() -> confirmAgain.findViewById(R.id.oo08〇o).performClick());
        assertEquals(Integer.valueOf(0), status);
        // Exit must also finish the splash, close and detach the agreement, and leave acceptance
        // unstored.
        assertTrue(splash.isFinishing());
        assertFalse(agreement.isShowing());
        assertFalse(agreement.getWindow().getDecorView().isAttachedToWindow());
        assertFalse(AppDataStore.getInstance().isUserAgreementAccepted());
    }

    /**
     * A link resolves, as Android resolves it, to the splash screen, which stays the one instance;
     * a second link that arrives while it shows is the one handled, binding its inviter.
     */
    @Test
    public void linkOpensTheSplashAndANewLinkBindsItsInviter() {
        AppDataStore.getInstance().setUserAgreementAccepted(true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://open")).addCategory(Intent.CATEGORY_BROWSABLE);
        // MATCH_DEFAULT_ONLY keeps only activities whose filter also has the DEFAULT category, as
        // when a browser opens a link.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(SplashActivity.class.getName(), target.name);
        // singleTask is what lets a second link reach the same instance as a new intent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                link.setClassName(target.packageName, target.name)).setup();

        // The inviter is an account code the server already knows, taken from its people list.
        String inviter = server.st.getAsJsonArray("people").get(0).getAsJsonObject().get("accountCode").getAsString();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://invite?accountCode=" + inviter)));
        // Binding goes through the server, so the server's user record is polled until it names
        // the inviter.
        waitUntil("the inviter bound", () -> inviter.equals(server.user().get("inviter").getAsString()));
    }

    /** SplashActivity as the launcher intent resolves it. */
    @SuppressWarnings("unchecked")
    public static ActivityController<SplashActivity> startFromLauncher() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        // The launcher intent is resolved from the manifest; the double cast below only satisfies
        // generics, so a launcher of another type fails where the result is used as
        // SplashActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        try {
            Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            return (ActivityController<SplashActivity>) (ActivityController<?>) Robolectric.buildActivity(type, launch).setup();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether the grid has cards and each shows its picture. */
    static boolean picturesShown(ViewGroup grid) {
        if (grid.getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every child must hold an ImageView with that id; a null drawable means its picture
            // is not set yet.
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.o〇)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    public static List<String> visibleTexts(View view, List<String> texts) {
        // isShown also checks ancestors, so a hidden view is skipped with its whole subtree; empty
        // texts are left out.
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    /**
     * Runs the action and returns the status it called System.exit with (null if it did not),
     * keeping the JVM alive: Java 17 still lets a test install a SecurityManager that refuses exit.
     */
    @SuppressWarnings("removal")
    public static Integer exitStatusOf(Runnable action) {
        // Subclassing SecurityException is how checkExit refuses; the field carries the status to
        // the catch below.
        class ExitCalled extends SecurityException {
            final int status;

            ExitCalled(int status) {
                this.status = status;
            }
        }
        SecurityManager previous = System.getSecurityManager();
        // Both checkPermission overloads allow everything, so only exit is refused and the action
        // otherwise runs unchecked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            action.run();
            return null;
        } catch (ExitCalled e) {
            return e.status;
        } finally {
            // finally puts back the earlier manager on every path, so later code can exit
            // normally.
            System.setSecurityManager(previous);
        }
    }
}
