/*
 * Shows one image full-screen on a transparent window from the "url" intent extra. A tap on the
 * image closes it, and a missing extra shows an error toast and closes at once.
 */
package com.my.app.ui.activity.photo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.github.chrisbanes.photoview.PhotoView;
import com.my.app.R;
import com.my.app.ui.base.BaseActivity;

import unnamed.ImageLoader;
import unnamed.ToastUtils;

/**
 * 全屏预览
 */
public class PhotoActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.〇8〇0;
    }

    @Override
    public void initViews() {
        photoView = findViewById(R.id.〇O8OO);
    }

    public PhotoView photoView;


    @Override
    public boolean isAdSuppressed() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The decor view is made transparent so the screen underneath stays visible around the
        // image.
        this.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            ImageLoader.loadPhoto(photoView, url);
        } else {
            ToastUtils.show("图片错误");
            // Closing here keeps the activity from staying open with an empty image view when no
            // URL was passed.
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations turns off the exit transition, so the preview disappears
        // without a slide or fade.
        overridePendingTransition(0, 0);
    }
}
