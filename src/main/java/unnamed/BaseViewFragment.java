/*
 * Drives a fragment's view set-up: onCreateView inflates the layout a subclass names, and
 * onViewCreated then runs the hooks in a fixed order, ending with loadData. rootView is the one
 * piece of state, and findView and findViewById look ids up in it.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.my.app.ui.dialog.utils.LoadingUtils;

/**
 * View side of BaseMvvmFragment: getLayoutId() is inflated in onCreateView; onViewCreated binds
 * the views through the view hooks and then runs initData and loadData. It is not generic, so
 * findView keeps its generic return type in fragments that extend BaseFragment raw.
 */
public class BaseViewFragment extends Fragment {

    public View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no layout the default Fragment view is used, which is null here, so onViewCreated
        // and its hooks never run.
        if (getLayoutId() == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken again from the argument so findView also works when a subclass overrides
        // onCreateView.
        rootView = view;
        findViews();
        bindViews();
        initView();
        initViews();
        initData();
        loadData();
    }

    /**
     * 0 means the fragment has no view.
     */
    public int getLayoutId() {
        return 0;
    }

    public void findViews() {
    }

    public void bindViews() {
    }

    public void initView() {
    }

    public void initViews() {
    }

    public void initData() {
    }

    public void loadData() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // Returns null before rootView is set and when the id is absent; the cast is unchecked, so
        // asking for the wrong view type fails with ClassCastException where the result is
        // assigned.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    public <T extends View> T findViewById(int id) {
        return findView(id);
    }

    public void showLoading() {
        LoadingUtils.getInstance().show(getActivity());
    }

    public void hideLoading() {
        LoadingUtils.getInstance().hide();
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void prepareContent() {
        showLoading();
    }

    public void onLoadStart() {
        showLoading();
    }

    public void onLoadFinished() {
        hideLoading();
    }

    /**
     * Hides the loading dialog first, then shows a fixed load-failure toast.
     */
    public void showError() {
        hideLoading();
        ToastUtils.show("加载失败");
    }

    public void showLoadFailed() {
        showError();
    }
}
