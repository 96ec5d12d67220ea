/*
 * Robolectric tests of FlashlightActivity, driven the way a user would drive it: a vertical slide
 * of the WiperSwitch toggles the torch, and a horizontal drag across the window picks a blink
 * mode. Each test first calls launch, then reads the camera held by FlashLightApp.mCameraManager
 * and private activity fields through ReflectionHelpers. Tests advance the main looper with idle
 * to time the blink intervals to the millisecond. The torch counts as on only when a camera is
 * held and its flash mode is torch.
 */
package com.dorridex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.AudioPlaybackConfiguration;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.dorridex.flashlight.app.FlashLightApp;
import com.google.android.gms.ads.AdView;

import java.security.Permission;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashlightActivityTest {
    /**
     * Rebuilt by launch in each test: the controller drives the lifecycle, and the activity is
     * what gets inspected.
     */
    private ActivityController<FlashlightActivity> controller;
    private FlashlightActivity activity;

    private void launch() {
        controller = Robolectric.buildActivity(FlashlightActivity.class).setup();
        activity = controller.get();
    }

    private static Camera camera() {
        return ReflectionHelpers.getField(FlashLightApp.mCameraManager, "mCamera");
    }

    private static boolean torchOn() {
        Camera camera = camera();
        // A null camera counts as off, so the check works after a release and on phones that light
        // the screen instead.
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean touch(View view, int action, float x, float y) {
        // The event is stamped at time 0 with no meta state; the return value says whether the
        // view took it.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Slides the switch (200 px high, its slider 60) from one height to another. */
    private void slide(float fromY, float toY) {
        WiperSwitch wiperSwitch = (WiperSwitch) activity.findViewById(R.id.WiperSwitch);
        touch(wiperSwitch, MotionEvent.ACTION_DOWN, 50, fromY);
        touch(wiperSwitch, MotionEvent.ACTION_MOVE, 50, toY);
        touch(wiperSwitch, MotionEvent.ACTION_UP, 50, toY);
    }

    /** Drags across the screen's top left corner, beside the switch, by dx pixels. */
    private void drag(float dx) {
        View window = activity.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, 10, 10);
        touch(window, MotionEvent.ACTION_MOVE, 10 + dx, 10);
        touch(window, MotionEvent.ACTION_UP, 10 + dx, 10);
    }

    /** The torch stays on for each interval, then off for as long. */
    private static void assertBlinks(int... intervals) {
        // Each interval is checked at both edges. For 500 the torch is on at 0 and 499 ms, off at
        // 500 and 999 ms, and on again at 1000 ms when the next pass starts.
        for (int ms : intervals) {
            assertTrue(torchOn());
            idle(ms - 1);
            assertTrue(torchOn());
            idle(1);
            assertFalse(torchOn());
            idle(ms - 1);
            assertFalse(torchOn());
            idle(1);
        }
    }

    @Test
    public void mainScreenOpensWithItsViewsAndSounds() {
        launch();
        assertTrue(((WiperSwitch) activity.findViewById(R.id.WiperSwitch)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.screen_flash).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.light_img).getVisibility());
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.surface_view);
        // The preview is attached to the surface view's holder as soon as the activity launches.
        assertSame(surface.getHolder(), shadowOf(camera()).getPreviewDisplay());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        int soundOn = ReflectionHelpers.getField(activity, "mSoundOnId");
        int soundOff = ReflectionHelpers.getField(activity, "mSoundOffId");
        // Both sounds are loaded into the pool under distinct positive ids.
        assertTrue(soundOn > 0 && soundOff > 0 && soundOn != soundOff);
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        // The screen is kept on and its brightness forced to full.
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, window.screenBrightness, 0f);
    }

    /** The switch is drawn with the real graphics, so that the background shown can be read. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void slidingTheSwitchTurnsTheTorchOffAndOn() {
        launch();
        WiperSwitch wiperSwitch = (WiperSwitch) activity.findViewById(R.id.WiperSwitch);
        View glow = activity.findViewById(R.id.light_img);
        // The pool and the vibrator are shadowed, so the sounds played and the buzz can be read
        // back.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "mSoundPool"));
        ShadowVibrator vibrator = shadowOf(activity.mVibrator);
        // A down at x 150, past the 100 px width the switch is drawn at, is expected to be
        // refused.
        assertFalse(touch(wiperSwitch, MotionEvent.ACTION_DOWN, 150, 20));

        // A slide from top to bottom turns the switch off, with a 15 ms buzz and only the off
        // sound.
        slide(20, 180);
        assertFalse(wiperSwitch.isChecked());
        assertFalse(torchOn());
        assertEquals(View.GONE, glow.getVisibility());
        assertTrue(vibrator.isVibrating());
        assertEquals(15, vibrator.getMilliseconds());
        assertTrue(sounds.wasResourcePlayed(R.raw.light_switch_off));
        assertFalse(sounds.wasResourcePlayed(R.raw.light_switch_on));
        // Waiting 15 ms lets the buzz end, and clearing the pool leaves each step to check only
        // its own sounds.
        idle(15);
        sounds.clearPlayed();

        slide(180, 20);
        assertTrue(torchOn());
        assertEquals(View.VISIBLE, glow.getVisibility());
        // Pixel (5, 195) of the drawn switch must match the on_btn drawable, which shows that the
        // background changed; this needs NATIVE graphics mode.
        Bitmap drawn = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        wiperSwitch.draw(new Canvas(drawn));
        Bitmap onBackground = BitmapFactory.decodeResource(activity.getResources(), R.drawable.on_btn);
        assertEquals(onBackground.getPixel(5, 195), drawn.getPixel(5, 195));
        assertTrue(vibrator.isVibrating());
        assertTrue(sounds.wasResourcePlayed(R.raw.light_switch_on));
        assertFalse(sounds.wasResourcePlayed(R.raw.light_switch_off));
        idle(15);
        sounds.clearPlayed();

        // A slide from 20 to only 60 is expected to leave the switch on, with no buzz and no
        // sound.
        slide(20, 60);
        assertTrue(wiperSwitch.isChecked());
        assertFalse(vibrator.isVibrating());
        assertFalse(sounds.wasResourcePlayed(R.raw.light_switch_on));
    }

    /** With the switch off only the flags change; with it on the new rhythm starts at once. */
    @Test
    public void horizontalDragPicksTheMode() {
        launch();
        slide(20, 180);
        // Half the maximum offset picks mode 5 at 330 ms; with the switch off no blinking starts,
        // so the torch stays dark through a second.
        drag(activity.maxPxOffset / 2f);
        assertEquals(5, (int) activity.modeint);
        assertEquals(330, (int) activity.milliseconds);
        idle(1000);
        assertFalse(torchOn());

        slide(180, 20);
        // The full offset picks mode 10, SOS, whose first flash starts at once and lasts 500 ms.
        drag(activity.maxPxOffset);
        assertEquals(10, (int) activity.modeint);
        assertTrue(activity.isSosMode);
        assertBlinks(500);
    }

    @Test
    public void blinkModeTogglesTheTorchUntilSwitchedOff() {
        launch();
        // An eighth of the offset picks mode 1, which blinks at 1000 ms.
        drag(activity.maxPxOffset / 8f);
        assertEquals(1, (int) activity.modeint);
        assertBlinks(1000, 1000);
        slide(20, 180);
        // Three dark seconds after switching off show that the blink timer stopped.
        idle(3000);
        assertFalse(torchOn());
    }

    /** Three short, three long, three short, then again. */
    @Test
    public void sosRepeatsItsSequence() {
        launch();
        drag(activity.maxPxOffset);
        // Eleven intervals: the nine of the pattern, then the first two of its repeat.
        assertBlinks(500, 500, 500, 1000, 1000, 1000, 500, 500, 500, 500, 500);
    }

    /** The app starts on a phone whose features list no camera flash. */
    @Test
    public void withoutACameraFlashTheScreenLights() {
        FlashLightApp app = (FlashLightApp) RuntimeEnvironment.getApplication();
        // A feature list holding only FEATURE_CAMERA is non-null, so ShadowFlashPhone returns it
        // without the flash; onCreate runs again so the app reads the new features before the
        // activity launches.
        FeatureInfo cameraOnly = new FeatureInfo();
        cameraOnly.name = PackageManager.FEATURE_CAMERA;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(cameraOnly);
        app.onCreate();
        launch();
        View screenFlash = activity.findViewById(R.id.screen_flash);

        // The screen_flash view does the torch's job here: gone when off, visible when on, and no
        // camera is ever opened.
        slide(20, 180);
        assertEquals(View.GONE, screenFlash.getVisibility());
        slide(180, 20);
        assertEquals(View.VISIBLE, screenFlash.getVisibility());
        assertNull(camera());
    }

    @Test
    public void pauseFreesTheCameraUnlessAnInterstitialWasShown() {
        launch();
        Camera first = camera();
        // A plain pause turns the flash off, releases the camera and clears the field.
        controller.pause();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, first.getParameters().getFlashMode());
        assertTrue(shadowOf(first).isReleased());
        assertNull(camera());

        // After resume a camera is held again and the start-up interstitial is shown; the pause
        // caused by that ad keeps the camera and clears isPausedByAd.
        controller.resume();
        assertNotNull(camera());
        idle(1000);
        assertTrue(activity.isPausedByAd);
        controller.pause();
        assertFalse(shadowOf(camera()).isReleased());
        assertFalse(activity.isPausedByAd);

        controller.resume().pause();
        // An ad delivered while paused, with no camera held, takes the five-second path; the
        // resume and pause after it are still expected to leave no camera held.
        DataCenter.notifyData(1, 0L, ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mInterstitialAd"));
        idle(5000);
        controller.resume().pause();
        assertNull(camera());
    }

    @Test
    public void previewSurfaceRestartsThePreviewAndItsLossFreesTheCamera() {
        launch();
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        Camera camera = camera();
        // The preview is stopped first, so isPreviewing can only be true if surfaceCreated started
        // it again.
        camera.stopPreview();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(shadowOf(camera).isPreviewing());

        // Losing the surface releases the camera, and the manager then reports that it can't be
        // read.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(FlashLightApp.mCameraManager.IsCameraCanRead());
    }

    /** System.exit is caught here so that the test run goes on. */
    @Test
    public void closingReleasesEverythingAndEndsTheProcess() {
        launch();
        Camera camera = camera();
        SoundPool sounds = ReflectionHelpers.getField(activity, "mSoundPool");
        // checkPermission is empty, so setting and clearing the manager is allowed; checkExit
        // throws, so System.exit turns into an exception that carries its status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Destroying the activity is expected to call System.exit(0).
            controller.destroy();
            fail("the process did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The manager is removed even when an assertion fails, so it does not affect the tests
            // that run later.
            System.setSecurityManager(null);
        }
        // Teardown releases the camera, destroys the banner (the stub AdView logs destroy as its
        // last entry) and releases the sound pool, whose private mState is read here.
        assertTrue(shadowOf(camera).isReleased());
        List<ShadowLog.LogItem> adViewLog = ShadowLog.getLogsForTag("AdView");
        assertEquals("destroy", adViewLog.get(adViewLog.size() - 1).msg);
        assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED, (int) ReflectionHelpers.getField(sounds, "mState"));
    }
}
