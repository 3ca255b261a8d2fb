package com.fenbevo.admobfloor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.garmeria.loading.MainActivity;

import org.apache.cordova.ExposedJsApi;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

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
        // The gap_init prompt makes the bridge answer with its secret, which every later exec and
        // retrieveJsMessages call must pass.
        webView.getWebChromeClient().onJsPrompt(webView, "https://localhost/index.html", "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
    }

    /** Calls an action and returns what it answers at once. */
    private String exec(String action, String args) throws Exception {
        // The action doubles as callback id, so each answer ends in the action's name and a typed
        // value: n for number, s for string.
        return bridge.exec(secret, "AdMobFloor", action, action, args);
    }

    /** Runs the main looper, where the ads answer, and returns what the plug-in answered since. */
    private String later() throws Exception {
        // The stub ads post their load and close callbacks to this looper, so nothing answers
        // until it idles.
        shadowOf(Looper.getMainLooper()).idle();
        return bridge.retrieveJsMessages(secret, false);
    }

    private long logs(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(text)).count();
    }

    @Test
    public void appStartsAndPluginAnswersIsAdReady() throws Exception {
        assertTrue(exec("isAdReady", "[]").endsWith("S01 isAdReady n0"));
    }

    @Test
    public void createdAdsLoadAndShowTheFirstLoadedOnce() throws Exception {
        assertTrue(exec("createAds", "[\"\",\"unit-b\",\"unit-c\"]").endsWith("S01 createAds sOK"));
        later();
        assertTrue(exec("isAdReady", "[]").endsWith("n1"));

        // Null means no answer yet; showAd answers when its ad closes.
        assertNull(exec("showAd", "[]"));
        // The ad at index 0 failed to load, so the first one shown is at index 1.
        assertEquals(1, logs("AdMobFloor", "show ad index = 1"));
        // A call less than 1000 ms later, while the ad is shown, shows nothing and is answered at
        // once; the first call is still answered when its ad closes.
        assertTrue(bridge.exec(secret, "AdMobFloor", "showAd", "second", "[]").endsWith("S01 second sOK"));
        assertEquals(1, logs("AdMobFloor", "show ad index"));
        assertTrue(later().endsWith("S01 showAd sOK"));
        // showAd asked again for the ad that failed.
        assertEquals(2, logs("AdmobFloorInterstitial", "onAdFailedToLoad: Invalid request"));
        // The closed ad is replaced by a new one.
        assertEquals(2, logs("AdmobFloorInterstitial", "onAdLoaded: unit-b"));
    }

    @Test
    public void showAdWithNoLoadedAdFails() throws Exception {
        assertTrue(exec("showAd", "[]").endsWith("F09 showAd sAdMobFloor no ad to show"));
    }

    @Test
    public void reloadFailedAsksAgainOnlyForFailedAds() throws Exception {
        exec("createAds", "[\"unit-a\"]");
        later();
        exec("createAds", "[\"\"]");
        later();
        assertTrue(exec("isAdReady", "[]").endsWith("n1"));
        assertEquals(1, logs("AdmobFloorInterstitial", "onAdFailedToLoad: Invalid request"));

        assertTrue(exec("reloadFailed", "[]").endsWith("S01 reloadFailed sOK"));
        later();
        assertEquals(2, logs("AdmobFloorInterstitial", "onAdFailedToLoad: Invalid request"));
        // unit-a loaded once in all, so reloadFailed left the loaded ad alone.
        assertEquals(1, logs("AdmobFloorInterstitial", "onAdLoaded: unit-a"));
    }

    @Test
    public void unknownActionAnswersNothing() throws Exception {
        assertNull(exec("nothing", "[]"));
        // An unknown action queues nothing, so retrieving returns null as well.
        assertNull(later());
    }
}
