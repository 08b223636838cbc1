/*
 * Reads and flips the torch of an android.hardware.Camera through its parameters; toggleFlash uses
 * isFlashlightOn to pick the opposite mode, and any runtime error while reading or writing
 * parameters is printed and swallowed.
 */
package com.quavatro.ingkee.v1.core.manager;

import android.hardware.Camera;

/**
 * Flash (torch) control of the broadcasting camera. A null camera, or one without a torch mode,
 * reads as off and is left alone.
 */
public class CameraUtils {

    public static boolean isFlashlightOn(Camera camera) {
        if (camera == null) {
            return false;
        }
        try {
            // Only the torch mode counts as on; other flash modes such as auto read as off.
            return Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isFlashOn(Camera camera) {
        return isFlashlightOn(camera);
    }

    public static void toggleFlash(Camera camera) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            // A camera that lists no flash modes, or lists them without torch, is left unchanged.
            if (params.getSupportedFlashModes() == null
                    || !params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                return;
            }
            params.setFlashMode(isFlashlightOn(camera) ? Camera.Parameters.FLASH_MODE_OFF
                    : Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
