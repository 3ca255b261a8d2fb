/*
 * Wraps one ad unit, holding at most one InterstitialAd, created lazily, and treating a null ad as
 * the signal that a new request is needed. loadIfNeeded builds and loads an ad only when none
 * exists. A failed load discards it so the next loadIfNeeded retries, and closing a shown ad
 * immediately requests a replacement. Every event from the ad passes through an inner listener
 * that logs and forwards it to the listener given by the owner, which in AdMobFloor only reacts to
 * closes.
 */
package com.fenbevo.admobfloor;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdMobFloorInterstitial {
    private final String TAG = "AdmobFloorInterstitial";

    private Activity mActivity;
    private InterstitialAd mInterstitialAd;
    private String mUnitId;
    /**
     * Only when set does reloadAd register test devices.
     */
    private boolean mIsTest = false;
    private AdListener mListener;

    public AdMobFloorInterstitial(String unitId, Activity activity, AdListener listener) {
        this.mUnitId = unitId;
        this.mActivity = activity;
        this.mListener = listener;
    }

    /**
     * Attached to each new InterstitialAd; on close it forwards to mListener first, so the owner's
     * callback runs before the replacement request starts.
     */
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            mListener.onAdClosed();
            reloadAd();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            String errorMsg = getErrorReason(errorCode);
            Log.e(TAG, "onAdFailedToLoad: " + mUnitId);
            Log.e(TAG, "onAdFailedToLoad: " + errorMsg);
            // Clearing the ad here is what lets a later loadIfNeeded, from showAd or reloadFailed,
            // request again.
            destroyAd();
            mListener.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdOpened() {
            mListener.onAdOpened();
        }

        @Override
        public void onAdLoaded() {
            mListener.onAdLoaded();
            Log.e(TAG, "onAdLoaded: " + mUnitId);
        }
    };

    private void destroyAd() {
        if (mInterstitialAd != null) {
            // Detaching the listener stops a discarded ad from delivering events to this wrapper
            // after it has been replaced.
            mInterstitialAd.setAdListener(null);
            mInterstitialAd = null;
        }
    }

    private void reloadAd() {
        // Dropping the previous ad first means a closed or failed ad is never reused.
        destroyAd();
        try {
            AdRequest.Builder builder = new AdRequest.Builder();
            if (mIsTest) {
                String ANDROID_ID = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
                String deviceId = md5(ANDROID_ID).toUpperCase();
                builder = builder.addTestDevice(deviceId).addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            }

            mInterstitialAd = new InterstitialAd(mActivity);
            mInterstitialAd.setAdUnitId(mUnitId);
            mInterstitialAd.setAdListener(mAdListener);
            mInterstitialAd.loadAd(builder.build());
        } catch (Exception e) {
            destroyAd();
            e.printStackTrace();
        }
    }

    boolean isAdReady() {
        // False both before any request and while a request is still in flight.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            return true;
        }
        return false;
    }

    void loadIfNeeded() {
        if (mInterstitialAd == null) {
            reloadAd();
        }
    }

    public void showAd() {
        if (mInterstitialAd != null) {
            try {
                mInterstitialAd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private String md5(String input) {
        String result = "";

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte into 0 to 255, so byte -1 becomes "ff"
                // rather than "ffffffff"; 0x0a gives "a", which is padded below to "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                h = "0" + h;
                hexString.append(h);
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        // On success this is a 32-character lowercase hex digest; the caller uppercases it.
        return result;
    }

    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        // Codes outside the four listed give an empty string, so the second log line is then
        // blank.
        return errorReason;
    }

}
