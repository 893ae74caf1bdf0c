/*
 * Shows two full-screen award dialogs for one reward id and runs the claim flow from them.
 * showReceiveAwardDialog loads the reward detail through a one-shot RxJava Flowable.
 * showTaskProgressDialog loads it through a LiveData chain, where each value posted to
 * refreshTrigger starts a new fetch. Both fill their views by task type 1 to 4 and bind a claim
 * handler that checks that type's condition; when it holds, claimAward hands off to receiveAward,
 * which calls the claim API, refetches the detail on a worker thread and then shows a completion
 * prompt on the main thread. Confirming that prompt closes the current dialog and, except for task
 * type 4, opens a fresh award dialog. The static fields hold the state of the dialog shown most
 * recently and are overwritten by each new one.
 */
package com.my.app.ui.dialog.skin_synthesis;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.my.app.R;
import com.my.app.bean.ExchangeDetail;
import com.my.app.ui.activity.prize_information.PrizeInformationActivity;
import com.my.app.ui.dialog.DialogManager;
import com.my.app.ui.dialog.InsufficientReceivingConditionsGoldDialog;
import com.my.app.ui.dialog.InsufficientReceivingConditionsSigninDialog;
import com.my.app.ui.dialog.InsufficientReceivingConditionsVIPDialog;
import com.my.app.ui.dialog.PrizeRecordDialog;
import com.my.app.ui.dialog.TaskCompletedDialog;
import com.my.app.ui.view.CardUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppDataStore;
import unnamed.AppExecutors;
import unnamed.ImageLoader;
import unnamed.JsonHelper;
import unnamed.Logger;
import unnamed.MainThreadHelper;
import unnamed.ToastHelper;
import unnamed.ToastUtils;

/**
 * Has only static members, so no instance is ever needed. Each entry point takes the Context it
 * inflates layouts into and starts activities from.
 */
public class ReceiveAwardDialog {

    /**
     * Log tag used when loadExchangeDetail dumps each loaded detail as JSON.
     */
    public static final String TAG = "ReceiveAwardDialog";
    /**
     * Made anew by each showTaskProgressDialog call and fed into that call's switchMap. Each value
     * posted here builds a new detail LiveData and so starts a fresh network fetch for that
     * dialog. It stays null until the first such call.
     */
    public static MutableLiveData<Integer> refreshTrigger;
    /**
     * Set by showReceiveAwardDialog to a listener that reloads the detail into that dialog's view.
     * A later call replaces it, so onRefresh reloads the award dialog this method showed last. It
     * stays null until the first call.
     */
    public static RefreshListener refreshListener;
    /**
     * Reward id of the dialog shown last, of either kind. Both show methods write it first, before
     * any view work.
     */
    public static int currentRewardId;



