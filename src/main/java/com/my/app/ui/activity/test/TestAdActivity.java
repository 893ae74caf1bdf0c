/*
 * Test screen that sets its own layout, runs the application's SDK setup, and wires one button
 * that reports a "register" event and shows a matching toast. It extends AppCompatActivity
 * directly, so nothing BaseActivity does applies here.
 */
package com.my.app.ui.activity.test;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.my.app.MainApplication;
import com.my.app.R;

import unnamed.EventReporter;
import unnamed.ToastUtils;

public class TestAdActivity extends AppCompatActivity {

    public Button registerButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_test_ad);

        // Runs on every onCreate, including recreation after a configuration change, and before
        // the button is wired.
        MainApplication.getInstance().initSdk();

        registerButton = (Button) this.findViewById(R.id.btn_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.reportEvent("register");
                ToastUtils.show("register");
            }
        });
    }
}
