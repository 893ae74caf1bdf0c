/*
 * Base for the app's Robolectric tests. Each test gets a fresh AppServer on a system-chosen port,
 * announced through the app.server.url property, and stopped afterwards along with any Rx schedule
 * hook. The static helpers poll the main looper under a deadline, find dialogs and views, count Rx
 * work and set up started activities.
 */
package com.my.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.my.app.ui.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import unnamed.AppDataStore;

/**
 * Runs each test against a fresh server stand-in on a free loopback port, with the app pointed at
 * it. The app's background work runs on real threads, so waitUntil idles the main looper until
 * what the job leads to has happened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        serve(new AppServer());
    }

    /** Puts the given server in place of the running one, and points the app at it. */
    public void serve(AppServer replacement) throws Exception {
        // server is null on the first call; the old server is stopped before the replacement
        // starts.
        if (server != null) {
            server.stop();
        }
        server = replacement;
        // Port 0 lets the system pick a free port, which getPort reads back.
        server.start(0);
        System.setProperty("app.server.url", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the hook undoes countRxTasks, so a counter from one test sees no work from the
        // next.
        RxJavaPlugins.setScheduleHandler(null);
    }

    /**
     * Counts the app's Rx work in flight, so a test can wait until the loads it has started have
     * answered.
     */
    public static AtomicInteger countRxTasks() {
        AtomicInteger rxTasks = new AtomicInteger();
        // Each scheduled task is wrapped: counted up when scheduled and down in finally, so a
        // throwing task still decrements. A second call replaces the handler, and the earlier
        // counter stops changing.
        RxJavaPlugins.setScheduleHandler(task -> {
            rxTasks.incrementAndGet();
            return () -> {
                try {
                    task.run();
                } finally {
                    rxTasks.decrementAndGet();
                }
            };
        });
        return rxTasks;
    }

    /** A server whose card lists leave out their list while listless[0] is set. */
    public static AppServer withListlessCards(boolean[] listless) {
        // The array is read on each cardList call, so the test can flip listless[0] between
        // requests.
        return new AppServer() {
            @Override
            public JsonObject cardList(int cardTypeId, int quality, boolean ownedOnly, String keyword, int page, int pageSize) {
                JsonObject cards = super.cardList(cardTypeId, quality, ownedOnly, keyword, page, pageSize);
                if (listless[0]) {
                    // Only the list key is dropped; the rest of the page object from super stays.
                    cards.remove("list");
                }
                return cards;
            }
        };
    }

    /** Idles the main looper until the condition holds, for up to 10 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Wall-clock deadline; each round idles and checks before testing the deadline, so a
        // condition met in the last idle still passes.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling runs the main-thread work that the app's worker threads have posted, so their
            // results land between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The pause gives worker threads time between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A user who accepted the agreement before, as the splash screen leaves it. */
    public static MainActivity startMain() {
        AppDataStore.getInstance().setUserAgreementAccepted(true);
        // Runs the post-agreement setup directly and sets up MainActivity without the splash
        // screen.
        MainApplication.getInstance().initAfterAgreement();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a showing dialog whose window holds the given text, and returns it. */
    public static Dialog waitForDialogWith(String text) {
        Dialog[] found = new Dialog[1];
        waitUntil("a dialog with " + text, () -> {
            // The shadow lists every dialog ever shown, closed ones included, so isShowing filters
            // them; the first match wins.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The showing dialog whose window holds a view with the given id, or null. */
    public static Dialog showingDialogWithView(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Waits for a showing dialog whose window holds a view with the given id, and returns it. */
    public static Dialog waitForDialogWithView(int id) {
        waitUntil("a dialog with view " + id, () -> showingDialogWithView(id) != null);
        return showingDialogWithView(id);
    }

    public static void waitForToast(String text) {
        // Only the latest toast is compared, so a matching toast already replaced by a later one
        // no longer counts.
        waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The first visible TextView under root whose text contains the given text, or null. */
    public static TextView findText(View root, String text) {
        // Matching uses contains, so a longer text holding the phrase counts; hidden views never
        // match.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Activity nextStarted(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each start is handed out once;
        // null means none is pending.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            // The class comes from the intent's component, so the intent must be explicit; the new
            // activity is set up with that same intent.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