    /**
     * Claims the reward, then shows the completion prompt. Both network calls run on the
     * AppExecutors worker, and the prompt and the follow-up UI are posted to the main thread. An
     * error from the claim or from the refetch shows its message as a toast and stops the flow, so
     * the prompt appears only when both calls succeed. exchangeDetail must be non-null and carry
     * the reward id; parentDialog may be null.
     */
    public static void receiveAward(Context context,ExchangeDetail exchangeDetail,Dialog parentDialog) {
        AppExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The claim request goes first. The detail is fetched again only after it returns
                // without an error.
                ApiResult<Void> apiResult = ApiClient.getInstance().receiveReward(exchangeDetail.id);
                if (apiResult.getError() != null) {
                    ToastUtils.showToast(apiResult.getError().getMessage());
                } else {
                    // Refetches the detail for the same id. Its data supplies the id used when a
                    // new award dialog opens on confirm.
                    ApiResult<ExchangeDetail> apiResult1 = ApiClient.getInstance().getExchangeDetail(exchangeDetail.id);
                    if (apiResult1.getError() != null) {
                        ToastUtils.showToast(apiResult1.getError().getMessage());
                    } else {
                        // The network calls ran on the worker thread, so the prompt is posted to
                        // the main thread, where Android dialogs and views have to be created.
                        MainThreadHelper.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, Object> pageParams = new HashMap<>();
                                pageParams.put("page_source", PrizeRecordDialog.class.getCanonicalName());
                                // Shows the completion prompt, tagged with the record dialog's
                                // class name as page_source. Nothing else happens until the user
                                // confirms it.
                                TaskCompletedDialog.showTaskCompletedDialog(context, pageParams, "恭喜完成任务，距离领奖品就之差一步啦", new TaskCompletedDialog.Listener() {
                                    @Override
                                    public void onConfirm() {
                                        // The refetched data is read only on confirm. It comes
                                        // from the refetch that already succeeded above, so no
                                        // error check is repeated here.
                                        ExchangeDetail detail = apiResult1.getData();
                                        AppExecutors.getInstance().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The branch depends on the task type of the detail
                                                // passed in, not on the refetched one. For type 4
                                                // the parent dialog is only closed. Every other type
                                                // also opens a new award dialog for the refetched id
                                                // and logs a click event. The isShowing check means
                                                // a dialog that is already gone is left alone.
                                                if (exchangeDetail.taskType==4){
                                                    if (parentDialog != null){
                                                        if (parentDialog.isShowing()){
                                                            parentDialog.dismiss();
                                                        }
                                                    }
                                                }else {
                                                    // The new award dialog is shown before the parent is
                                                    // dismissed, so a dialog stays on screen through the
                                                    // switch.
                                                    Map<String, Object> pageParams = new HashMap<>();
                                                    pageParams.put("page_source", PrizeRecordDialog.class.getCanonicalName());
                                                    ReceiveAwardDialog.showReceiveAwardDialog(context, pageParams, detail.id);
                                                    if (parentDialog != null){
                                                        if (parentDialog.isShowing()){
                                                            parentDialog.dismiss();
                                                        }
                                                    }
                                                    // The click event is recorded only when analytics is
                                                    // enabled, and only on this non-type-4 path.
                                                    if (Analytics.getInstance().isEnabled()) {
                                                        Map<String, Object> eventParams = new HashMap<>();
                                                        eventParams.put("category", "button_click");
                                                        eventParams.put("button_name", "领取奖励");
                                                        eventParams.put("page_name", ReceiveAwardDialog.class.getCanonicalName());
                                                        Analytics.getInstance().trackEvent(eventParams);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                }

            }
        });


    }


    /**
     * Inflates the award layout into a full-screen dialog, shows it at once, then fills it
     * asynchronously through loadExchangeDetail. Until the response arrives, the dialog shows the
     * layout's own default content. It also replaces refreshListener with one bound to this
     * dialog's view, so a later refresh redraws this dialog rather than one shown before it.
     */
    public static void showReceiveAwardDialog(Context context,Map<String, Object> pageParams, int rewardId) {
        // Recorded before the dialog is built, overwriting the id from any dialog shown earlier.
        currentRewardId = rewardId;
        View view = View.inflate(context, R.layout.o0o0〇O〇〇〇, null);
        // The dialog comes from DialogManager, with the page parameters passed through for
        // tracking.
        Dialog dialog = DialogManager.createTrackedDialog(context, pageParams);
        // Touch-outside is enabled first, but setCancelable(false) below turns cancelling off.
        // Android's Dialog cancels on an outside touch only while it is cancelable, so neither
        // back nor an outside tap closes it. The close view and the confirmed claim flow dismiss
        // it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();

        // Setting the window attributes to MATCH_PARENT in both directions makes the dialog window
        // cover the screen instead of wrapping its content.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);



        // The dialog is shown before any data arrives. The load callback fills the views later on
        // the main thread.
        dialog.show();
        DialogManager.checkInterstitial(context);
        ImageView close = (ImageView)view.findViewById(R.id.O〇8O08OOo);
        // The close view only dismisses. Unlike the close view in showTaskProgressDialog, it logs
        // no analytics event.
        close.setOnClickListener(view1 -> {
                    dialog.dismiss();
        });

        // Captures this dialog's view and dialog, so onRefresh reloads the same reward into the
        // same views.
        refreshListener = new RefreshListener(){
            @Override
            public void onRefresh() {
                refreshDetail(context,rewardId,view,dialog);
            }
        };
        // Starts the first load. The call returns at once, and the views are filled when the
        // response arrives.
        loadExchangeDetail(context,rewardId,view,dialog);
    }



    /**
     * Passes the current dialog as the parent, so receiveAward dismisses it once the user confirms
     * the completion prompt.
     */
    public static void claimAward(Context context,ExchangeDetail exchangeDetail, Dialog dialog) {
        receiveAward(context,exchangeDetail,dialog);
    }

    /**
     * Reloads the detail into the existing views. Each reload binds the click listeners again and
     * registers the coin views with AppDataStore again.
     */
    public static void refreshDetail(Context context,int rewardId,View view,Dialog dialog) {
        loadExchangeDetail(context,rewardId,view,dialog);
    }

    /**
     * Builds a LiveData that starts a new thread to fetch the detail for rewardId each time it
     * becomes active, then posts the result. A second activation, after all observers have left
     * and one returns, starts another fetch. showTaskProgressDialog uses it as the switchMap
     * source and makes a fresh instance for each trigger value, which arrives here as the Integer
     * argument.
     */
    public static LiveData createDetailLiveData(int rewardId,Integer integer) {
        return new LiveData<ApiResult<ExchangeDetail>>() {
            @Override
            protected void onActive() {
                // 异步获取详情数据
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on a plain background thread. postValue is used because
                        // setValue may only be called on the main thread; the value is delivered
                        // to observers there later.
                        ApiResult<ExchangeDetail> detailApiResult = ApiClient.getInstance().getExchangeDetail(rewardId);
                        postValue(detailApiResult);
                    }
                }).start();
            }
        };
    }

