/*
 * Relays the activity's lifecycle, new-intent, configuration, back-press and activity-result
 * callbacks to the DHSDKHelper singleton, each after the superclass version has run. The
 * permission result skips the superclass and goes only to the helper. onCreate also builds the
 * DHSDKBridge that links script events to the SDK and starts crash reporting. onSaveInstanceState
 * only defers to the superclass.
 */
package com.cocos.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dh.DHSDKHelper;
import com.dh.logsdk.log.Log;
import com.tencent.bugly.crashreport.CrashReport;

public class DHAppActivity extends AppActivity {

    // For Dh SDK
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper receives every activity result, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
        DHSDKHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DHSDKHelper.getInstance().onBackPressed(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHSDKHelper.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DHSDKHelper.getInstance().onCreate(this);
        // The bridge is not stored in a field. It stays reachable because its constructor hands it
        // to the SDK as the init callback and to the script listeners it registers.
        new DHSDKBridge(this);

        // 初始化bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DHSDKHelper.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DHSDKHelper.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DHSDKHelper.getInstance().onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("onRequestPermissionsResult");
        DHSDKHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DHSDKHelper.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DHSDKHelper.getInstance().onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is written to the bundle, and the helper is not told that state is being saved.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DHSDKHelper.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DHSDKHelper.getInstance().onStop(this);
    }
}
