/*
 * Test screen that animates three images when the first is tapped, using their on-screen
 * positions. The click posts a Runnable to imageOne, so positions are read from that view's
 * message queue rather than inside the click handler. The three positions are logged, then each
 * image goes to AnimHolder.translate with offsets derived from the gap between imageOne and
 * imageTwo.
 */
package com.my.app.ui.activity.test;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.my.app.R;
import com.my.app.ui.anim.AnimHolder;
import com.my.app.ui.base.BaseActivity;

public class TestAnimActivity extends BaseActivity {


    public static final String TAG = "TestAnimActivity";

    public ImageView imageOne;
    public ImageView imageTwo;
    public ImageView imageThree;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageOne = (ImageView) this.findViewById(R.id.iv_anim_one);
        imageTwo = (ImageView) this.findViewById(R.id.iv_anim_two);
        imageThree = (ImageView) this.findViewById(R.id.iv_anim_three);

        imageOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageOne.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "run: 1 x: "+imageOne.getX()+" y: "+imageOne.getY());
                        Log.e(TAG, "run: 2 x: "+imageTwo.getX()+" y: "+imageTwo.getY());
                        Log.e(TAG, "run: 3 x: "+imageThree.getX()+" y: "+imageThree.getY());

                        // yDistance is half the vertical gap. Example: imageOne at x 300, y 0 and
                        // imageTwo at x 100, y 200 give yDistance 100 and xDistance 200. imageOne
                        // is passed 100 as its last value, imageTwo 200 and -100, and imageThree
                        // -200 and -100.
                        float yDistance = (imageTwo.getY() - imageOne.getY()) / 2;
                        float xDistance = imageOne.getX() - imageTwo.getX();
                        AnimHolder.translate(imageOne, 0, 0, 0, yDistance);
                        AnimHolder.translate(imageTwo, 0, xDistance, 0, -yDistance);
                        AnimHolder.translate(imageThree, 0, -xDistance, 0, -yDistance);
                    }
                });
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_test_anim;
    }
}
