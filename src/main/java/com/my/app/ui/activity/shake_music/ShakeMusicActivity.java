/*
 * Turns accelerometer readings into tune playback. Each reading's total acceleration minus gravity
 * is compared with SHAKE_THRESHOLD, and a tune may play at most once per SHAKE_INTERVAL_MS, timed
 * from lastShakeTime. The listener is added in onResume and removed in onPause, and the sensor
 * manager it needs is fetched in initViews. Both back views close the screen.
 */
package com.my.app.ui.activity.shake_music;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.my.app.R;
import com.my.app.ui.base.BaseActivity;
import com.wxfggzs.sdk.statusbar.utils.StatusBarUtils;

import unnamed.ActivityClickListener;
import unnamed.SoundManager;

/**
 * 摇摇乐: each shake of the phone plays a tune. The accelerometer is watched only while the screen is
 * in front.
 */
public class ShakeMusicActivity extends BaseActivity implements View.OnClickListener, SensorEventListener {

    /**
     * Acceleration, in m/s², that counts as a shake once gravity is taken off.
     */
    public static final float SHAKE_THRESHOLD = 12f;
    /**
     * Shakes closer together than this are one shake.
     */
    public static final long SHAKE_INTERVAL_MS = 1000;

    public LinearLayout backLayout;
    public ImageView backImage;
    public SensorManager sensorManager;
    /**
     * Time of the last accepted shake in epoch milliseconds; starting at 0 lets the first strong
     * reading play at once.
     */
    public long lastShakeTime = 0;

    @Override
    public void initStatusBar() {
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shake_music;
    }

    @Override
    public void initViews() {
        backLayout = findViewById(R.id.ll_back);
        backImage = findViewById(R.id.iv_back);
        backLayout.setOnClickListener(new ActivityClickListener(this));
        backImage.setOnClickListener(new ActivityClickListener(this));
        // onResume and onPause both use this, so it must be set before the screen first resumes.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A device with no accelerometer gets no listener and the screen stays silent;
        // unregisterListener in onPause then has nothing to remove.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without this the listener would keep the sensor on, and tunes could play while the
        // screen is hidden.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // For example, a phone at rest reads about (0, 0, 9.81), which gives about 0. A reading of
        // (15, 10, 9.81) gives 20.5 - 9.81 = 10.7, below 12. A reading of (20, 10, 5) gives 22.9 -
        // 9.81 = 13.1, which counts as a shake.
        double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // Both tests must pass. A strong reading 500 ms after the last play is dropped and does
        // not move lastShakeTime, so the gap is always measured from the last tune that played.
        if (acceleration > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL_MS) {
            lastShakeTime = now;
            SoundManager.getInstance().play();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back || id == R.id.iv_back) {
            finish();
        }
    }
}
