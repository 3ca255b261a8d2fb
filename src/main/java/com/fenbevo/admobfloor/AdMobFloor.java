/*
 * Cordova plugin that keeps a list of interstitial ad slots, one per ad unit id passed to
 * createAds, and answers JavaScript calls to load, query and show them. Every action that touches
 * the list posts its work to the activity's UI thread, so the list and the show state are only
 * read and changed on that thread. showAd picks the first ready slot in creation order and stores
 * its callback. A shared listener handed to every slot resolves that callback when the shown ad
 * closes.
 */
package com.fenbevo.admobfloor;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AdMobFloor extends CordovaPlugin {
    private final String TAG = "AdMobFloor";

    private List<AdMobFloorInterstitial> mInterstitials = new ArrayList<AdMobFloorInterstitial>();
    /**
     * Time of the last show attempt that passed the throttle; it starts at 0, so the first call
     * always passes.
     */
    private long mLastShowAdTime;
    /**
     * Callback of the ad currently on screen; a newer show replaces it, so only the latest caller
     * is answered on close.
     */
    private CallbackContext mLastShowCallback;

    /**
     * Passed into every slot, which forwards its events here; only the close event acts, resolving
     * the pending show once and clearing it so a later close cannot resolve it again.
     */
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            if (mLastShowCallback != null) {
                mLastShowCallback.success();
                mLastShowCallback = null;
            }
        }
    };

    public AdMobFloor() {}

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "ACTION = " + action);
        if (action.equals("createAds")) {
            createAds(args);
            // Success is sent before the posted creation work runs, so it does not mean the ads
            // have loaded.
            callbackContext.success();
        } else if (action.equals("isAdReady")) {
            // The result is sent asynchronously from the UI thread.
            checkIsAdReady(callbackContext);
        } else if (action.equals("showAd")) {
            showAds(callbackContext);
        } else if (action.equals("reloadFailed")) {
            reloadAllFailedAds();
            callbackContext.success();
        }
        // Unknown actions are still reported as handled, and their callback is never answered.
        return true;
    }

    private void reloadAllFailedAds() {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mInterstitials.size(); i++) {
                    mInterstitials.get(i).loadIfNeeded();
                }
            }
        });
    }

    private void createAds(final JSONArray args) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each call appends, so calling createAds twice with the same id yields two
                    // slots; the order here is the priority order used by showAds.
                    for (int i = 0; i < args.length(); i++) {
                        AdMobFloorInterstitial ad = new AdMobFloorInterstitial(args.getString(i), cordova.getActivity(), mAdListener);
                        mInterstitials.add(ad);
                        ad.loadIfNeeded();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showAds(final CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Throttle: with the last attempt at 4500 ms and a call at 5000 ms, the gap of 500
                // is under 1000, so the else branch reports success without showing anything.
                if (System.currentTimeMillis() - mLastShowAdTime >= 1000) {
                    mLastShowAdTime = System.currentTimeMillis();

                    // Slots whose earlier load failed, or that were never loaded, get a fresh
                    // request here, though those requests are not expected to be ready in this
                    // same pass.
                    for (int i = 0; i < mInterstitials.size(); i++) {
                        mInterstitials.get(i).loadIfNeeded();
                    }

                    for (int i = 0; i < mInterstitials.size(); i++) {
                        if (mInterstitials.get(i).isAdReady()) {
                            mLastShowCallback = callbackContext;
                            mInterstitials.get(i).showAd();
                            Log.d(TAG, "show ad index = " + i);
                            return;
                        }
                    }
                    // Reached when no slot has a loaded ad; no callback is stored, so the shared
                    // listener has nothing to resolve.
                    callbackContext.error("AdMobFloor no ad to show");
                } else {
                    Log.d(TAG, "too near show ad");
                    callbackContext.success();
                }
            }
        });
    }

    private void checkIsAdReady(final CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isReady = false;
                for (int i = 0; i < mInterstitials.size(); i++) {
                    if (mInterstitials.get(i).isAdReady()) {
                        isReady = true;
                        break;
                    }
                }
                // Replies 1 if at least one slot has a loaded ad, else 0.
                callbackContext.success(isReady ? 1 : 0);
            }
        });
    }

}
