/*
 * Prize-wheel screen: initViews finds the LuckyPlateView, and onCreate fills it with six labels
 * and six copies of one bitmap, then starts a spin at once. Tapping spinButton starts another spin
 * with the same argument.
 */
package com.my.app.ui.activity.turntable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.my.app.R;
import com.my.app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TurntableActivity extends BaseActivity {

    public ImageView spinButton;//转盘抽奖按钮

    public LuckyPlateView luckyPlateView;
    public List<String> itemTextList = new ArrayList<>();
    public List<Bitmap> itemBitmapList = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        spinButton = (ImageView) findViewById(R.id.iv_spin);
        spinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                luckyPlateView.startRotate(3);
            }
        });

        luckyPlateView.setOnRotatingStopListener(new LuckyPlateView.OnRotatingStopListener() {
            @Override
            public void onRotatingStop(int position) {

            }
        });
        //填充文字资源
        {
            // Six labels are added here and six bitmaps below, so both lists reach the view with
            // equal length.
            itemTextList.add("1");
            itemTextList.add("2");
            itemTextList.add("3");
            itemTextList.add("4");
            itemTextList.add("5");
            itemTextList.add("6");
        }
        // Each line decodes the same resource again, giving six separate Bitmap objects.
        itemBitmapList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_turntable_item));
        itemBitmapList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_turntable_item));
        itemBitmapList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_turntable_item));
        itemBitmapList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_turntable_item));
        itemBitmapList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_turntable_item));
        itemBitmapList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_turntable_item));

        // Both lists are set before the startRotate call below, so the first spin already has its
        // labels and images.
        luckyPlateView.setItemTextStrList(itemTextList);
        luckyPlateView.setItemBitmapList(itemBitmapList);

        luckyPlateView.startRotate(3);
    }

    @Override
    public void initViews() {
        // Sole assignment of luckyPlateView; onCreate dereferences it right after super.onCreate,
        // so this must have run during the base class's setup or onCreate fails on null.
        luckyPlateView = (LuckyPlateView) findViewById(R.id.lucky_plate_view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_turntable;
    }
}
