/*
 * Base for the app's screens. onCreate loads the shared AppConfig, adds the activity to
 * ScreenManager, creates a ProgressDialog, and only then calls the initView hook that subclasses
 * override to build their views. onDestroy removes the activity again, so the manager's list holds
 * only screens that have been created and not yet destroyed.
 */
package com.telvolio.webapp.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.manage.ScreenManager;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected AppConfig mAppConfig;
    protected ProgressDialog loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppConfig = AppConfig.getInstance(this);
        ScreenManager.getScreenManager().pushActivity(this);
        loadingView = new ProgressDialog(this);
        // Runs last, so an override can already use mAppConfig and loadingView; setContentView is
        // left to the override.
        initView();
    }

    public void initView() {
    }

    @Override
    public void onClick(View view) {
    }

    protected void setTranslucentStatus(boolean on) {
        // The mask is always the translucent-status flag, so false writes 0 under that mask and
        // clears it, while true sets it.
        getWindow().setFlags(on ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS : 0, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenManager.getScreenManager().popActivity(this);
    }
}
