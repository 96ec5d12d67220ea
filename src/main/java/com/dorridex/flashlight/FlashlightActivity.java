/*
 * Main flashlight screen: a vertical switch turns the light on or off, and horizontal drags
 * elsewhere on the screen pick one of eleven modes (steady light, nine blink speeds and an SOS
 * pattern). Camera work goes to a CameraManager shared through FlashLightApp, which is rebound to
 * this layout's views. Blinking runs on blinkHandler as two runnables that schedule each other to
 * turn the flash on and off; both stop once isPause is set or steady mode is chosen. The camera is
 * released on pause and reopened on resume, except for a pause caused by an interstitial ad
 * delivered through DataCenter.
 */
package com.dorridex.flashlight;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorridex.flashlight.app.FlashLightApp;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class FlashlightActivity extends AppCompatActivity implements DataObservable {
    private static final String TAG = FlashlightActivity.class.getSimpleName();

    private AdView mAdView;
    private SurfaceView mSurfaceView;
    private View mScreenFlash;
    private SurfaceHolder mSurfaceHolder;

    private SoundPool mSoundPool;
    private int mSoundOnId = 0;
    private int mSoundOffId = 0;
    Vibrator mVibrator;
    Context mContext;

    /**
     * Set when the light is switched off or the activity pauses; the blink runnables check it and
     * stop rescheduling.
     */
    Boolean isPause = true;

    /**
     * Mode index from 0 to maxMode: 0 is steady, 1 to 9 blink, and maxMode is SOS; milliseconds
     * holds the on and off time for the current blink mode.
     */
    Integer modeint = 0;
    Integer milliseconds = 0;
    Boolean isSolidMode = false;
    Boolean isSosMode = false;
    /**
     * Set just before an interstitial is shown, so the pause it triggers keeps the camera open.
     */
    Boolean isPausedByAd = false;

    /**
     * Each entry is both the on time and the following off time of one SOS flash, in milliseconds.
     * The cycle is three 500 ms flashes, three 1000 ms flashes and three 500 ms flashes, then it
     * wraps.
     */
    private int[] mSosSequence = new int[]{500, 500, 500, 1000, 1000, 1000, 500, 500, 500};
    private int mSosIndex = 0;

    /**
     * Drag range in pixels: one screen width on either side of the touch-down point, set in
     * onCreate.
     */
    int maxPxOffset = 0;
    int minPxOffset = 0;
    float mXScale = 1f;
    int maxMode = 10;

    final Handler blinkHandler = new Handler();

    private CameraManager mCameraManager = null;

    private void initView() {
        mWiperSwitch = (WiperSwitch) findViewById(R.id.WiperSwitch);
        mScreenFlash = findViewById(R.id.screen_flash);
        mAdView = (AdView) findViewById(R.id.adView);

        // Get an instance of the SurfaceView and set up a callback to start and stop the camera preview
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
        // The manager lives in the application object and so outlives this activity; setView
        // points it at this layout's surface and screen-flash views.
        mCameraManager = FlashLightApp.mCameraManager;
        mCameraManager.setView(mSurfaceView, mScreenFlash);

        light_img = (ImageView) findViewById(R.id.light_img);

        // open and close run only when a user's drag changes the switch state; setChecked does not
        // call this listener.
        mWiperSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {

            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                if (checkState) {
                    open();
                } else {
                    close();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        modeint = 0;
        milliseconds = 100;
        isSolidMode = true;
        isSosMode = false;

        mContext = getApplicationContext();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        maxPxOffset = displaymetrics.widthPixels;

        minPxOffset = -maxPxOffset;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp);

        // Load the sound
        mSoundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 100);

        mSoundOnId = mSoundPool.load(this, R.raw.light_switch_on, 1);
        mSoundOffId = mSoundPool.load(this, R.raw.light_switch_off, 1);

        // The layout must be set before initView looks up its views.
        setContentView(R.layout.main);

        DataCenter.registerObserver(this);

        initView();

        //震動用service Vibrator
        mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Only marks the switch as on and redraws it; no listener fires, so the light is not
        // turned on here.
        mWiperSwitch.setChecked(true);

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("86D5AFA5633A5555287450196FA9EC09")
                .addTestDevice("E5DEBD6EF1F615CFEB0D84D2745D4A4C")
                .addTestDevice("48C6D5DE524A438038F8567AFCECB9CB")
                .addTestDevice("72585D5F90414815DF5173D4A355DF17")
                .addTestDevice("C5E97FC52B89D7E5534B0188EBC062D5")
                .build();

        Log.d("loaded", "start");

        Handler handler = new Handler();
        // The banner request is delayed by one second and skipped when FlashLightApp.isAdEnable is
        // false.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FlashLightApp.isAdEnable) {
                    mAdView.loadAd(adRequest);
                }
            }
        }, 1000);

    }

    // 點擊開關啟動
    private void open() {
        isPause = false;

        // The camera is prepared before onModeChange, because onModeChange may start the flash at
        // once through check().
        mCameraManager.prepareCamera();
        onModeChange();
        mCameraManager.flashOn();
        mVibrator.vibrate(15);
        playSound();
        light_img.setVisibility(View.VISIBLE);
    }

    // 關閉
    private void close() {
        isPause = true;
        // flashOff only changes the flash; any pending blink runnables see isPause and stop.
        mCameraManager.flashOff();
        mVibrator.vibrate(15);
        playSound();
        light_img.setVisibility(View.GONE);
    }

    private WiperSwitch mWiperSwitch = null;
    private ImageView light_img = null;

    /**
     * Maps a drag offset to a mode by its share of the screen width, ignoring direction. With
     * maxPxOffset 1080 and mXScale 1, px 540 gives 0.5, and (10 + 1) × 0.5 = 5.5 truncates to mode
     * 5. px -540 gives -5.5, which truncates to -5 and becomes 5 through abs. px 1080 gives 11,
     * which is clamped to maxMode 10.
     */
    private int pxToModeint(float px) {
        if (maxPxOffset == 0) {
            return 0;
        }
        else {
            float percent = px / maxPxOffset;
            percent = percent * mXScale;
            if (percent > 1) {
                percent = 1;
            }
            int target = Math.abs((int) ((maxMode + 1) * percent));

            target = target > maxMode ? maxMode : target;

            return target;
        }
    }

    private float mDownX = 0;

    /**
     * Touches that the switch leaves choose the mode: a horizontal drag's offset from where it went
     * down picks it through pxToModeint.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        }
        else {
            // Every event after the down, including moves and the up, clamps the offset to one
            // screen width each way before mapping it.
            float px = Math.max(minPxOffset, Math.min(maxPxOffset, event.getX() - mDownX));
            int mode = pxToModeint(px);
            // onModeChange runs only on an actual change, so small drags within one band do not
            // restart the blink cycle.
            if (mode != modeint) {
                modeint = mode;
                onModeChange();
            }
        }
        return true;
    }

    /**
     * Clears the SOS and steady flags before choosing the new timing, so an SOS run always
     * restarts at the first entry. The 500 ms set for mode 0 is not used, since the blink
     * runnables do nothing in steady mode.
     */
    private void onModeChange() {
        isSosMode = false;
        mSosIndex = 0;
        isSolidMode = false;
        if (modeint == 0) {
            // 恆亮
            isSolidMode = true;
            milliseconds = 500;
        }
        else if (modeint < maxMode) {
            if (modeint == 1) {
                milliseconds = 1000;
            }
            if (modeint == 2) {
                milliseconds = 800;
            }
            if (modeint == 3) {
                milliseconds = 600;
            }
            if (modeint == 4) {
                milliseconds = 420;
            }
            if (modeint == 5) {
                milliseconds = 330;
            }
            if (modeint == 6) {
                milliseconds = 280;
            }
            if (modeint == 7) {
                milliseconds = 200;
            }
            if (modeint == 8) {
                milliseconds = 150;
            }
            if (modeint == 9) {
                milliseconds = 100;
            }
        }
        else if (modeint == maxMode) {
            milliseconds = 50;
            isSosMode = true;
        }
        // With the switch on, the new mode takes effect at once; otherwise open() applies it
        // later.
        if (mWiperSwitch.isChecked()) {
            check();
        }

    }


    // 呼叫聲音檔
    private void playSound() {

        if (mWiperSwitch.isChecked()) {
            mSoundPool.play(mSoundOnId, 1f, 1f, 1, 0, 1.0f);
        }
        else {
            mSoundPool.play(mSoundOffId, 1f, 1f, 1, 0, 1.0f);
        }
    }

    // 排程下一次亮燈
    private void light() {
        blinkHandler.removeCallbacks(lightRunnable);
        // In SOS mode the delay comes from the current sequence entry, otherwise from
        // milliseconds.
        blinkHandler.postDelayed(lightRunnable, isSosMode ? mSosSequence[mSosIndex] : milliseconds);
    }

    // 閃爍閃光燈
    private Runnable lightRunnable = new Runnable() {
        @Override
        public void run() {
            // Checking both flags ends the on/off loop once the light is closed, the activity
            // pauses or steady mode is chosen.
            if (!isSolidMode && !isPause) {
                mCameraManager.flashOn();
                dark();
            }
        }
    };

    // 關閉
    private void dark() {
        blinkHandler.removeCallbacks(darkRunnable);
        blinkHandler.postDelayed(darkRunnable, isSosMode ? mSosSequence[mSosIndex] : milliseconds);
    }

    // 熄燈
    private Runnable darkRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isSolidMode && !isPause) {
                mCameraManager.flashOff();
                // light() reads mSosIndex before the increment below, so the off time uses the
                // same entry as the on time before it. The index then wraps modulo the sequence
                // length of 9.
                light();
                if (isSosMode) {
                    mSosIndex = (mSosIndex + 1) % mSosSequence.length;
                }
            }
        }
    };

    private void continuous() {
        Log.d("Function", "continuous");
        mCameraManager.flashOn();
    }

    // 開燈
    private void check() {
        Log.d("Function", "check");
        // Steady mode just turns the flash on; otherwise any pending on-step is dropped and the
        // cycle restarts with the flash on now.
        if (isSolidMode) {
            continuous();
        }
        else {
            blinkHandler.removeCallbacks(lightRunnable);
            lightRunnable.run();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataCenter.unregisterObserver(this);
        Log.d("Function", "onDestroy");
        isPause = true;
        mAdView.destroy();
        mSoundPool.release();
        mCameraManager.releaseCamera();
        mCameraManager = null;
        // After the ads, sounds and camera are released, the whole process is ended.
        System.exit(0);
    }

    @Override
    protected void onPause() {
        Log.d("Function", "onPause");
        Log.d("Ads", "onPause, set loading GONE");

        mAdView.pause();

        // A pause caused by showing an interstitial only clears the flag; the light and camera are
        // left as they are.
        if (isPausedByAd) {
            isPausedByAd = false;
        }
        else {
            isPause = true;
            Log.d("OnPause", "True");

            Log.v("OnPause", "Cam isn't null");
            mCameraManager.flashOff();
            Log.v("OnPause", "CamPreview stopped");
            // Released so that the next onResume reopens the camera through prepareCamera.
            mCameraManager.releaseCamera();
            Log.v("OnPause", "CamReleased");
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        isPause = false;
        // An interstitial shown while this screen was already paused caused no pause of its own.
        isPausedByAd = false;

        mAdView.resume();

        Log.v("OnResume", "True");

        // Reopens the camera released in onPause and restarts its preview.
        mCameraManager.prepareCamera();

    }

    /**
     * Created while the activity is constructed on the main thread, so it uses that looper and
     * show() runs on the UI thread.
     */
    Handler mInterstitialHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isPausedByAd = true;

            // Show the interstitial ad
            ((InterstitialAd) msg.obj).show();
        }
    };

    @Override
    public void onDataChange(int action, long time, Object object) {
        // Action 1 carries an InterstitialAd in object; while no camera is open, showing it waits
        // 5000 ms.
        if (action == 1) {
            Message msg = mInterstitialHandler.obtainMessage();
            msg.obj = object;
            if (mCameraManager.IsCameraCanRead()) {
                mInterstitialHandler.sendMessage(msg);
            }
            else {
                mInterstitialHandler.sendMessageDelayed(msg, 5000);
            }
        }
    }
}
