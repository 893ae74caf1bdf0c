/*
 * Shows one type of card in a two-column grid and loads it from the server page by page. The type
 * id comes from the string given to newInstance, and page and pageSize shape each request.
 * loadCards fetches on the io scheduler and handles the result on the main thread. It replaces the
 * shared list for page 1 and appends to it for later pages, then notifies the adapter.
 * onViewStateRestored needs recyclerView already found by initView. It builds the adapter around
 * the same list, adds a scroll listener that advances the page and loads again, and starts at page
 * 1.
 */
package com.my.app.ui.new_fragments.welfare;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.my.app.R;
import com.my.app.bean.AppCardListResult;
import com.my.app.dto.AppCard;
import com.my.app.ui.base.BaseFragment;
import com.my.app.ui.fragment.home.EndlessRecyclerOnScrollListener;
import com.my.app.ui.fragment.home.ItemFragmentViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResult;
import unnamed.ApiClient;
import unnamed.ToastUtils;

public class SkinFragment extends BaseFragment {

    public RecyclerView recyclerView;
    /**
     * This one instance is handed to SkinAdapter and is only ever cleared or appended to, so the
     * adapter's reference stays valid.
     */
    public List<AppCard> cards = new ArrayList<AppCard>();
    public SkinAdapter adapter;

    public int page = 1;
    /**
     * Each request asks for up to 50 cards.
     */
    public int pageSize = 50;
    public int typeId;

    /**
     * sourceId must parse as an integer, or setSourceId throws NumberFormatException; the
     * arguments bundle stays empty, so the id lives only in the field.
     */
    public static SkinFragment newInstance(String sourceId) {
        Bundle args = new Bundle();
        SkinFragment fragment = new SkinFragment();
        fragment.setSourceId(sourceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.Oo〇0oO;
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findView(R.id.〇80〇O〇〇〇〇);
    }

    public final void loadCards() {
        // Each call creates a new subscription that emits a single response; the page number is
        // read when the request starts on the io thread.
        Flowable.create(new FlowableOnSubscribe<ApiResult<AppCardListResult>>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<ApiResult<AppCardListResult>> emitter) throws Throwable {
                emitter.onNext(ApiClient.getInstance().getCardList(String.valueOf(getSourceId()), getPage(), getPageSize()));
            }
        }, BackpressureStrategy.DROP).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<AppCardListResult>>() {
                    @Override
                    public void accept(ApiResult<AppCardListResult> response) throws Throwable {
                        // On error a toast is shown, the list keeps what it had and a failed later
                        // page is given back, so the next load asks for it again.
                        if(response.getError() != null) {
                            ToastUtils.show("数据获取失败");
                            // For example, if page 3 fails, page drops back to 2, and the next
                            // onLoadMore raises it to 3 again; page 1 is never lowered.
                            if(getPage() > 1) {
                                page--;
                            }
                            return;
                        }
                        // Null data or a null list would throw NullPointerException at the size
                        // checks below.
                        AppCardListResult result = response.getData();
                        // The first page replaces the list, later pages are appended
                        if(getPage() == 1) {
                            // An empty first page leaves the old list in place, and an empty later
                            // page adds nothing while page stays advanced.
                            if(result.list.size() > 0) {
                                getCards().clear();
                                for(AppCard appCard : result.list) {
                                    getCards().add(appCard);
                                }
                                getAdapter().notifyDataSetChanged();
                            }
                        } else {
                            if(result.list.size() > 0) {
                                for(AppCard appCard : result.list) {
                                    getCards().add(appCard);
                                }
                                getAdapter().notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // A new adapter wraps the same cards list each time the view state is restored.
        adapter = new SkinAdapter(getContext(), getCards());

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // page is advanced before the load; the value nextPage returns is ignored.
                nextPage();
                ItemFragmentViewModel.Params params = new ItemFragmentViewModel.Params();
                params.cardTypeId = getSourceType();
                params.page = getPage();
                params.pageSize = getPageSize();
                reloadCards();
            }
        });

        // The first load of each view starts again at page 1, which replaces the list.
        page = 1;
        // Because page is 1, this first response replaces the list rather than appending to it.
        loadCards();
    }

    private void reloadCards() {
        loadCards();
    }

    private List<AppCard> getCards() {
        return this.cards;
    }

    private SkinAdapter getAdapter() {
        return this.adapter;
    }

    private int getPage() {
        return this.page;
    }

    private int nextPage() {
        // Post-increment: with page 2 this returns 2 and leaves page at 3.
        return this.page++;
    }

    private int getPageSize() {
        return this.pageSize;
    }

    private int getSourceType() {
        return this.typeId;
    }

    public void setSourceId(String sourceId) {
        // Parsed once here; getSourceType and getSourceId both return this same value.
        this.typeId = Integer.valueOf(sourceId).intValue();
    }

    private int getSourceId() {
        return this.typeId;
    }
}
