/*
 * Pairs each fragment with a view model kept in a public field.
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Base tab/page with a view model, made in onCreate by createViewModel(). The view set-up is in
 * BaseViewFragment.
 */
public class BaseMvvmFragment<VM extends BaseViewModel> extends BaseViewFragment {

    public VM viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView and onViewCreated, so the view hooks and
        // initData/loadData of BaseViewFragment can already read viewModel.
        viewModel = createViewModel();
    }

    /**
     * Fragments without a view model keep null.
     */
    public VM createViewModel() {
        return null;
    }
}
