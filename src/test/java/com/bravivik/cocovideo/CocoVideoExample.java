/*
 * Test harness and runnable example that plays the host side of the module. host builds a
 * Robolectric activity, a UZWebView on it and the module. call runs jsmethod_<method> by
 * reflection and returns its context. open builds whichever screen was started and creates its
 * preview surface. press, letSecondsPass and answer then act as the user and the host. run chains
 * these steps from the -Dmethod and -Dparams system properties and prints the answer.
 */
package com.bravivik.cocovideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bravivik.util.CameraActivity_CocoVideo;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

import java.time.Duration;

/**
 * 启动示例：只做宿主的那部分。建一个 Activity、其上的 UZWebView 和模块，以 -Dparams 调用 jsmethod_&lt;-Dmethod&gt;，
 * 像人一样使用打开的拍摄界面，把结果交给模块的 onActivityResult，打印模块的回答。
 * mvn -q test -Dtest=CocoVideoExample -Dmethod=openCamera -Dparams='{"mode":"image","img_num":"2"}'
 */
@RunWith(RobolectricTestRunner.class)
public class CocoVideoExample {

    Activity mHost;
    CocoVideoActivity mModule;

    /** 宿主：Activity、其上的网页和模块 */
    void host() {
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
        mModule = new CocoVideoActivity(new UZWebView(mHost));
    }

    UZModuleContext call(String method, String params) throws Exception {
        UZModuleContext context = new UZModuleContext(new JSONObject(params));
        // getMethod finds public methods only. An unknown name throws NoSuchMethodException, and
        // an exception inside the jsmethod arrives wrapped in InvocationTargetException.
        CocoVideoActivity.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(mModule, context);
        return context;
    }

    /** 打开模块启动的界面，并让预览的 Surface 建好 */
    Activity open(IntentForResult started) throws Exception {
        // The screen is built with the started intent, so its extras reach it; setup runs create,
        // start and resume.
        Activity screen = Robolectric.buildActivity(
                Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class),
                started.intent).setup().get();
        // The two screens use different ids for their preview view, so the id is chosen by screen
        // class.
        int surface = screen instanceof CameraActivity_CocoVideo ? R.id.surfaceView : R.id.surfaceview;
        FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(surface)).getFakeSurfaceHolder();
        // Calls surfaceCreated on every callback the screen registered in onCreate, which makes it
        // open its camera.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return screen;
    }

    static void press(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** 一秒一秒地过去，好让每秒的计时按时运行 */
    static void letSecondsPass(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // Moves the main looper clock one second per step, matching the one-second period of
            // the recording tick, so n steps run n ticks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** 宿主把界面的结果交给模块 */
    void answer(IntentForResult started, Activity screen) {
        // Passes the result code and intent the screen recorded. For a screen that never set one,
        // this is RESULT_CANCELED with a null intent.
        mModule.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void run() throws Exception {
        host();
        // With no properties it runs config with {} and starts no screen.
        UZModuleContext context = call(System.getProperty("method", "config"), System.getProperty("params", "{}"));
        IntentForResult started = shadowOf(mHost).getNextStartedActivityForResult();
        if (null != started) {
            Activity screen = open(started);
            if (screen instanceof CameraActivity_CocoVideo) {
                // Keeps pressing the shutter until the screen has taken img_num shots and is
                // finishing.
                while (!screen.isFinishing()) {
                    press(screen, R.id.btn_shutter);
                }
            } else {
                press(screen, R.id.btn_shutter1);
                // Waits exactly min_time seconds, so the second press is accepted rather than
                // answered with a toast.
                letSecondsPass(CocoVideoActivity.min_time);
                press(screen, R.id.btn_shutter1);
            }
            answer(started, screen);
        }
        // Prints the error answer if there is one, otherwise the success answer, which is null
        // when the module gave neither.
        System.out.println(null != context.mError ? context.mError : context.mSuccess);
    }
}
