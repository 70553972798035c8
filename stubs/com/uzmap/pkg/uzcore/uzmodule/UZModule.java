// 宿主引擎 SDK 的替身（stand-in）：只有模块调用的成员，界面交给网页所在的 Activity 打开。
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
    }

    public Activity getContext() {
        return (Activity) mWebView.getContext();
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        getContext().startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    protected void onClean() {
    }
}
