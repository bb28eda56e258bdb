/*
 * Forwards camera preview frames to a Handler. The caller arms it with setHandler, and the next
 * onPreviewFrame sends one message holding the frame bytes and the preview size from
 * CameraConfigurationManager, then disarms it. Frames that arrive while it is disarmed, or before
 * a resolution is known, are only logged.
 */
package com.google.zxing.scan.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Camera预览回调
 */
class PreviewCallback implements Camera.PreviewCallback {
    private int previewMessage;
    private CameraConfigurationManager configManager;
    private Handler previewHandler;

    PreviewCallback(CameraConfigurationManager cameraConfig) {
        this.configManager = cameraConfig;
    }

    /**
     * Registers the handler and message code for the next frame only.
     */
    void setHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        // The field is read once into a local so the null check and the send use the same handler,
        // even if setHandler runs in between.
        Handler thePreviewHandler = previewHandler;
        if (cameraResolution != null && thePreviewHandler != null) {
            Message message = thePreviewHandler.obtainMessage();
            message.what = previewMessage;
            // arg1 and arg2 carry the preview width and height (x, y), which the receiver needs to
            // read the raw bytes in obj.
            message.arg1 = cameraResolution.x;
            message.arg2 = cameraResolution.y;
            message.obj = data;
            message.sendToTarget();
            // Clearing the handler makes delivery one-shot, so setHandler must be called again for
            // each frame.
            previewHandler = null;
        } else {
            Log.d("PreviewCallback", "Got preview callback, but no handler or resolution available");
        }
    }
}
