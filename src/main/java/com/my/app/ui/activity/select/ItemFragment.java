/*
 * Shows one card type as a three-column paged grid with pull-to-refresh and load-more, feeding the
 * shared cards list to Adapter. newInstance stores the type id in the arguments, onCreate reads it
 * back, and each restore of the view state calls setupList, which wires the list and posts the
 * first request. Refresh, load-more and the initial load all post a Params object to the view
 * model, and results come back through one observer. The page field is the state they share: it
 * decides whether a result replaces or extends cards, and a failed load-more rolls it back.
 */
package com.my.app.ui.activity.select;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.app.R;
import com.my.app.bean.AppCardListResult;
import com.my.app.dto.AppCard;
import com.my.app.ui.base.BaseFragment;
import com.my.app.ui.fragment.home.EndlessRecyclerOnScrollListener;
import com.my.app.ui.fragment.home.ItemFragmentViewModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.Logger;
import unnamed.ToastUtils;

public class ItemFragment extends BaseFragment<ItemFragmentViewModel> {

    public static final String TAG = "ItemFragment";
    /**
     * Kept on the fragment, which outlives its view, so every new Adapter wraps this same list.
     */
    public List<AppCard> cards = new ArrayList<>();
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public Adapter adapter;
    /**
     * One-based page of the latest request, sent with pageSize in each Params.
     */
    public int page = 1;
    public int pageSize = 10;
    public int cardTypeId;

    public static final String KEY_CARD_TYPE_ID = "CARDTYPEID";

    /**
     * The system keeps arguments when it recreates the fragment, so the id travels here rather
     * than through a constructor.
     */
    public static ItemFragment newInstance(int cardTypeId) {
        Bundle args = new Bundle();
        args.putInt(KEY_CARD_TYPE_ID, cardTypeId);
        ItemFragment fragment = new ItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ItemFragmentViewModel createViewModel() {
        return new ViewModelProvider(this).get(ItemFragmentViewModel.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_item;
    }

    @Override
    public void findViews() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment came from newInstance, since getArguments returns null otherwise.
        cardTypeId = getArguments().getInt(KEY_CARD_TYPE_ID);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs each time the view is rebuilt, so the adapter and listeners are attached again to
        // each new view.
        setupList();

    }

    public void setupList() {
        // A recreated view starts again from page 1, so the redelivered result and the new
        // request replace the kept list instead of appending to it.
        page = 1;
        onLoadStart();
        adapter = new Adapter(getContext(), cards);
        adapter.setPosition(cardTypeId);
        // With pageSize 10, one page fills three full rows of three and one cell of a fourth row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 so the result handler clears cards before adding.
                page = 1;
                ItemFragmentViewModel.Params params = new ItemFragmentViewModel.Params();
                params.cardTypeId = cardTypeId;
                params.page = page;
                params.pageSize = pageSize;
                viewModel.paramsLiveData.postValue(params);
            }
        });
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request is sent. If that load fails, the error
                // branch lowers it again: on page 2 a failed load-more goes to 3 and then back to
                // 2.
                page++;
                ItemFragmentViewModel.Params params = new ItemFragmentViewModel.Params();
                params.cardTypeId = cardTypeId;
                params.page = page;
                params.pageSize = pageSize;
                viewModel.paramsLiveData.postValue(params);
            }
        });
        // Tied to the view's lifecycle owner, so this observer goes away with the view and a
        // rebuilt view holds only its own observer, which also receives the last result on attach.
        viewModel.resultLiveData.observe(getViewLifecycleOwner(), new Observer<ApiResult<AppCardListResult>>() {
            @Override
            public void onChanged(final ApiResult<AppCardListResult> response) {
                Logger.log(TAG, "数据请求到了");
                // Stops the refresh spinner on every response, success or error.
                refreshLayout.setRefreshing(false);
                // On error the list is left unchanged and onLoadFinished is not called. A failed
                // load-more steps the page back, so the next one asks for that page again.
                ApiError error = response.getError();
                if (error != null) {
                    ToastUtils.show(error.getMessage());
                    if (page > 1) {
                        page--;
                    }
                } else {
                    AppCardListResult result = response.getData();
                    // Page 1 replaces the list, later pages append, and a null list adds
                    // nothing.
                    if (page == 1) {
                        cards.clear();
                    }
                    if(result.list!=null){
                        cards.addAll(result.list);
                    }
                    // Notifies the whole list because a page-1 result can replace every item.
                    adapter.notifyDataSetChanged();
                    onLoadFinished();
                }

            }
        });
        // Initial page-1 request for this card type. postValue delivers it on the main thread, so
        // it reaches the view model after setupList returns.
        ItemFragmentViewModel.Params params = new ItemFragmentViewModel.Params();
        params.cardTypeId = cardTypeId;
        params.page = page;
        params.pageSize = pageSize;
        Logger.log(TAG, "开始发起网络请求");
        viewModel.paramsLiveData.postValue(params);
    }


}
