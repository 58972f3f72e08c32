package com.obnovio.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.obnovio.sdk.utils.AppManager;
import com.obnovio.sdk.utils.LogUtils;
import com.obnovio.sdk.utils.ToastUtil;

/**
 * Template activity: onCreate sets the static context, then calls setMyContentView, initHandler
 * and initData in that order. It never sets a content view itself.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * The activity created last, not necessarily the one on screen.
     */
    public static Context context;
    /**
     * Assigned by subclasses in initHandler; NetsUtils replies to it.
     */
    protected Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        AppManager.getAppManager().addActivity(this);
        setMyContentView();
        initHandler();
        initData();
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Starts cls; the caller finishes itself if it wants to.
     */
    public void intent(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void toast(String msg) {
        ToastUtil.show(this, msg);
    }

    public void log(String msg) {
        LogUtils.e(getClass().getSimpleName(), msg);
    }

    public abstract void setMyContentView();

    public abstract void initHandler();

    public abstract void initData();
}