    /**
     * Fetches the detail for rewardId on an IO thread. On the main thread it then fills the award
     * dialog's views, picks the layout by task type and binds the claim handler. The Flowable
     * emits at most one item and never completes, and the subscriber handles only that item. view
     * must be the inflated award layout, because every lookup expects its ids.
     */
    public static  void loadExchangeDetail(Context context,int rewardId,View view,Dialog dialog) {
        Flowable.<ApiResult<ExchangeDetail>>create(new FlowableOnSubscribe<ApiResult<ExchangeDetail>>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<ApiResult<ExchangeDetail>> emitter) throws Throwable {
                // A blocking call. subscribeOn(Schedulers.io()) keeps it off the main thread, and
                // observeOn(AndroidSchedulers.mainThread()) delivers the result where views may be
                // touched. With a single emission, the DROP strategy has nothing to drop.
                ApiResult<ExchangeDetail> apiResult = ApiClient.getInstance().getExchangeDetail(rewardId);
                emitter.onNext(apiResult);
            }
        }, BackpressureStrategy.DROP)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ApiResult<ExchangeDetail>>() {
                    @Override
                    public void accept(ApiResult<ExchangeDetail> detailApiResult) throws Throwable {
                        // An error result only shows its message. The views keep what they showed
                        // before, including data from an earlier load.
                        if (detailApiResult.getError() != null) {
                            // 处理错误
                            ToastHelper.show(detailApiResult.getError().getMessage());
                        } else {
                            ExchangeDetail detail = detailApiResult.getData();
                            // Logs the whole detail as JSON under TAG, through the shared Gson
                            // instance.
                            Logger.info(TAG, "" + JsonHelper.getInstance().getGson().toJson(detail));
                            // 处理成功响应
                            AppExecutors.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageView picture = (ImageView) view.findViewById(R.id.o〇);
                                    TextView wishCoin1 = (TextView) view.findViewById(R.id.O0O8〇0o8);
                                    TextView wishCoin = (TextView) view.findViewById(R.id.O0O8〇0o8);
                                    TextView name = (TextView) view.findViewById(R.id.o〇〇oO);
                                    name.setText(detail.name);
                                    ImageLoader.loadImage(picture, detail.picture);


                                    // Registers the coin views with AppDataStore on every load,
                                    // reloads included.
                                    AppDataStore.getInstance().addWishCoinView(wishCoin);
                                    AppDataStore.getInstance().addWishCoinView(wishCoin1);

                                    RelativeLayout wishLay = (RelativeLayout)view.findViewById(R.id.〇O〇〇〇o);
                                    TextView taskNum = (TextView)view.findViewById(R.id.〇〇0OOo880);
                                    RelativeLayout rlCashLayout = (RelativeLayout) view.findViewById(R.id.〇OoOo〇8O);
                                    ImageView wishIcon = (ImageView)view.findViewById(R.id.O0〇88);
                                    ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.OoO00〇8);
                                    TextView txtDes = (TextView)view.findViewById(R.id.〇OOO0〇o〇);
                                    ImageView receive = (ImageView)view.findViewById(R.id.OOO);
                                    LinearLayout vip = (LinearLayout)view.findViewById(R.id.oo00o808);
                                    LinearLayout oneOff =(LinearLayout)view.findViewById(R.id.〇〇88o0〇8);
                                    TextView text = (TextView)view.findViewById(R.id.oOoO0O08o);

                                    // Hidden at the start of every load, so only a type 1 result
                                    // shows it again. A reload whose type has changed therefore
                                    // does not leave it visible.
                                    oneOff.setVisibility(View.GONE);

                                    // Tapping the picture opens PrizeInformationActivity with the
                                    // reward id under REWARD_ID. The listener is replaced on each
                                    // load, so it carries the id of the latest result.
                                    picture.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(context, PrizeInformationActivity.class);
                                            intent.putExtra("REWARD_ID",detail.id);
                                            context.startActivity(intent);
                                        }
                                    });

                                    // 根据任务类型制定领取任务
                                    if (detail.taskType == 1) {
                                        // 一次性任务
                                        oneOff.setVisibility(View.VISIBLE);
                                        // Type 1 shows the one-off and coin blocks and hides the
                                        // cash block, the VIP block and the progress label.
                                        rlCashLayout.setVisibility(View.GONE);
                                        vip.setVisibility(View.GONE);
                                        wishLay.setVisibility(View.VISIBLE);
                                        taskNum.setVisibility(View.GONE);
                                        // The coin text shows the balance from AppDataStore's user
                                        // info, not a value from the detail.
                                        wishCoin.setText(""+AppDataStore.getInstance().getUserInfo().wishCoin);
                                        rlCashLayout.setVisibility(View.GONE);
                                        // The bar gets a fixed 50 out of 100 here. It does not
                                        // follow processNow.
                                        progressBar.setMax(100);
                                        progressBar.setProgress(50);
                                        taskNum.setText("当前进度:" + progressBar.getProgress() + "%");
                                        text.setText(""+detail.totalTaskProcess+"金币");
                                        // The margin needs measured widths, and those read 0 until
                                        // layout has run. The work is posted to the bar and then
                                        // again to the label, so it runs after the pending layout
                                        // pass.
                                        progressBar.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                taskNum.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Moves the label so its start lines up with the
                                                        // progress point. The width is divided as an int
                                                        // first: a 1050 px bar gives 1050 / 100 = 10, times
                                                        // 50 = 500, and the remainder is lost. This branch
                                                        // then adds a quarter of the label's own width, so a
                                                        // 200 px label ends at 500 + 50 = 550.
                                                        float textLeftMargin = (progressBar.getWidth() / 100) * progressBar.getProgress();
                                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) taskNum.getLayoutParams();
                                                        layoutParams.setMarginStart(taskNum.getWidth()/4 +  (int) textLeftMargin);
                                                        taskNum.setLayoutParams(layoutParams);
                                                    }
                                                });
                                            }
                                        });

                                        // For a totalTaskProcess of 100, the text is 提交100金币.
                                        String desc = "提交"+detail.totalTaskProcess+"金币";

                                        String changeText1 = "" + detail.totalTaskProcess +"金币";
                                        // indexOf finds the amount inside the description. In
                                        // 提交100金币 the part 100金币 starts at 2 and ends at 2 + 5 =
                                        // 7, and that range is colored below.
                                        int index1 = desc.indexOf(changeText1);
                                        SpannableString spannableString = new SpannableString(desc);
                                        // The ClickableSpan is used only for its updateDrawState
                                        // hook, which sets the color and removes the underline.
                                        // Its onClick is empty, so a tap on the span does nothing.
                                        spannableString.setSpan(new ClickableSpan() {
                                            @Override
                                            public void onClick(@NonNull View widget) {

                                            }
                                            @Override
                                            public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                                                super.updateDrawState(ds);
                                                ds.setColor(Color.parseColor("#e57d00")); // 你想要的颜色
                                                ds.setUnderlineText(false); // 去除下横线
                                            }
                                        }, index1, index1 + changeText1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        txtDes.setText(spannableString);

                                    }
                                    else if (detail.taskType == 2) {

                                        // Type 2, sign-in days, hides the coin block and shows the
                                        // progress label. The cash and VIP blocks keep whatever
                                        // visibility the layout or an earlier load gave them.
                                        wishLay.setVisibility(View.GONE);
                                        taskNum.setVisibility(View.VISIBLE);
                                        progressBar.setMax(100);
                                        // Again a fixed 50 percent, independent of the day counts.
                                        progressBar.setProgress(50);
                                        taskNum.setText("当前进度:" + progressBar.getProgress() + "%");
                                        progressBar.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                taskNum.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Same placement as type 1 but without the
                                                        // quarter-width offset, so a 1050 px bar gives a
                                                        // start margin of 10 * 50 = 500.
                                                        float textLeftMargin = (progressBar.getWidth() / 100) * progressBar.getProgress();
                                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) taskNum.getLayoutParams();
                                                        layoutParams.setMarginStart(  (int) textLeftMargin);
                                                        taskNum.setLayoutParams(layoutParams);
                                                    }
                                                });
                                            }
                                        });

                                        // Days still needed. This goes negative once processNow
                                        // passes the target; for example, 9 of 7 gives -2.
                                        int total = detail.totalTaskProcess-detail.processNow;

                                        String desc = "还需要在签到"+(detail.totalTaskProcess-detail.processNow)+"天"+"("+detail.processNow+"/"+detail.totalTaskProcess+")";
                                        // Clamps that case to 0 and rebuilds the text, so 9 of 7
                                        // reads 还需要在签到0天(9/7) instead of showing -2.
                                        if (total<0){
                                            total = 0;
                                            desc = "还需要在签到"+total+"天"+"("+detail.processNow+"/"+detail.totalTaskProcess+")";
                                        }

                                        // The highlighted part is the remaining count followed by
                                        // 天. For 3 of 7 the text is 还需要在签到4天(3/7), and indexOf
                                        // finds 4天 at index 6, before the bracketed fraction.
                                        String changeText1 = "" + total +"天";
                                        int index1 = desc.indexOf(changeText1);
                                        SpannableString spannableString = new SpannableString(desc);
                                        spannableString.setSpan(new ClickableSpan() {
                                            @Override
                                            public void onClick(@NonNull View widget) {

                                            }
                                            @Override
                                            public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                                                super.updateDrawState(ds);
                                                ds.setColor(Color.parseColor("#e57d00")); // 你想要的颜色
                                                ds.setUnderlineText(false); // 去除下横线
                                            }
                                        }, index1, index1 + changeText1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        txtDes.setText(spannableString);

                                    }
                                    else if (detail.taskType == 3) {

                                        // Type 3, VIP level, uses the same visibility as type 2
                                        // and a fixed 90 percent.
                                        wishLay.setVisibility(View.GONE);
                                        taskNum.setVisibility(View.VISIBLE);
                                        progressBar.setMax(100);
                                        progressBar.setProgress(90);
                                        taskNum.setText("当前进度:" + progressBar.getProgress() + "%");
                                        progressBar.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                taskNum.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        float textLeftMargin = (progressBar.getWidth() / 100) * progressBar.getProgress();
                                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) taskNum.getLayoutParams();
                                                        layoutParams.setMarginStart(  (int) textLeftMargin);
                                                        taskNum.setLayoutParams(layoutParams);
                                                    }
                                                });
                                            }
                                        });

                                        int total = detail.totalTaskProcess-detail.processNow;
                                        // For a target of 5 at level 2, the text is
                                        // 福利VIP等级达到5级(2/5).
                                        String desc = "福利VIP等级达到"+detail.totalTaskProcess+"级"+"("+detail.processNow+"/"+detail.totalTaskProcess+")";
                                        String changeText1 = "" + detail.totalTaskProcess +"级";
                                        // The first 5级 is the one after 达到, at index 9, because
                                        // the bracket holds only digits and a slash. That is the
                                        // range colored below.
                                        int index1 = desc.indexOf(changeText1);
                                        SpannableString spannableString = new SpannableString(desc);
                                        spannableString.setSpan(new ClickableSpan() {
                                            @Override
                                            public void onClick(@NonNull View widget) {

                                            }
                                            @Override
                                            public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                                                super.updateDrawState(ds);
                                                ds.setColor(Color.parseColor("#e57d00")); // 你想要的颜色
                                                ds.setUnderlineText(false); // 去除下横线
                                            }
                                        }, index1, index1 + changeText1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        txtDes.setText(spannableString);
                                    }


                                    else if (detail.taskType == 4) {
                                        // Type 4 shows the coin block with the AppDataStore
                                        // balance, like type 1. It leaves the one-off block hidden
                                        // and the VIP block as it was.
                                        wishLay.setVisibility(View.VISIBLE);
                                        taskNum.setVisibility(View.GONE);
                                        wishCoin.setText(""+AppDataStore.getInstance().getUserInfo().wishCoin);
                                        rlCashLayout.setVisibility(View.GONE);
                                        progressBar.setMax(100);
                                        progressBar.setProgress(99);
                                        taskNum.setText("当前进度:" + progressBar.getProgress() + "%");
                                        progressBar.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                taskNum.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // With the quarter-width offset, a 1050 px bar at 99
                                                        // and a 200 px label give 10 * 99 + 50 = 1040.
                                                        float textLeftMargin = (progressBar.getWidth() / 100) * progressBar.getProgress();
                                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) taskNum.getLayoutParams();
                                                        layoutParams.setMarginStart(taskNum.getWidth()/4 +  (int) textLeftMargin);
                                                        taskNum.setLayoutParams(layoutParams);
                                                    }
                                                });
                                            }
                                        });

                                        // Same submit-coins text and highlight as type 1.
                                        String desc = "提交"+detail.totalTaskProcess+"金币";

                                        String changeText1 = "" + detail.totalTaskProcess +"金币";
                                        int index1 = desc.indexOf(changeText1);
                                        SpannableString spannableString = new SpannableString(desc);
                                        spannableString.setSpan(new ClickableSpan() {
                                            @Override
                                            public void onClick(@NonNull View widget) {

                                            }
                                            @Override
                                            public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                                                super.updateDrawState(ds);
                                                ds.setColor(Color.parseColor("#e57d00")); // 你想要的颜色
                                                ds.setUnderlineText(false); // 去除下横线
                                            }
                                        }, index1, index1 + changeText1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        txtDes.setText(spannableString);
                                    }

                                    RelativeLayout btnLayout = (RelativeLayout)view.findViewById(R.id.〇o8o);
                                    TextView btnTxt = (TextView)view.findViewById(R.id.O8O0〇o〇8);
                                    // The claim handler goes on the receive image and is rebuilt
                                    // on each load, so it tests the detail from the latest
                                    // successful load. Each type compares a current value with
                                    // totalTaskProcess and either claims or opens the matching
                                    // shortfall dialog. Any other task type does nothing on tap.
                                    receive.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // 一次性任务
                                            if (detail.taskType == 1) {
                                                // Type 1 reads the user's coin balance from
                                                // AppDataStore at tap time, not from the loaded
                                                // detail.
                                                int currentCoin = AppDataStore.getInstance().getUserInfo().wishCoin;
                                                // The one-off claim needs a balance of at least the
                                                // cost. For example, 100 coins against a cost of 100
                                                // allow the claim.
                                                if (currentCoin - detail.totalTaskProcess >= 0) {
                                                    // The claim runs asynchronously. The tap returns at
                                                    // once, and the dialog stays up until the completion
                                                    // prompt is confirmed.
                                                    claimAward(context,detail,dialog);
                                                } else {
                                                    // When the user is short of coins, the gold
                                                    // shortfall dialog opens, tagged with this class as
                                                    // page_source.
                                                    Map<String, Object> pageParams = new HashMap<>();
                                                    pageParams.put("page_source", ReceiveAwardDialog.class.getCanonicalName());
                                                    InsufficientReceivingConditionsGoldDialog.show(context, pageParams);
                                                }

                                            }
                                            else if (detail.taskType == 2) {
                                                // Type 2 reads both counts from the loaded detail,
                                                // so the check uses the values from the last load.
                                                int currentDays = detail.processNow;
                                                int targetDays = detail.totalTaskProcess;
                                                // Here, as for type 1, reaching the target exactly
                                                // is enough. For example, 7 of 7 sign-in days allows
                                                // the claim.
                                                if (currentDays-targetDays >= 0) {
                                                    claimAward(context,detail,dialog);
                                                } else {
                                                    Map<String, Object> pageParams = new HashMap<>();
                                                    pageParams.put("page_source", ReceiveAwardDialog.class.getCanonicalName());
                                                    InsufficientReceivingConditionsSigninDialog.show(context, pageParams);
                                                }
                                            }
                                            else if (detail.taskType == 3) {
                                                // Type 3 compares the VIP level with the target.
                                                // Level 4 against a target of 5 gives -1 and opens
                                                // the VIP shortfall dialog; level 5 claims.
                                                int currentVipLevel = detail.processNow;
                                                int targetVipLevel = detail.totalTaskProcess;
                                                if (currentVipLevel-targetVipLevel >= 0) {
                                                    claimAward(context,detail,dialog);
                                                } else {
                                                    Map<String, Object> pageParams = new HashMap<>();
                                                    pageParams.put("page_source", ReceiveAwardDialog.class.getCanonicalName());
                                                    InsufficientReceivingConditionsVIPDialog.showVipDialog(context, pageParams);
                                                }
                                            }else if (detail.taskType == 4) {
                                                // Type 4 takes the coin amount from processNow in
                                                // the detail, not from the AppDataStore balance that
                                                // type 1 uses. For example, 80 against 100 gives -20
                                                // and opens the gold shortfall dialog.
                                                int currentCoin = detail.processNow;
                                                int targetCoin = detail.totalTaskProcess;
                                                if (currentCoin-targetCoin >= 0) {
                                                    claimAward(context,detail,dialog);
                                                } else {
                                                    Map<String, Object> pageParams = new HashMap<>();
                                                    pageParams.put("page_source", ReceiveAwardDialog.class.getCanonicalName());
                                                    InsufficientReceivingConditionsGoldDialog.show(context, pageParams);
                                                }
                                            }
                                        }
                                    }));
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Inflates the task-progress layout into a full-screen dialog and loads the detail through
     * LiveData. refreshTrigger is replaced, switchMap turns each trigger value into a fresh fetch,
     * and an observeForever observer fills the views. The first fetch starts when rewardId is
     * posted to refreshTrigger at the end, after the observer is attached. Because postValue
     * delivers later on the main thread, the dialog is already showing when the data arrives.
     */
    public static void showTaskProgressDialog(Context context,Map<String, Object> pageParams, int rewardId) {
        // Overwrites the id from any dialog shown earlier.
        currentRewardId = rewardId;
        View view = View.inflate(context, R.layout.Oo08O88, null);
        Dialog dialog = DialogManager.createTrackedDialog(context, pageParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // As in the award dialog, setCancelable(false) after setCanceledOnTouchOutside(true) means
        // back and outside taps do not close it. Only its close view or the confirmed claim flow
        // do.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // Unlike showReceiveAwardDialog, no interstitial check follows the show.
        dialog.show();

        ImageView canl = (ImageView)view.findViewById(R.id.o08oO〇o);
        // The close handler dismisses only if the dialog is still showing, then logs a close click
        // if analytics is enabled.
        canl.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> eventParams = new HashMap<>();
                    eventParams.put("category", "button_click");
                    eventParams.put("button_name", "关闭");
                    eventParams.put("page_name", ReceiveAwardDialog.class.getCanonicalName());
                    Analytics.getInstance().trackEvent(eventParams);
                }
            }
        }));

        // create a Transformation on the refreshTrigger;
        LiveData<ApiResult<ExchangeDetail>> detailLiveData;
        // A new trigger replaces the static one, so a value posted to refreshTrigger reloads only
        // the progress dialog built last. Observers from earlier dialogs stay attached to the
        // triggers they were built on.
        refreshTrigger = new MutableLiveData<>();

        // switchMap detaches the previous source and attaches the LiveData built for the newest
        // trigger value, so a result from an older fetch that lands later is not delivered. The
        // observer below is attached with observeForever, which keeps this chain active without a
        // lifecycle owner. That activity is what makes each source's onActive start its fetch.
        detailLiveData = Transformations.switchMap(refreshTrigger, input -> {
            return createDetailLiveData(rewardId,input);
        });

        // observe the data Transformation
        detailLiveData.observeForever(new Observer<ApiResult<ExchangeDetail>>() {
            @Override
            public void onChanged(ApiResult<ExchangeDetail> detailApiResult) {
                // Runs on the main thread once per delivered result. An error only shows a toast
                // and leaves the views as they were.
                if (detailApiResult.getError() != null) {
                    // 处理错误
                    ToastHelper.show(detailApiResult.getError().getMessage());
                } else {
                    // Only a result without an error reaches this point. Its data fills the views
                    // and is captured by the listeners bound below.
                    ExchangeDetail detail = detailApiResult.getData();
                    // 处理成功响应
                    AppExecutors.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The coin view is registered with AppDataStore on every result,
                            // refetches included.
                            TextView wishCoin = (TextView) view.findViewById(R.id.o0〇Oo00O〇);
                            AppDataStore.getInstance().addWishCoinView(wishCoin);
                            LinearLayout layout = (LinearLayout) view.findViewById(R.id.O88O08);
                            TextView wishCoin1 = (TextView) view.findViewById(R.id.OOo8);
                            TextView taskNum = (TextView) view.findViewById(R.id.〇〇0OOo880);
                            TextView txtDes = (TextView) view.findViewById(R.id.〇OOO0〇o〇);
                            TextView cardName = (TextView) view.findViewById(R.id.O〇0O8o8o);
                            RelativeLayout rlCashLayout = (RelativeLayout) view.findViewById(R.id.〇OoOo〇8O);
                            ImageView picture = (ImageView) view.findViewById(R.id.OO〇〇0〇0o);
                            ImageView grade = (ImageView) view.findViewById(R.id.OOOoo〇〇〇);
                            // Picture, quality badge and name come straight from the detail.
                            // CardUtils sets the badge from cardQuality.
                            ImageLoader.loadImage(picture, detail.picture);
                            CardUtils.setCardBadge(grade, detail.cardQuality);
                            cardName.setText(detail.name);
                            ImageView wishIcon = (ImageView) view.findViewById(R.id.O0〇88);
                            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.OoO00〇8);

                            // Here the icon, not the picture, opens PrizeInformationActivity with
                            // the reward id under REWARD_ID.
                            wishIcon.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, PrizeInformationActivity.class);
                                    intent.putExtra("REWARD_ID", detail.id);
                                    context.startActivity(intent);
                                }
                            }));
                            // 根据任务类型制定领取任务
                            if (detail.taskType == 1) {
                                // 一次性任务
                                layout.setVisibility(View.VISIBLE);
                                // Type 1 shows the coin layout with the AppDataStore balance and
                                // hides the progress label and the cash block.
                                taskNum.setVisibility(View.GONE);
                                wishCoin.setText(""+AppDataStore.getInstance().getUserInfo().wishCoin);
                                rlCashLayout.setVisibility(View.GONE);
                                progressBar.setMax(100);
                                // Fixed 50 percent, as in the award dialog.
                                progressBar.setProgress(50);
                                taskNum.setText("当前进度:" + progressBar.getProgress() + "%");
                                progressBar.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        taskNum.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Same placement rule as the award dialog: the int
                                                // per-percent width times the progress, plus a
                                                // quarter of the label's width. A 1050 px bar and a
                                                // 200 px label give 500 + 50 = 550.
                                                float textLeftMargin = (progressBar.getWidth() / 100) * progressBar.getProgress();
                                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) taskNum.getLayoutParams();
                                                layoutParams.setMarginStart(taskNum.getWidth()/4 + (int) textLeftMargin);
                                                taskNum.setLayoutParams(layoutParams);
                                            }
                                        });
                                    }
                                });

                                // Highlighted the same way as in the award dialog. For 100 the
                                // text is 提交100金币, and the colored span covers 2 to 7.
                                String desc = "提交" + detail.totalTaskProcess + "金币";

                                String changeText1 = "" + detail.totalTaskProcess + "金币";
                                int index1 = desc.indexOf(changeText1);
                                SpannableString spannableString = new SpannableString(desc);
                                spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {

                                    }

                                    @Override
                                    public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(Color.parseColor("#e57d00")); // 你想要的颜色
                                        ds.setUnderlineText(false); // 去除下横线
                                    }
                                }, index1, index1 + changeText1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                txtDes.setText(spannableString);

                            } else if (detail.taskType == 2) {

                                // Types 2 and 3 hide the coin layout and show the progress label.
                                // The cash block keeps its earlier visibility.
                                layout.setVisibility(View.GONE);
                                taskNum.setVisibility(View.VISIBLE);
                                progressBar.setMax(100);
                                progressBar.setProgress(50);
                                taskNum.setText("当前进度:" + progressBar.getProgress() + "%");
                                progressBar.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        taskNum.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                float textLeftMargin = (progressBar.getWidth() / 100) * progressBar.getProgress();
                                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) taskNum.getLayoutParams();
                                                layoutParams.setMarginStart((int) textLeftMargin);
                                                taskNum.setLayoutParams(layoutParams);
                                            }
                                        });
                                    }
                                });

                                // Remaining days. This is negative once the target is passed.
                                int total = detail.totalTaskProcess - detail.processNow;

                                String desc = "还需要在签到" + (detail.totalTaskProcess - detail.processNow) + "天" + "(" + detail.processNow + "/" + detail.totalTaskProcess + ")";
                                // Clamped to 0 as in the award dialog. The fraction still shows
                                // the raw counts, for example (9/7).
                                if (total < 0) {
                                    total = 0;
                                    desc = "还需要在签到" + total + "天" + "(" + detail.processNow + "/" + detail.totalTaskProcess + ")";
                                }

                                // The span covers the remaining count followed by 天, which indexOf
                                // finds before the bracket, at index 6.
                                String changeText1 = "" + total + "天";
                                int index1 = desc.indexOf(changeText1);
                                SpannableString spannableString = new SpannableString(desc);
                                spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {

                                    }

                                    @Override
                                    public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(Color.parseColor("#e57d00")); // 你想要的颜色
                                        ds.setUnderlineText(false); // 去除下横线
                                    }
                                }, index1, index1 + changeText1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                txtDes.setText(spannableString);

                            } else if (detail.taskType == 3) {

                                layout.setVisibility(View.GONE);
                                taskNum.setVisibility(View.VISIBLE);
                                progressBar.setMax(100);
                                // VIP levels get a fixed 90 percent and no quarter-width offset,
                                // so a 1050 px bar gives a margin of 10 * 90 = 900.
                                progressBar.setProgress(90);
                                taskNum.setText("当前进度:" + progressBar.getProgress() + "%");
                                progressBar.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        taskNum.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                float textLeftMargin = (progressBar.getWidth() / 100) * progressBar.getProgress();
                                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) taskNum.getLayoutParams();
                                                layoutParams.setMarginStart((int) textLeftMargin);
                                                taskNum.setLayoutParams(layoutParams);
                                            }
                                        });
                                    }
                                });

                                int total = detail.totalTaskProcess - detail.processNow;
                                // Shows the target level and the current/target fraction. The
                                // colored span covers the target level followed by 级.
                                String desc = "福利VIP等级达到" + detail.totalTaskProcess + "级" + "(" + detail.processNow + "/" + detail.totalTaskProcess + ")";
                                String changeText1 = "" + detail.totalTaskProcess + "级";
                                int index1 = desc.indexOf(changeText1);
                                SpannableString spannableString = new SpannableString(desc);
                                spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {

                                    }

                                    @Override
                                    public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(Color.parseColor("#e57d00")); // 你想要的颜色
                                        ds.setUnderlineText(false); // 去除下横线
                                    }
                                }, index1, index1 + changeText1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                txtDes.setText(spannableString);

                            } else if (detail.taskType == 4) {

                                // Type 4 shows the coin layout with the AppDataStore balance, at a
                                // fixed 99 percent with the quarter-width offset.
                                layout.setVisibility(View.VISIBLE);
                                taskNum.setVisibility(View.GONE);
                                wishCoin.setText(""+AppDataStore.getInstance().getUserInfo().wishCoin);
                                rlCashLayout.setVisibility(View.GONE);
                                progressBar.setMax(100);
                                progressBar.setProgress(99);
                                taskNum.setText("当前进度:" + progressBar.getProgress() + "%");
                                progressBar.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        taskNum.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                float textLeftMargin = (progressBar.getWidth() / 100) * progressBar.getProgress();
                                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) taskNum.getLayoutParams();
                                                layoutParams.setMarginStart(taskNum.getWidth()/4 +  (int) textLeftMargin);
                                                taskNum.setLayoutParams(layoutParams);
                                            }
                                        });
                                    }
                                });

                                // Same coin text and span as type 1.
                                String desc = "提交" + detail.totalTaskProcess + "金币";

                                String changeText1 = "" + detail.totalTaskProcess + "金币";
                                int index1 = desc.indexOf(changeText1);
                                SpannableString spannableString = new SpannableString(desc);
                                spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {

                                    }

                                    @Override
                                    public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(Color.parseColor("#e57d00")); // 你想要的颜色
                                        ds.setUnderlineText(false); // 去除下横线
                                    }
                                }, index1, index1 + changeText1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                txtDes.setText(spannableString);
                            }


                            RelativeLayout btnLayout = (RelativeLayout) view.findViewById(R.id.〇o8o);
                            TextView btnTxt = (TextView) view.findViewById(R.id.O8O0〇o〇8);
                            // One handler instance is shared by the button layout and its text, so
                            // tapping either runs the same check against this result's detail. Any
                            // task type outside 1 to 4 does nothing.
                            ActivityClickListener claim = new ActivityClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // 一次性任务
                                    if (detail.taskType == 1) {
                                        // Type 1 reads the AppDataStore balance at tap time and
                                        // compares it with the cost.
                                        int currentCoin = AppDataStore.getInstance().getUserInfo().wishCoin;
                                        // As in the other dialog, coins equal to the cost are
                                        // enough.
                                        if (currentCoin - detail.totalTaskProcess >= 0) {
                                            claimAward(context,detail,dialog);
                                        } else {
                                            Map<String, Object> pageParams = new HashMap<>();
                                            pageParams.put("page_source", ReceiveAwardDialog.class.getCanonicalName());
                                            InsufficientReceivingConditionsGoldDialog.show(context, pageParams);
                                        }

                                    }
                                    else if (detail.taskType == 2) {
                                        // Sign-in days from the loaded detail against the target.
                                        // For example, 6 of 7 gives -1 and opens the sign-in
                                        // shortfall dialog.
                                        int currentDays = detail.processNow;
                                        int targetDays = detail.totalTaskProcess;
                                        if (currentDays - targetDays  >= 0) {
                                            claimAward(context,detail,dialog);
                                        } else {
                                            Map<String, Object> pageParams = new HashMap<>();
                                            pageParams.put("page_source", ReceiveAwardDialog.class.getCanonicalName());
                                            InsufficientReceivingConditionsSigninDialog.show(context, pageParams);
                                        }
                                    }
                                    else if (detail.taskType == 3) {
                                        int currentVipLevel = detail.processNow;
                                        int targetVipLevel = detail.totalTaskProcess;
                                        // VIP level check. A level equal to the target is enough
                                        // to claim.
                                        if (currentVipLevel - targetVipLevel >= 0) {
                                            claimAward(context,detail,dialog);
                                        } else {
                                            Map<String, Object> pageParams = new HashMap<>();
                                            pageParams.put("page_source", ReceiveAwardDialog.class.getCanonicalName());
                                            InsufficientReceivingConditionsVIPDialog.showVipDialog(context, pageParams);
                                        }
                                    }else if (detail.taskType == 4) {
                                        // Type 4 uses processNow from the detail as the coin
                                        // amount, not the AppDataStore balance.
                                        int currentCoin = detail.processNow;
                                        int targetCoin = detail.totalTaskProcess;
                                        if (currentCoin - targetCoin >= 0) {
                                            claimAward(context,detail,dialog);
                                        } else {
                                            Map<String, Object> pageParams = new HashMap<>();
                                            pageParams.put("page_source", ReceiveAwardDialog.class.getCanonicalName());
                                            InsufficientReceivingConditionsGoldDialog.show(context, pageParams);
                                        }
                                    }

                                }
                            });
                            // Bound on every result, replacing the handler from the previous fetch
                            // on both views.
                            btnLayout.setOnClickListener(claim);
                            btnTxt.setOnClickListener(claim);
                        }
                    });
                }
            }
        });

        // send a value through the trigger to start loading the detail
        refreshTrigger.postValue(rewardId);

    }

    /**
     * Callback used to reload the award dialog. The instance that showReceiveAwardDialog stores in
     * refreshListener calls refreshDetail with that dialog's view and dialog, which reloads the
     * detail and rebinds its handlers.
     */
    public interface RefreshListener{
        void onRefresh();
    }

}
