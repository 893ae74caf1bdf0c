/*
 * Runs a screen of buttons where each button fires one backend request through the ApiClient
 * singleton and reports what comes back. initViews binds every button field by resource id and
 * gives each one a listener built with this activity. onClick maps the clicked view's id to one
 * action method. Most actions start a fresh thread, make one blocking ApiClient call and branch on
 * its ApiError: an error is logged, and otherwise the payload is serialized with the shared Gson
 * instance and logged or shown in a toast. This class keeps no state across actions beyond the
 * button fields and TAG, so separate clicks run concurrently and their results arrive in no fixed
 * order.
 */
package com.my.app.ui.activity.api;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.my.app.R;
import com.my.app.bean.AppCardListResult;
import com.my.app.bean.CardType;
import com.my.app.bean.GlobalInfo;
import com.my.app.bean.MineCardInfo;
import com.my.app.bean.RegisterLogin;
import com.my.app.bean.Reward;
import com.my.app.bean.Round;
import com.my.app.bean.SyntheticInfo;
import com.my.app.bean.UserInfo;
import com.my.app.bean.WishCoinInfo;
import com.my.app.bean.WishPoolInfo;
import com.my.app.dto.AppCard;
import com.my.app.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AdManager;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.ActivityClickListener;
import unnamed.AppExecutors;
import unnamed.AppInfoUploader;
import unnamed.JsonHelper;
import unnamed.Logger;
import unnamed.ToastHelper;
import unnamed.ToastUtils;
import unnamed.VersionHelper;
import unnamed.WechatLoginCallback;
import unnamed.WechatLoginHelper;

/**
 * Debug screen with one button per backend call; results are written to the log or shown as toasts.
 */
