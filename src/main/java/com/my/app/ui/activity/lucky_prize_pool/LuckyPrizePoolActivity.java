/*
 * Shows a prize wheel and a scrolling list of round entries, filled from the turntable info that
 * the view model loads. onCreate observes that info and then posts to the trigger, which starts
 * the load. Each successful result goes to a worker thread that downloads one picture per prize.
 * The finished lists are then passed to the wheel and the marquee on the main thread. Tapping the
 * spin image starts the wheel, and tapping back logs an analytics event before closing the screen.
 */
package com.my.app.ui.activity.lucky_prize_pool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.my.app.R;
import com.my.app.bean.Round;
import com.my.app.bean.TurntableInfo;
import com.my.app.ui.activity.turntable.LuckyPlateView;
import com.my.app.ui.base.BaseActivity;
import com.my.app.ui.view.WishCoinView;
import com.sunfusheng.marqueeview.MarqueeView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.ApiResult;
import unnamed.Analytics;

public class LuckyPrizePoolActivity extends BaseActivity<LuckyPrizePoolActivityViewModel> implements View.OnClickListener {

    public LinearLayout backLayout;
    public ImageView backImage;
    public WishCoinView wishCoinView;
    public LuckyPlateView luckyPlateView;
    public MarqueeView marqueeView;
    public ImageView spinImage;
    /**
     * These three lists are replaced, not changed in place, whenever a result is applied.
     * prizeTexts and prizeBitmaps hold one entry per prize at the same index.
     */
    public List<String> prizeTexts = new ArrayList<>();
    public List<Bitmap> prizeBitmaps = new ArrayList<>();
    public List<String> roundDataList = new ArrayList<>();

    @Override
    public LuckyPrizePoolActivityViewModel createViewModel() {
        return new ViewModelProvider(this).get(LuckyPrizePoolActivityViewModel.class);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back || id == R.id.iv_back) {
            // The event records its category, this class's canonical name as the page and a fixed
            // button name, and it is sent before finish().
            Map<String, Object> params = new HashMap<>();
            params.put("category", "button_click");
            params.put("page_name", LuckyPrizePoolActivity.class.getCanonicalName());
            params.put("button_name", "返回");
            Analytics.getInstance().trackEvent(params);
            finish();
        }else if (id==R.id.iv_spin){
            luckyPlateView.startRotating(3);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer receives each result while this activity is at least started, and a result
        // with an error changes nothing.
        viewModel.turntableInfo.observe(this, new Observer<ApiResult<TurntableInfo>>() {
            @Override
            public void onChanged(ApiResult<TurntableInfo> result) {
                if(result.getError()==null){
                    TurntableInfo info=result.getData();

                    // Picture downloads block on the network, so the lists are built on a new
                    // thread rather than in this main-thread callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each result fills new lists, so a repeated result replaces the
                            // entries and the lists the views hold are not changed off the main
                            // thread.
                            List<String> texts = new ArrayList<>();
                            List<Bitmap> bitmaps = new ArrayList<>();
                            List<String> rounds = new ArrayList<>();
                            // Pictures are fetched one after another, with each read waiting up to
                            // 2000 ms. A failed download adds null, because downloadBitmap returns
                            // null instead of throwing, so bitmaps stays aligned with texts.
                            for(TurntableInfo.Item item : info.turntableListVoList){
                                texts.add(item.reward);
                                try {
                                    Bitmap bitmap=downloadBitmap(item.picture);
                                    bitmaps.add(bitmap);
                                }catch(Exception e){e.printStackTrace();}
                            }
                            for(Round round : info.roundListVos){
                                rounds.add(round.roundData);
                            }
                            // Fields and views are updated only on the main thread and only after
                            // all downloads finish, so the wheel gets its texts and pictures
                            // together.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    prizeTexts = texts;
                                    prizeBitmaps = bitmaps;
                                    roundDataList = rounds;
                                    luckyPlateView.setItemTextStrList(prizeTexts);
                                    luckyPlateView.setItemBitmapList(prizeBitmaps);
                                    marqueeView.startWithList(roundDataList);
                                    marqueeView.startFlipping();
                                }
                            });
                        }
                    }).start();
                }
            }
        });
        // Posting a value, even null, to the trigger makes switchMap ask the repository for fresh
        // turntable info, which is then delivered to the observer above.
        viewModel.triggerLiveData.postValue(null);
    }

    /**
     * Returns the decoded image at urlPath, or null on a non-200 response, on any exception, or on
     * data that BitmapFactory cannot decode. It blocks on network I/O, so it is called from the
     * worker thread in onCreate.
     */
    public Bitmap downloadBitmap(String urlPath) throws Exception {
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            URL url = new URL(urlPath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // 设置请求方法为 GET
            urlConnection.setRequestMethod("GET");

            // 设置读取超时时间
            urlConnection.setReadTimeout(2000);

            // 连接到服务器
            urlConnection.connect();

            // 检查响应码是否为 200 OK
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null; // 下载失败，返回 null
            }

            // 读取 InputStream 数据
            inputStream = urlConnection.getInputStream();
            byteArrayOutputStream = new ByteArrayOutputStream();

            // Reads the whole body into memory in 8192-byte chunks until read returns -1 at end of
            // stream, because decodeByteArray needs all the bytes at once.
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }

            // 将读取的数据转换为 Bitmap
            byte[] imageData = byteArrayOutputStream.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

            return bitmap;
        } catch (Exception e) {
            return null; // 下载出错，返回 null
        } finally {
            // 关闭流
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lucky_prize_pool;
    }

    @Override
    public void initViews() {
        backLayout = findViewById(R.id.ll_back);
        backImage = findViewById(R.id.iv_back);
        luckyPlateView = findViewById(R.id.lucky_plate_view);
        spinImage = findViewById(R.id.iv_spin);
        wishCoinView = findViewById(R.id.wish_coin_view);
        marqueeView = findViewById(R.id.marquee_view);
        wishCoinView.setSource(getClass().getCanonicalName());
        backLayout.setOnClickListener(new ActivityClickListener(this));
        backImage.setOnClickListener(new ActivityClickListener(this));
        spinImage.setOnClickListener(new ActivityClickListener(this));
        luckyPlateView.setOnRotatingStopListener(new LuckyPlateView.OnRotatingStopListener() {
            @Override
            public void onRotatingStop(int position) {
            }
        });
    }
}
