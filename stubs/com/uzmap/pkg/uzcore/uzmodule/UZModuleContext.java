// 宿主引擎 SDK 的替身（stand-in）：读取脚本传入的参数，并保存模块的回答供调用方读取。
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

/**
 * Stores the latest success or error answer for the caller to read, ignoring `delete` (and
 * `error`'s `ret`), whereas the engine delivers answers to the script's callback.
 */
public class UZModuleContext {

    private final JSONObject mParams;
    /** 模块最后一次 success 的回答 */
    public JSONObject mSuccess;
    /** 模块最后一次 error 的回答 */
    public JSONObject mError;

    public UZModuleContext(JSONObject params) {
        mParams = params;
    }

    public String optString(String name) {
        return mParams.optString(name);
    }

    public String optString(String name, String fallback) {
        return mParams.optString(name, fallback);
    }

    public int optInt(String name, int fallback) {
        return mParams.optInt(name, fallback);
    }

    public void success(JSONObject ret, boolean delete) {
        mSuccess = ret;
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        mError = err;
    }
}