public class ApiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag passed to every Log.e and Logger.log call in this class, so filtering on it captures
     * both the success and the error lines of all actions.
     */
    public static final String TAG = "ApiActivity";
    /**
     * The button fields are null until initViews runs. onClick never reads them and matches on
     * view ids instead, so the fields matter only for attaching listeners.
     */
    public Button registerLoginButton;
    public Button userInfoButton;
    public Button globalInfoButton;
    public Button cardTypeListButton;
    public Button giftListButton;
    public Button roundListButton;
    public Button focusMallButton;
    public Button wishPoolButton;
    public Button wishCoinButton;
    public Button cardListButton;
    public Button receiveWishCoinButton;
    public Button exchangeListButton;
    public Button useVideoCardButton;
    public Button syntheticInfoButton;
    public Button refreshButton;
    public Button mineCardButton;

    public Button appCardListButton;

    public Button updateVideoRecordButton;
    public Button bindFriendButton;
    public Button checkMyFriendButton;
    public Button friendListButton;
    public Button interstitialButton;
    public Button md5Button;
    public Button authButton;
    public Button toastButton;

    @Override
    public int getLayoutId() {
        return R.layout.〇Ooo;
    }

    @Override
    public void initViews() {
        super.initViews();

        // Each id must exist in the layout returned by getLayoutId. A missing id makes
        // findViewById return null, and the matching setOnClickListener call below then throws
        // NullPointerException.
        registerLoginButton = findViewById(R.id.O800〇0Oo);
        userInfoButton = findViewById(R.id.〇o8o〇〇8o0);
        globalInfoButton = findViewById(R.id.〇800〇O);
        cardTypeListButton = findViewById(R.id.o0oO);
        giftListButton = findViewById(R.id.o〇00O〇0〇0);
        roundListButton = findViewById(R.id.O00);
        focusMallButton = findViewById(R.id.OoOOO);
        wishPoolButton = findViewById(R.id.O0888);
        wishCoinButton = findViewById(R.id.〇8o88);
        cardListButton = findViewById(R.id.o〇oO);
        receiveWishCoinButton = findViewById(R.id.OOo0O8〇〇0);
        exchangeListButton = findViewById(R.id.〇8o〇〇OoOO);
        useVideoCardButton = findViewById(R.id.O8oOo8);
        syntheticInfoButton = findViewById(R.id.〇8〇0OO88〇);
        refreshButton = findViewById(R.id.O〇88O〇oO0);
        mineCardButton = findViewById(R.id.o〇OO);
        appCardListButton = findViewById(R.id.O〇O〇0o0〇o);
        updateVideoRecordButton = findViewById(R.id.oo〇8〇〇O);
        bindFriendButton = findViewById(R.id.Oo8O80〇〇8);
        checkMyFriendButton = findViewById(R.id.O8oOo〇〇O);
        friendListButton = findViewById(R.id.oo0〇);
        interstitialButton = findViewById(R.id.O0oo8O);
        md5Button = findViewById(R.id.O8Oo);
        authButton = findViewById(R.id.〇o〇〇88);
        toastButton = findViewById(R.id.O〇O8);

        // Each button gets its own listener instance built with this activity. onClick tells the
        // buttons apart by view id, so adding a button needs both a binding here and a matching
        // branch in onClick.
        registerLoginButton.setOnClickListener(new ActivityClickListener(this));
        userInfoButton.setOnClickListener(new ActivityClickListener(this));
        globalInfoButton.setOnClickListener(new ActivityClickListener(this));
        cardTypeListButton.setOnClickListener(new ActivityClickListener(this));
        giftListButton.setOnClickListener(new ActivityClickListener(this));
        roundListButton.setOnClickListener(new ActivityClickListener(this));
        focusMallButton.setOnClickListener(new ActivityClickListener(this));
        wishPoolButton.setOnClickListener(new ActivityClickListener(this));
        wishCoinButton.setOnClickListener(new ActivityClickListener(this));
        cardListButton.setOnClickListener(new ActivityClickListener(this));
        receiveWishCoinButton.setOnClickListener(new ActivityClickListener(this));
        exchangeListButton.setOnClickListener(new ActivityClickListener(this));
        useVideoCardButton.setOnClickListener(new ActivityClickListener(this));
        syntheticInfoButton.setOnClickListener(new ActivityClickListener(this));
        refreshButton.setOnClickListener(new ActivityClickListener(this));
        mineCardButton.setOnClickListener(new ActivityClickListener(this));
        appCardListButton.setOnClickListener(new ActivityClickListener(this));
        updateVideoRecordButton.setOnClickListener(new ActivityClickListener(this));
        bindFriendButton.setOnClickListener(new ActivityClickListener(this));
        checkMyFriendButton.setOnClickListener(new ActivityClickListener(this));
        friendListButton.setOnClickListener(new ActivityClickListener(this));
        interstitialButton.setOnClickListener(new ActivityClickListener(this));
        md5Button.setOnClickListener(new ActivityClickListener(this));
        authButton.setOnClickListener(new ActivityClickListener(this));
        toastButton.setOnClickListener(new ActivityClickListener(this));
    }

    /**
     * The ApiClient call returns its result directly, so it is run on a new thread rather than the
     * calling one. Each click starts another thread, and repeated clicks send overlapping requests
     * with no ordering between them.
     */
    public final void loadUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult<UserInfo> apiResult = ApiClient.getInstance().getUserInfo();
                // ApiResult carries either an error or data. The error is checked first, and the
                // data is read only when the error is null.
                ApiError apiError = apiResult.getError();
                if (apiError != null) {
                    Log.e(TAG, "GetUserInfo: " + apiError.toString());
                } else {
                    UserInfo userInfo = apiResult.getData();
                    // Success is logged at error level too, through Log.e. Gson turns a null
                    // payload into the text null, so an empty success still produces a log line.
                    Log.e(TAG, "GetUserInfo: " + JsonHelper.getInstance().getGson().toJson(userInfo));
                }
            }
        }).start();
    }

    /**
     * Builds a fixed report and hands it to AppInfoUploader as one JSON string. Only the timestamp
     * changes between calls, taken from the clock when the map is built.
     */
    public final void uploadAppInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("accountCode", "afd4f7bac3d2b3103c4d5e4d708d6935");
        map.put("timestamp", System.currentTimeMillis());
        map.put("packageName", "com.example.cards");
        map.put("strVer", "1.0.5");
        // intVer is put in as an int and strVer as a string, so the JSON holds the number 105 next
        // to the quoted text 1.0.5.
        map.put("intVer", 105);
        map.put("channel", "OFFICIAL_0");
        map.put("code", "17d86eceafacc4cd2dedc95d31e53b8b");
        // The values go into a HashMap, so the key order in the resulting string is not fixed and
        // can differ from the order of the put calls.
        String reportData = new JSONObject(map).toString();
        AppInfoUploader.send(reportData);
    }

    public final void loadCardList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The two numeric arguments are sent as given. AppCardListResult is also the
                // result type of the exchange and gift lists, so the same JSON shape appears under
                // three different log prefixes.
                ApiResult<AppCardListResult> apiResult = ApiClient.getInstance().getAppCardList(1, 0);
                ApiError apiError = apiResult.getError();
                if (apiError != null) {
                    Log.e(TAG, "GetCardList: " + apiError.toString());
                } else {
                    AppCardListResult resultData = apiResult.getData();
                    Log.e(TAG, "GetCardList: " + JsonHelper.getInstance().getGson().toJson(resultData));
                }
            }
        }).start();
    }

    public final void receiveWishCoin() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each click sends one claim request. Nothing here stops a second click from
                // sending another claim while the first is still running.
                ApiResult<Reward> apiResult = ApiClient.getInstance().receiveWishCoin();
                ApiError apiError = apiResult.getError();
                if (apiError != null) {
                    Log.e(TAG, "ReceiveWishCoin: " + apiError.toString());
                } else {
                    Reward resultData = apiResult.getData();
                    Log.e(TAG, "ReceiveWishCoin: " + JsonHelper.getInstance().getGson().toJson(resultData));
                }
            }
        }).start();
    }

    public final void loadSyntheticInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The same request, branch and log shape as the other single-call actions, with
                // only the result type and the prefix differing.
                ApiResult<SyntheticInfo> apiResult = ApiClient.getInstance().getSyntheticInfo();
                ApiError apiError = apiResult.getError();
                if (apiError != null) {
                    Log.e(TAG, "GetSyntheticInfo: " + apiError.toString());
                } else {
                    SyntheticInfo resultData = apiResult.getData();
                    Log.e(TAG, "GetSyntheticInfo: " + JsonHelper.getInstance().getGson().toJson(resultData));
                }
            }
        }).start();
    }

    public final void loadCardTypeList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A successful empty list serializes as [], so an empty success can still be told
                // apart from an error line.
                ApiResult<List<CardType>> apiResult = ApiClient.getInstance().getCardTypes();
                ApiError apiError = apiResult.getError();
                if (apiError != null) {
                    Log.e(TAG, "GetCardTypeList: " + apiError.toString());
                } else {
                    List<CardType> resultData = apiResult.getData();
                    Log.e(TAG, "GetCardTypeList: " + JsonHelper.getInstance().getGson().toJson(resultData));
                }
            }
        }).start();
    }

    public final void loadExchangeList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the same result type as loadCardList, but takes a single argument instead
                // of two.
                ApiResult<AppCardListResult> apiResult = ApiClient.getInstance().getExchangeList(1);
                ApiError apiError = apiResult.getError();
                if (apiError != null) {
                    Log.e(TAG, "GetExchangeList: " + apiError.toString());
                } else {
                    AppCardListResult resultData = apiResult.getData();
                    Log.e(TAG, "GetExchangeList: " + JsonHelper.getInstance().getGson().toJson(resultData));
                }
            }
        }).start();
    }

    public final void loadWishPool() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fetches pool data for the argument 1. Its success lines use the same
                // GetWishPoolInfo prefix that loadWishCoinInfo writes on success.
                ApiResult<WishPoolInfo> apiResult = ApiClient.getInstance().getWishPool(1);
                ApiError apiError = apiResult.getError();
                if (apiError != null) {
                    Log.e(TAG, "GetWishPoolInfo: " + apiError.toString());
                } else {
                    WishPoolInfo poolInfo = apiResult.getData();
                    Log.e(TAG, "GetWishPoolInfo: " + JsonHelper.getInstance().getGson().toJson(poolInfo));
                }
            }
        }).start();
    }

    public final void bindFriend() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Ten bind calls run one after another on this thread. Each has a different first
                // argument and the same second one, and each returns before the next starts.
                ApiResult<Void> apiResult = ApiClient.getInstance().bindFriend("afd4f7bac3d2b3103c4d5e4d708d6935", "17d86eceafacc4cd2dedc95d31e53b8b");
                // Only the first binding's result is reported
                ApiClient.getInstance().bindFriend("abe0a9c40963e07012cea56ab8ea0fd5", "17d86eceafacc4cd2dedc95d31e53b8b");
                ApiClient.getInstance().bindFriend("4a4c1686fd6a35d72c16f1677f7a1a59", "17d86eceafacc4cd2dedc95d31e53b8b");

                ApiClient.getInstance().bindFriend("59c1cc906fb8ac9abc018150e1671868", "17d86eceafacc4cd2dedc95d31e53b8b");
                ApiClient.getInstance().bindFriend("4f40ae1832ab069469bf0ddfea93f5a5", "17d86eceafacc4cd2dedc95d31e53b8b");
                ApiClient.getInstance().bindFriend("1eb4c1bedffc0887d5be062cecc63854", "17d86eceafacc4cd2dedc95d31e53b8b");
                ApiClient.getInstance().bindFriend("88179436839bd03188e6129b90b1b275", "17d86eceafacc4cd2dedc95d31e53b8b");
                ApiClient.getInstance().bindFriend("dc39924d3fd0408cd55118eeef170eed", "17d86eceafacc4cd2dedc95d31e53b8b");
                ApiClient.getInstance().bindFriend("3f10bf97cdf33b490ead8e6477985305", "17d86eceafacc4cd2dedc95d31e53b8b");
                ApiClient.getInstance().bindFriend("799323d9955d13e10babc6a4e578de44", "17d86eceafacc4cd2dedc95d31e53b8b");


                // Only the first call's result reaches this check, so the nine later calls' errors
                // are dropped. A success line says nothing about them.
                ApiError apiError = apiResult.getError();
                if (apiError != null) {
                    // This goes through Logger.log rather than Log.e, and the error text is
                    // appended directly after the message with no separator.
                    Logger.log(TAG, "BindFriend exception" + apiError.toString());
                } else {
                    Logger.log(TAG, "BindFriend");
                }
            }
        }).start();
    }

    public final void registerLogin() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The register or login result is only logged here. This method stores nothing
                // from it.
                ApiResult<RegisterLogin> apiResult = ApiClient.getInstance().registerLogin();
                ApiError apiError = apiResult.getError();
                if (apiError != null) {
                    Log.e(TAG, "RegisterLogin: " + apiError.toString());
                } else {
                    RegisterLogin resultData = apiResult.getData();
                    Log.e(TAG, "RegisterLogin: " + JsonHelper.getInstance().getGson().toJson(resultData));
                }


            }
        }).start();
    }

    /**
     * Chooses the action by view id alone; a click from any id not listed here does nothing. Every
     * branch returns at once: network work is started on its own thread, and only the interstitial,
     * md5 and toast branches do their work on the calling thread.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.O800〇0Oo) {
            registerLogin();
        } else if (viewId == R.id.〇o8o〇〇8o0) {
            loadUserInfo();
        } else if (viewId == R.id.〇800〇O) {
            loadGlobalInfo();
        } else if (viewId == R.id.o0oO) {
            loadCardTypeList();
        } else if (viewId == R.id.o〇00O〇0〇0) {
            loadGiftList();
        } else if (viewId == R.id.O00) {
            loadGiftRounds();
        } else if (viewId == R.id.OoOOO) {
            focusOrCancelMall();
        } else if (viewId == R.id.O0888) {
            loadWishPool();
        } else if (viewId == R.id.〇8o88) {
            loadWishCoinInfo();
        } else if (viewId == R.id.o〇oO) {
            loadCardList();
        } else if (viewId == R.id.OOo0O8〇〇0) {
            receiveWishCoin();
        } else if (viewId == R.id.〇8o〇〇OoOO) {
            loadExchangeList();
        } else if (viewId == R.id.O8oOo8) {
            useVideoReceiveCard();
        } else if (viewId == R.id.〇8〇0OO88〇) {
            loadSyntheticInfo();
        } else if (viewId == R.id.O〇88O〇oO0) {
            refreshCardPool();
        } else if (viewId == R.id.o〇OO) {
            loadMineCardInfo();
        } else if (viewId == R.id.O〇O〇0o0〇o) {
            loadAppCards();
        } else if (viewId == R.id.oo〇8〇〇O) {
            updateVideoRecords();
        } else if (viewId == R.id.Oo8O80〇〇8) {
            bindFriend();
        } else if (viewId == R.id.O8oOo〇〇O) {
            checkMyFriend();
        } else if (viewId == R.id.oo0〇) {
            loadMyFriend();
        } else if (viewId == R.id.O0oo8O) {
            // Runs on the click's thread and passes this activity to AdManager. Nothing about the
            // outcome is reported here.
            AdManager.getInstance().showInterstitial(this);
        } else if (viewId == R.id.〇o〇〇88) {
            authorize();
        } else if (viewId == R.id.O8Oo) {
            // Digests the fixed input through VersionHelper and shows the result in a toast. The
            // format of the output depends on VersionHelper.
            String original = "MD5";
            String digest = VersionHelper.getInstance().digest(original);
            ToastUtils.show(digest);
        } else if (viewId == R.id.O〇O8) {
            // Shows a fixed message on the click's thread, with no network call.
            ToastHelper.show("看完视频即可领取皮肤奖励");
        }
    }

    public final void focusOrCancelMall() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The Boolean is appended directly, so the log reads true, false or null.
                ApiResult<Boolean> apiResult = ApiClient.getInstance().focusOrCancelMall(1);
                ApiError apiError = apiResult.getError();
                if (apiError != null) {
                    Log.e(TAG, "FocusOrCancelMall: " + apiError.toString());
                } else {
                    Boolean resultData = apiResult.getData();
                    Log.e(TAG, "FocusOrCancelMall: " + resultData);
                }
            }
        }).start();
    }

    public final void loadAppCards() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The argument 1 is also what refreshCardPool receives in the empty case below and
                // in the separate refresh action.
                ApiResult<List<AppCard>> apiResult = ApiClient.getInstance().getAppCards(1);
                ApiError apiError = apiResult.getError();
                if (apiError != null) {
                    Logger.log(TAG, apiError.toString());
                } else {
                    List<AppCard> resultData = apiResult.getData();
                    Logger.log(TAG, JsonHelper.getInstance().getGson().toJson(resultData));

                    // An empty list triggers one refreshCardPool call. Its result is not checked
                    // and the list is not fetched again, so any refreshed cards show up only on
                    // the next click.
                    if (resultData.size() == 0) {
                        //空数组，刷新
                        ApiClient.getInstance().refreshCardPool(1);
                    }
                }
            }
        }).start();
    }

    public final void authorize() {
        // Starts login on the calling thread with an anonymous callback. On success the received
        // code is only shown in a toast and is not passed anywhere else.
        WechatLoginHelper.login(this, new WechatLoginCallback() {
            @Override
            public void onSuccess(String code) {
                ToastHelper.show("code:" + code);
            }

            // Because this body is empty, a failed login produces no toast and no log line.
            @Override
            public void onError(ApiError error) {

            }
        });
    }

    public final void loadMyFriend() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the error is read, so any payload from getMyFriend is discarded and success
                // logs a fixed text.
                ApiError apiError = ApiClient.getInstance().getMyFriend("").getError();
                if (apiError != null) {
                    Logger.log(TAG, "MyFriend exception" + apiError.toString());
                } else {
                    // checkMyFriend writes these same two messages, so the log lines alone don't
                    // show which of the two actions ran.
                    Logger.log(TAG, "MyFriend");
                }
            }
        }).start();
    }

    public final void loadGiftRounds() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Logged under the GetGiftList prefix, which loadGiftList also uses. The payload
                // shape tells them apart: a list of Round here, an AppCardListResult there.
                ApiResult<List<Round>> apiResult = ApiClient.getInstance().getGiftRounds();
                ApiError apiError = apiResult.getError();
                if (apiError != null) {
                    Log.e(TAG, "GetGiftList: " + apiError.toString());
                } else {
                    List<Round> resultData = apiResult.getData();
                    Log.e(TAG, "GetGiftList: " + JsonHelper.getInstance().getGson().toJson(resultData));
                }
            }
        }).start();
    }

    public final void refreshCardPool() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The same refresh call that loadAppCards makes on an empty list, but here the
                // result is reported.
                ApiResult<Boolean> apiResult = ApiClient.getInstance().refreshCardPool(1);
                ApiError apiError = apiResult.getError();
                if (apiError != null) {
                    Logger.log(TAG, "" + apiError.toString());
                } else {
                    // The Boolean is unboxed to a primitive and shown in a toast. Errors go only
                    // to the log, with no toast.
                    boolean resultData = apiResult.getData();
                    ToastHelper.show("刷新结果:" + resultData);
                }
            }
        }).start();
    }

    public final void useVideoReceiveCard() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Twelve fetches run back to back on this one thread. An error on one pass is
                // logged and the loop carries on, so twelve successes give twelve log lines and
                // twelve toast tasks.
                for (int i = 0; i < 12; i++) {
                    ApiResult<List<AppCard>> apiResult = ApiClient.getInstance().getAppCards(1);
                    ApiError apiError = apiResult.getError();
                    if (apiError != null) {
                        Log.e(TAG, "UseVideoReceiveCard: " + apiError.toString());
                    } else {
                        List<AppCard> resultData = apiResult.getData();
                        Log.e(TAG, "UseVideoReceiveCard: " + JsonHelper.getInstance().getGson().toJson(resultData));
                        // Each toast is handed to AppExecutors rather than shown from this thread.
                        // resultData is a fresh local on each pass, so each task shows its own
                        // pass's list.
                        AppExecutors.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(JsonHelper.getInstance().getGson().toJson(resultData));
                            }
                        });
                    }
                }
            }
        }).start();
    }

    public final void updateVideoRecords() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Eleven updates run in sequence for four distinct identifiers, each repeated two
                // or three times. Their results are never inspected.
                ApiClient.getInstance().updateVideoRecord("abe0a9c40963e07012cea56ab8ea0fd5");
                ApiClient.getInstance().updateVideoRecord("abe0a9c40963e07012cea56ab8ea0fd5");
                ApiClient.getInstance().updateVideoRecord("4a4c1686fd6a35d72c16f1677f7a1a59");
                ApiClient.getInstance().updateVideoRecord("4a4c1686fd6a35d72c16f1677f7a1a59");
                ApiClient.getInstance().updateVideoRecord("4a4c1686fd6a35d72c16f1677f7a1a59");

                ApiClient.getInstance().updateVideoRecord("799323d9955d13e10babc6a4e578de44");
                ApiClient.getInstance().updateVideoRecord("799323d9955d13e10babc6a4e578de44");
                ApiClient.getInstance().updateVideoRecord("799323d9955d13e10babc6a4e578de44");

                ApiClient.getInstance().updateVideoRecord("dc39924d3fd0408cd55118eeef170eed");
                ApiClient.getInstance().updateVideoRecord("dc39924d3fd0408cd55118eeef170eed");
                ApiClient.getInstance().updateVideoRecord("dc39924d3fd0408cd55118eeef170eed");


                // The success or failure logged below comes from this separate
                // getVideoRecordUpdater call, not from the eleven updates above.
                ApiError apiError = ApiClient.getInstance().getVideoRecordUpdater().getError();
                if (apiError != null) {
                    Logger.log(TAG, "更新激励视频记失败" + apiError.toString());
                } else {
                    Logger.log(TAG, "更新激励视频记成功");
                }
            }
        }).start();
    }

    public final void loadWishCoinInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult<WishCoinInfo> apiResult = ApiClient.getInstance().getWishCoinInfo();
                ApiError apiError = apiResult.getError();
                if (apiError != null) {
                    Log.e(TAG, "GetWishCoinInfo: " + apiError.toString());
                } else {
                    WishCoinInfo wishCoinInfo = apiResult.getData();
                    // Success lines carry the GetWishPoolInfo prefix, as loadWishPool's do, while
                    // error lines carry GetWishCoinInfo. Search for both when tracing this action.
                    Log.e(TAG, "GetWishPoolInfo: " + JsonHelper.getInstance().getGson().toJson(wishCoinInfo));
                }
            }
        }).start();
    }

    public final void checkMyFriend() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Takes no argument and reads only the error, so any payload is discarded.
                ApiError apiError = ApiClient.getInstance().checkFriend().getError();
                if (apiError != null) {
                    Logger.log(TAG, "MyFriend exception" + apiError.toString());
                } else {
                    Logger.log(TAG, "MyFriend");
                }
            }
        }).start();
    }

    public final void loadGiftList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends a string argument and two ints exactly as written. The returned page is
                // logged with the same prefix that loadGiftRounds uses.
                ApiResult<AppCardListResult> apiResult = ApiClient.getInstance().getGiftCards("1",1, 10);
                ApiError apiError = apiResult.getError();
                if (apiError != null) {
                    Log.e(TAG, "GetGiftList: " + apiError.toString());
                } else {
                    AppCardListResult resultData = apiResult.getData();
                    Log.e(TAG, "GetGiftList: " + JsonHelper.getInstance().getGson().toJson(resultData));
                }
            }
        }).start();
    }

    public final void loadGlobalInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Single request. The logged JSON shows the whole GlobalInfo object as Gson
                // serializes it.
                ApiResult<GlobalInfo> apiResult = ApiClient.getInstance().getGlobalInfo();
                ApiError apiError = apiResult.getError();
                if (apiError != null) {
                    Log.e(TAG, "GetGlobalInfo: " + apiError.toString());
                } else {
                    GlobalInfo globalInfo = apiResult.getData();
                    Log.e(TAG, "GetGlobalInfo: " + JsonHelper.getInstance().getGson().toJson(globalInfo));
                }


            }
        }).start();
    }


    public final void loadMineCardInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The one action that serializes with getGsonPlain instead of getGson, so its JSON
                // can be formatted differently from the logged payloads. Success goes to a toast
                // and errors go only to the log.
                ApiResult<MineCardInfo> apiResult = ApiClient.getInstance().getMineCardInfo();
                ApiError apiError = apiResult.getError();
                if (apiError != null) {
                    Logger.log(TAG, "" + apiError.toString());
                } else {
                    MineCardInfo mineCardInfo = apiResult.getData();
                    ToastUtils.show("GetMineCardInfo:" + JsonHelper.getInstance().getGsonPlain().toJson(mineCardInfo));
                }
            }
        }).start();
    }
}
