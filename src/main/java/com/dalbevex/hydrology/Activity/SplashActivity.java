/*
 * Entry screen for launches from outside the tab shell, such as a tapped push notification. It
 * opens MainActivity with "from" set to "SplashActivity" and hands on the "startmodule" extra it
 * was given (none from a notification, so MainActivity opens its default tab), then finishes so
 * that back leaves MainActivity rather than returning here.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.galbenia.Base.BaseActivity;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from", "SplashActivity");
        intent.putExtra("startmodule", getIntent().getStringExtra("startmodule"));
        startActivity(intent);
        finish();
    }
}
