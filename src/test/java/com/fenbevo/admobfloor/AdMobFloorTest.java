package com.fenbevo.admobfloor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.garmeria.loading.MainActivity;

import org.apache.cordova.ExposedJsApi;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app and calls the plug-in as the page does, through Cordova's bridge. */
@RunWith(RobolectricTestRunner.class)
public class AdMobFloorTest {
    private ExposedJsApi bridge;
    private int secret;

    @Before
    public void startApp() {
        WebView webView = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(100);
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        JsPromptResult result = new JsPromptResult(r -> {});
        webView.getWebChromeClient().onJsPrompt(webView, "https://localhost/index.html", "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
    }

    /** Calls an action and returns what it answers at once. */
    private String exec(String action, String args) throws Exception {
        return bridge.exec(secret, "AdMobFloor", action, action, args);
    }

    @Test
    public void appStartsAndPluginAnswersIsAdReady() throws Exception {
        assertTrue(exec("isAdReady", "[]").endsWith("S01 isAdReady n0"));
    }
}
