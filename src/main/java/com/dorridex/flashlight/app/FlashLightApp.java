/*
 * Sets up app-wide state when the process starts: it enables crash reporting, logs an app-open
 * event, creates a shared CameraManager and turns the flash on, then loads an interstitial ad
 * unless a device check has disabled ads. When the ad finishes loading, the listener passes it to
 * DataCenter under id 1. It does so at once if FlashlightActivity is the top activity, and
 * otherwise after one second. The static isAdEnable and mCameraManager fields are public, so other
 * code can read them.
 */
package com.dorridex.flashlight.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.dorridex.flashlight.Analytics;
import com.dorridex.flashlight.CameraManager;
import com.dorridex.flashlight.DataCenter;
import com.dorridex.flashlight.FlashlightActivity;
import com.dorridex.flashlight.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class FlashLightApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());
		Analytics.getInstance(getApplicationContext()).sendEvent("InApp",
				"Openapp");
		// The camera manager gets placeholder views built from the application context. It is kept
		// in a static field so other code can reach it through the class.
		mCameraManager = new CameraManager(this, new SurfaceView(this),
				new View(this));
		mCameraManager.flashOn();

		// Ads are disabled on certain API 22 devices
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP_MR1
				&& (android.os.Build.BRAND.toLowerCase().equals("xiaomi")
						|| android.os.Build.DEVICE.toLowerCase().equals(
								"a0001") || android.os.Build.DEVICE
						.toLowerCase().equals("mako"))) {
			// The ad object is still created and its listener attached below; only the loadAd call
			// is skipped, so onAdLoaded never fires here.
			isAdEnable = false;
		}

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("86D5AFA5633A5555287450196FA9EC09")
				.addTestDevice("E5DEBD6EF1F615CFEB0D84D2745D4A4C")
				.addTestDevice("48C6D5DE524A438038F8567AFCECB9CB")
				.addTestDevice("72585D5F90414815DF5173D4A355DF17")
				.addTestDevice("C5E97FC52B89D7E5534B0188EBC062D5").build();
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial_unit_id));
		if (isAdEnable) {
			mInterstitialAd.loadAd(adRequest);
		}

		mInterstitialAd.setAdListener(mInterstitialListener);
	}

	private InterstitialAd mInterstitialAd;

	private AdListener mInterstitialListener = new AdListener() {

		@Override
		public void onAdClosed() {
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			// If FlashlightActivity is not on top, the delayed post further down hands over the ad
			// once without checking again whether the activity is in front.
			if (isForeground(getApplicationContext(),
					FlashlightActivity.class.getName())) {
				DataCenter.notifyData(1, 0L, mInterstitialAd);
			} else {
				// Not in front yet: notify after a short delay
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						DataCenter.notifyData(1, 0L, mInterstitialAd);
					}
				}, 1000);

			}
		}

		@Override
		public void onAdLeftApplication() {
		}

		@Override
		public void onAdOpened() {
			Log.d("Ads", "onAdOpened");
		}

	};

	private boolean isForeground(Context context, String className) {
		boolean isForeground = false;
		// A null context or an empty class name returns false before any system service is
		// queried.
		if (null == context || TextUtils.isEmpty(className)) {
			return isForeground;
		}

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for one task returns at most the frontmost task, whose top activity is compared
		// by full class name.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && tasks.size() > 0) {
			ComponentName cpn = tasks.get(0).topActivity;
			if (className.equals(cpn.getClassName())) {
				isForeground = true;
			}
		}
		return isForeground;
	}

	public static boolean isAdEnable = true;

	public static CameraManager mCameraManager = null;

	public static boolean isSupportFlashlight(Context context) {
		boolean isSupport = false;
		final PackageManager packageManager = context.getPackageManager();
		final FeatureInfo[] featuresList = packageManager
				.getSystemAvailableFeatures();
		// Stops at the first feature named FEATURE_CAMERA_FLASH; if none is listed, the method
		// returns false.
		for (FeatureInfo f : featuresList) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
				isSupport = true;
				break;
			}
		}
		return isSupport;
	}
}
