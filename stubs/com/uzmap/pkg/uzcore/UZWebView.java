// 宿主引擎 SDK 的替身（stand-in）：真实的 UZWebView 由宿主应用提供，这里只是承载模块的 WebView。
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

public class UZWebView extends WebView {

    public UZWebView(Context context) {
        super(context);
    }
}
