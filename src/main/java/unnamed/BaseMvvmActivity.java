/*
 * Gives every activity one fixed start-up sequence and shared helpers: subclasses override the
 * hooks, and onCreate calls them in order so each can rely on the steps before it. The window
 * flag, content view and view model are all in place before any view hook runs, and initData
 * always comes last. The loading-dialog and toast helpers only forward to LoadingUtils and
 * ToastUtils, and several of their names lead to the same call.
 */
package unnamed;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.my.app.ui.dialog.utils.LoadingUtils;

/**
 * Base screen. onCreate sets the window up, sets getLayoutId() as content, makes the view model
 * and then runs the hooks in this order: status bar hooks, view hooks, initData. All of it is
 * done before a subclass's super.onCreate returns, so the views are bound by then.
 */
public class BaseMvvmActivity<VM extends BaseViewModel> extends AppCompatActivity {

    /**
     * Assigned before initStatusBar, so every hook may read it; it stays null for screens that do
     * not override createViewModel().
     */
    public VM viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the fullscreen flag is already on the
        // window when the content is laid out.
        setupWindow();
        super.onCreate(savedInstanceState);
        // getLayoutId() is called twice here, so it must return the same id both times.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        viewModel = createViewModel();
        initStatusBar();
        setStatusBar();
        applyStatusBar();
        initView();
        initViews();
        initData();
    }

    /**
     * 0 means the screen sets no content view.
     */
    public int getLayoutId() {
        return 0;
    }

    /**
     * Screens without a view model keep null.
     */
    public VM createViewModel() {
        return null;
    }

    /**
     * Applies isFullScreen() to the window. onCreate calls it before the content is set.
     */
    public void setupWindow() {
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public boolean isFullScreen() {
        return false;
    }

    public void initStatusBar() {
    }

    public void setStatusBar() {
    }

    public void applyStatusBar() {
    }

    public void initView() {
    }

    public void initViews() {
    }

    public void initData() {
    }

    /**
     * Whether ads are kept off this screen.
     */
    public boolean isAdSuppressed() {
        return false;
    }

    /**
     * While true, the back key does nothing on this screen.
     */
    public boolean isBackIntercepted() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Returning early also skips AppCompatActivity's own handling, so callbacks registered
        // with the OnBackPressedDispatcher are not run either.
        if (isBackIntercepted()) {
            return;
        }
        super.onBackPressed();
    }

    public void showToast(String message) {
        ToastUtils.show(message);
    }

    public void showMessage(String message) {
        ToastUtils.show(message);
    }

    public void showLoadingDialog() {
        LoadingUtils.getInstance().show(this);
    }

    public void hideLoadingDialog() {
        LoadingUtils.getInstance().hide();
    }

    public void dismissLoading() {
        hideLoadingDialog();
    }

    /**
     * Ends the loading state after a load, whatever its result.
     */
    public void onLoadingFinished() {
        hideLoadingDialog();
    }
}
