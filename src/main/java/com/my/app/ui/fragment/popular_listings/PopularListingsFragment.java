/*
 * Shows a vertical list of SinglePage items that is filled once from the view model's pageData.
 * initView looks up the RecyclerView. onViewStateRestored then attaches an adapter over the items
 * field, observes pageData for the lifetime of the view, and posts a null value to refreshTrigger.
 * The first result without an error replaces the contents of items, tells the adapter to redraw
 * and unregisters the observer, so later results leave the list alone.
 */
package com.my.app.ui.fragment.popular_listings;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.SinglePage;
import com.my.app.ui.activity.popular_listings.Adapter;
import com.my.app.ui.activity.popular_listings.PopularListingsActivityViewModel;
import com.my.app.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResult;

public class PopularListingsFragment extends BaseFragment<PopularListingsActivityViewModel> {

    public RecyclerView recyclerView;
    public Adapter adapter;

    /**
     * Handed to the adapter when it is built, and refilled in place by the observer rather than
     * reassigned.
     */
    public List<SinglePage.Item> items = new ArrayList<>();

    public static PopularListingsFragment newInstance() {

        // No arguments are put in the bundle.
        Bundle args = new Bundle();
        PopularListingsFragment fragment = new PopularListingsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getLayoutId() {

        return R.layout.Oo〇8o;
    }

    @Override
    public PopularListingsActivityViewModel createViewModel() {
        return new ViewModelProvider(this).get(PopularListingsActivityViewModel.class);
    }

    @Override
    public void initView() {

        recyclerView = (RecyclerView) findViewById(R.id.O8〇oO〇);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        adapter = new Adapter(getActivity(), items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Bound to getViewLifecycleOwner, so delivery stops when the fragment's view is destroyed.
        viewModel.pageData.observe(getViewLifecycleOwner(), new Observer<ApiResult<SinglePage>>() {
            @Override
            public void onChanged(ApiResult<SinglePage> result) {
                // An error result changes nothing and leaves the observer registered, so a later
                // successful value can still fill the list.
                if (result.getError() == null) {
                    List<SinglePage.Item> data = result.getData().list;
                    items.clear();
                    items.addAll(data);
                    adapter.notifyDataSetChanged();
                    // Only the first successful result is needed.
                    viewModel.pageData.removeObserver(this);
                }
            }
        });
        // Posted only after the observer above is registered.
        viewModel.refreshTrigger.postValue(null);
    }
}
