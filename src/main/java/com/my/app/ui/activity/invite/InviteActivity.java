/*
 * Shows the user's friends in a two-column grid, with back and share actions. onCreate binds an
 * adapter to the friends list and calls loadFriends, which fetches the list on an IO thread and
 * applies it on the main thread; onDestroy disposes that request. The adapter and the result
 * callback share one friends list, so each result refills that list in place. The empty image is
 * shown only after a successful load returns no friends.
 */
package com.my.app.ui.activity.invite;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.MyFriend;
import com.my.app.ui.activity.my_good_friend.Adapter;
import com.my.app.ui.base.BaseActivity;
import com.my.app.ui.dialog.ShareDialog;
import com.wxfggzs.sdk.statusbar.utils.StatusBarUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ActivityClickListener;
import unnamed.ApiClient;
import unnamed.ApiResult;

public class InviteActivity extends BaseActivity<InviteActivityViewModel> implements View.OnClickListener {

    public LinearLayout backLayout;
    public ImageView backImage;
    public RecyclerView friendsRecyclerView;
    public ImageView shareImage;
    public TextView hintText;
    public TextView ruleText;
    public Adapter friendsAdapter;
    public List<MyFriend> friends = new ArrayList<>();
    public ImageView emptyImage;
    /**
     * The running friends request; it is disposed when the screen is destroyed.
     */
    public Disposable friendsRequest;

    @Override
    public void applyStatusBar() {
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
    }

    /**
     * Wraps the blocking getMyFriends call in a Flowable that emits one result: subscribeOn runs
     * the call on an IO thread, and observeOn delivers the result on the main thread, where views
     * may be touched.
     */
    public final void loadFriends() {
        friendsRequest = Flowable.create(new FlowableOnSubscribe<ApiResult<List<MyFriend>>>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<ApiResult<List<MyFriend>>> emitter) throws Throwable {
                emitter.onNext(ApiClient.getInstance().getMyFriends());
            }
        }, BackpressureStrategy.DROP).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ApiResult<List<MyFriend>>>() {
            @Override
            public void accept(ApiResult<List<MyFriend>> oo) throws Throwable {
                // A result with an error leaves the list and the empty image unchanged.
                if (oo.getError() == null) {
                    List<MyFriend> data = oo.getData();
                    // The adapter holds this same list object, so it is cleared and refilled
                    // rather than reassigned before notifyDataSetChanged redraws the grid.
                    friends.clear();
                    friends.addAll(data);
                    friendsAdapter.notifyDataSetChanged();
                    if (0 == friends.size()) {
                        emptyImage.setVisibility(View.VISIBLE);
                    } else {
                        emptyImage.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public InviteActivityViewModel createViewModel() {
        return new ViewModelProvider(this).get(InviteActivityViewModel.class);
    }

    /**
     * Either back view finishes the activity, and the share image opens ShareDialog with an empty
     * map.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back || id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_share) {
            ShareDialog.show(this, new HashMap<>());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // friendsRecyclerView is assigned only in initViews, so this code needs initViews to have
        // run inside super.onCreate.
        super.onCreate(savedInstanceState);
        // The adapter must exist before loadFriends runs, since the result callback notifies it.
        friendsAdapter = new Adapter(this, friends);
        friendsRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        friendsRecyclerView.setAdapter(friendsAdapter);
        loadFriends();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a late result from reaching the callback after the screen is destroyed.
        if (friendsRequest != null) {
            friendsRequest.dispose();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite;
    }

    @Override
    public void initViews() {
        backLayout = findViewById(R.id.ll_back);
        backImage = findViewById(R.id.iv_back);
        friendsRecyclerView = findViewById(R.id.rv_friends);
        shareImage = findViewById(R.id.iv_share);
        backLayout.setOnClickListener(new ActivityClickListener(this));
        backImage.setOnClickListener(new ActivityClickListener(this));
        shareImage.setOnClickListener(new ActivityClickListener(this));
        // The loadFriends callback reads emptyImage, so it has to be found here before a result
        // arrives.
        emptyImage = findViewById(R.id.iv_empty);
    }
}
