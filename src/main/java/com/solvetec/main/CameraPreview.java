package com.solvetec.main;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The surface CameraActivityMZ shows the camera preview on. The activity opens and releases the
 * camera; this view runs the preview while its surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        // Surface callbacks must be registered here, because the preview can only start once
        // surfaceCreated supplies a surface to draw on.
        getHolder().addCallback(this);
    }

    /**
     * Asks the camera to focus; callback hears when it is done. Without a running preview the
     * camera can't focus, and callback is told the focus failed.
     */
    public void setCameraFocus(Camera.AutoFocusCallback callback) {
        try {
            mCamera.autoFocus(callback);
        } catch (RuntimeException e) {
            // autoFocus throws when no preview is running. Reporting a failure means callback is
            // called either way.
            callback.onAutoFocus(false, mCamera);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            return;
        }
        try {
            // A size or format change restarts the preview on the same holder, so any running
            // preview is stopped first.
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            // the preview was not running
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // the activity stops the preview by releasing the camera
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            // Only IOException from setPreviewDisplay is caught. A RuntimeException from
            // startPreview reaches the surface callback.
            Log.e("CameraPreview", "Preview failed", e);
        }
    }
}
