package com.my.app.ui.activity.signin;

/**
 * The name every "签到" entry opens. The seven-day sign-in screen itself is SigninActivity.
 */
public class SigninActivityNew extends SigninActivity {
}
