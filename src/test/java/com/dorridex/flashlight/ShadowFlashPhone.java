package com.dorridex.flashlight;

import android.app.ApplicationPackageManager;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Makes Robolectric play a phone with a camera flash: while no test has set a feature list, the
 * system features are the flash alone.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowFlashPhone extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected FeatureInfo[] getSystemAvailableFeatures() {
        FeatureInfo[] features = super.getSystemAvailableFeatures();
        if (features != null) {
            return features;
        }
        FeatureInfo flash = new FeatureInfo();
        flash.name = PackageManager.FEATURE_CAMERA_FLASH;
        return new FeatureInfo[]{flash};
    }
}
