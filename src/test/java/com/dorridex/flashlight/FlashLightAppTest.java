/*
 * Robolectric tests of the app as a whole: that the manifest's application lights the torch before
 * any activity exists, and that a loaded interstitial sent through DataCenter reaches
 * FlashlightActivity after a delay that depends on whether a camera is held. Both tests read
 * private state through ReflectionHelpers and run delayed work by advancing the main looper's
 * clock.
 */
package com.dorridex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.dorridex.flashlight.app.FlashLightApp;
import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashLightAppTest {

    /**
     * Runs every main-looper task that falls due within the next ms milliseconds, so delays can be
     * checked to the millisecond.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The start: the application from the manifest turns the torch on, then the launcher activity opens. */
    @Test
    public void startsWithTheTorchOnAndOpensTheLauncherActivity() throws Exception {
        FlashLightApp app = (FlashLightApp) RuntimeEnvironment.getApplication();
        // The camera is read from the manager's private field, so the check works before any
        // activity has been built.
        Camera camera = ReflectionHelpers.getField(FlashLightApp.mCameraManager, "mCamera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // The activity class comes from the manifest's launch intent rather than being named, so
        // the test also checks which activity the launcher opens.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        assertSame(FlashlightActivity.class, activity.getClass());
        // Opening the activity must leave the torch on.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
    }

    /** The interstitial is shown at once while a camera is held, five seconds later while none is, never once unregistered. */
    @Test
    public void loadedInterstitialReachesTheScreenThroughDataCenter() {
        ActivityController<FlashlightActivity> controller = Robolectric.buildActivity(FlashlightActivity.class).setup();
        FlashlightActivity activity = controller.get();
        // A second is enough for the stub's posted onAdLoaded to run; a camera is held, so the ad
        // is expected to be shown already.
        idle(1000);
        assertTrue(activity.isPausedByAd);
        // A pause clears isPausedByAd, so the next check starts from false.
        controller.pause().resume();

        // With no camera held, the next delivery is expected to take the delayed path.
        FlashLightApp.mCameraManager.releaseCamera();
        InterstitialAd ad = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mInterstitialAd");
        // Action 1 with the application's own interstitial as the object is the message the
        // activity treats as a loaded ad.
        DataCenter.notifyData(1, 0L, ad);
        idle(4999);
        assertFalse(activity.isPausedByAd);
        // Nothing at 4999 ms and the ad at 5000 ms pin the delay to exactly five seconds.
        idle(1);
        assertTrue(activity.isPausedByAd);
        controller.pause();

        DataCenter.unregisterObserver(activity);
        // Once unregistered, the activity gets nothing, so even a full five seconds later no ad
        // has been shown.
        DataCenter.notifyData(1, 0L, ad);
        idle(5000);
        assertFalse(activity.isPausedByAd);
    }
}
