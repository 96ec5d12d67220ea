/*
 * Owns the device camera so its LED can serve as a torch, with a plain on-screen view as the
 * fallback light when no camera is open. The constructor opens the camera and registers this
 * object on a SurfaceView's holder. The holder callbacks restart the preview when the surface is
 * created or changed, and release the camera when it is destroyed. flashOn and flashOff set the
 * flash mode through Camera.Parameters; if setParameters fails, they release the camera and retry,
 * which then takes the no-camera path. mCamera is the shared state: null means closed, and
 * prepareCamera reopens it.
 */
package com.dorridex.flashlight;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.dorridex.flashlight.app.FlashLightApp;

public class CameraManager implements SurfaceHolder.Callback {
    private final String  TAG                   = "CameraManager";

    private Context mContext = null;
    private Camera        mCamera               = null;
    private SurfaceView   mSurfaceView          = null;
    private SurfaceHolder mSurfaceHolder        = null;
    /**
     * Shown only when flashOn finds no open camera; flashOff and a flashOn with a camera both hide
     * it.
     */
    private View mScreenFlash = null;

    public CameraManager(Context context, SurfaceView surfaceView, View screenFlash){
        mContext = context;
        mSurfaceView = surfaceView;
        mScreenFlash = screenFlash;

        prepareCamera();
        initHolder();
    }

    /**
     * Rebinds to new views, such as a fresh activity layout, and registers this object as the
     * callback on the new holder.
     */
    public void setView(SurfaceView surfaceView, View screenFlash){
        mSurfaceView = surfaceView;
        mScreenFlash = screenFlash;
        initHolder();
    }

    /**
     * True while a camera is held, between a successful prepareCamera and the next releaseCamera.
     */
    public boolean IsCameraCanRead(){
        return  mCamera!=null;
    }

    public void flashOff() {
        Log.d("Function", "flashOff");
        // Hidden before the camera check so that the screen light goes off even when there is no
        // camera.
        mScreenFlash.setVisibility(View.GONE);
        if (mCamera != null) {
            Camera.Parameters p = mCamera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            try {
                mCamera.setParameters(p);
            } catch (Exception e) {
                // Releasing first means the recursive call below sees a null camera, so it only
                // hides the screen flash and cannot recurse again.
                releaseCamera();
                Crashlytics.logException(e);
                Log.e(TAG, "Error mCamera.setParameters: " + e.getMessage(), e);
                flashOff();
            }
        }

    }

    public void flashOn() {
        if (mCamera != null) {
            mScreenFlash.setVisibility(View.GONE);

            // The torch is driven with a running preview on the holder; a preview failure is
            // logged and the flash mode is still set.
            try {
                mCamera.setPreviewDisplay(mSurfaceHolder);

                mCamera.startPreview();

            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e(TAG, "Error starting camera preview: " + e.getMessage(), e);
            }

            Camera.Parameters p = mCamera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            try {
                mCamera.setParameters(p);
            } catch (Exception e) {
                // After the release, the recursive flashOn finds mCamera null and shows
                // mScreenFlash instead, so a failing camera falls back to the screen light after
                // one retry.
                releaseCamera();
                Crashlytics.logException(e);
                Log.e(TAG, "Error mCamera.setParameters: " + e.getMessage(), e);
                flashOn();
            }

        }
        else{
            // No camera available: fall back to the on-screen light
            mScreenFlash.setVisibility(View.VISIBLE);
        }
    }

    public void prepareCamera() {
        // Without flashlight support no camera is opened here.
        if (!FlashLightApp.isSupportFlashlight(mContext)){
            Log.e("DEBUG", "no camera");
        }
        else {
            // Reuses a camera that is already held; a failed open leaves mCamera null.
            if (mCamera == null){
                try
                {
                    mCamera = Camera.open();
                    Log.v("ObjectCode", "LedCamera:whyCamera=" + mCamera.hashCode());
                }
                catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
            // Runs even when the camera was already open, so every call stops and restarts the
            // preview.
            restartPreview();
        }
    }

    private void initHolder(){
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("Function", "surfaceCreated");
        restartPreview();

    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.d("Function", "surfaceChanged");
        restartPreview();

    }

    /**
     * Frees the camera when the surface goes away; the next prepareCamera, for example from
     * onResume, opens it again.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("Function", "surfaceDestroyed");
        releaseCamera();
    }

    public void releaseCamera() {
        Log.d("Function", "releaseCamera");
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    private void restartPreview() {
        Log.d("Function", "restartPreview");
        if (mCamera != null){
            try {
                // The preview is stopped first so it can be re-attached to a holder that may have
                // changed.
                mCamera.stopPreview();
            } catch (Exception e) {
                //ignore: tried to stop a non-existent preview
                Crashlytics.logException(e);
            }

            try {

                if(mSurfaceHolder == null){
                    initHolder();
                }

                if (mSurfaceHolder != null) {
                    // A missing surface is only logged; setPreviewDisplay and startPreview still
                    // run, and any exception they throw is caught below.
                    if (mSurfaceHolder.getSurface() == null) {
                        // preview surface does not exist
                        Log.d(TAG, "surface is not ready");
                    }

                    // start preview
                    mCamera.setPreviewDisplay(mSurfaceHolder);
                    mCamera.startPreview();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.d(TAG, "Error starting camera preview: " + e.getMessage());
            }
        }

    }
}
