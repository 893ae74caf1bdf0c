/*
 * Shows the cards of one card type in a three-column grid with pull-to-refresh and paging. Each
 * page request is a Params object posted to the ViewModel's paramsLiveData, and the observer set
 * up in setupContent receives the resulting ApiResult. The page field is shared: the first load
 * and refresh set it to 1, load-more raises it, and the observer reads it to choose between
 * replacing and extending cards. cardTypeId is read in onCreate, before setupContent runs from
 * onViewStateRestored.
 */
package com.my.app.ui.fragment.home;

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

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.Logger;
import unnamed.ToastUtils;

public class ItemFragment extends BaseFragment<ItemFragmentViewModel> {
    public final static String TAG="ItemFragment";

    public static final String ARG_CARD_TYPE_ID = "CARDTYPEID";
    public List<AppCard> cards = new ArrayList<>();

    public ItemAdapter adapter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;

    public int page = 1;
    public int pageSize = 10;
    public int cardTypeId;

    /**
     * Stores cardTypeId in the arguments bundle, where onCreate reads it back; arguments are kept
     * when the fragment is recreated.
     */
    public static ItemFragment newInstance(int cardTypeId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_CARD_TYPE_ID,cardTypeId);
        ItemFragment itemFragment = new ItemFragment();
        itemFragment.setArguments(bundle);
        return itemFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        cardTypeId = data.getInt(ARG_CARD_TYPE_ID);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs each time a view is created and restored, so every new view gets its own adapter,
        // listeners, observer and first-page request.
        setupContent();
    }

    public void setupContent(){
        prepareContent();

        // The adapter is built on the cards list that the observer below clears and appends to.
        adapter=new ItemAdapter(getContext(),cards);
        adapter.setCardTypeId(cardTypeId);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
        recyclerView.setAdapter(adapter);

        //禁用动画效果
        ((SimpleItemAnimator)(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        //设置下拉刷新
        swipeRefreshLayout=findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //重置参数
                page=1;
                ItemFragmentViewModel.Params params=new ItemFragmentViewModel.Params();
                params.cardTypeId=cardTypeId;
                params.page=page;
                params.pageSize=pageSize;
                // The ViewModel's switchMap then leaves any earlier request still loading, so its
                // result is not applied after this refresh.
                viewModel.paramsLiveData.postValue(params);
            }
        });
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Raised before the request is sent, so when the result arrives the observer sees
                // this page number and appends instead of replacing.
                page++;
                ItemFragmentViewModel.Params params=new ItemFragmentViewModel.Params();
                params.cardTypeId=cardTypeId;
                params.page=page;
                params.pageSize=pageSize;
                viewModel.paramsLiveData.postValue(params);
            }
        });

        // Observing with the view's lifecycle owner removes this observer when the view is
        // destroyed, so observers from earlier views do not pile up on the retained ViewModel.
        viewModel.resultLiveData.observe(getViewLifecycleOwner(), new Observer<ApiResult<AppCardListResult>>() {
            @Override
            public void onChanged(ApiResult<AppCardListResult> result) {
                Logger.info(TAG,"数据请求到了");
                // Every result, error or data, stops the refresh spinner, including the results of
                // load-more requests.
                swipeRefreshLayout.setRefreshing(false);
                ApiError error = result.getError();
                if (error!=null){
                    ToastUtils.show(error.getMessage());
                    // A failed later page is given back, so the next load asks for it again.
                    if (page>1){
                        page--;
                    }
                    onLoadFinished();
                }else{
                    AppCardListResult list=result.getData();
                    // On page 1 (first load or refresh), cards are cleared first, so 10 results
                    // replace the grid; page 2 then appends 10 more for 20 items.
                    if (page==1){
                        cards.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // A null list adds nothing, so on page 1 the grid is left empty.
                    if (list.list!=null){
                        cards.addAll(list.list);
                        adapter.notifyDataSetChanged();
                    }
                    // An error ends the load the same way, after its toast.
                    onLoadFinished();
                }
            }
        });

        // A rebuilt view starts again at page 1, so the first result replaces the cards it holds.
        page=1;
        ItemFragmentViewModel.Params params=new ItemFragmentViewModel.Params();
        params.cardTypeId=cardTypeId;
        params.page=page;
        params.pageSize=pageSize;
        Logger.info(TAG,"开始发起网络请求");
        viewModel.paramsLiveData.postValue(params);
    }

    @Override
    public void initData() { }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_item;
    }

    @Override
    public void bindViews() {
        recyclerView=findViewById(R.id.recycler_view);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
    }

    @Override
    public ItemFragmentViewModel createViewModel() {
        // Scoped to this fragment, so the ViewModel and its LiveData outlive the view and are
        // reused when the view is rebuilt.
        return new ViewModelProvider(this).get(ItemFragmentViewModel.class);
    }
}
