package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Stand-in for the ZBarScanner library's ZBarScannerActivity (camera plus the native ZBar
 * decoder), written from this app's calls. Shows the camera preview in qr_layout_camera, decodes
 * the preview frames with ZXing and finishes RESULT_OK with the code's text in the "SCAN_RESULT"
 * extra. Cancel finishes RESULT_CANCELED; the flashlight button turns the torch on and off.
 */
public class ZBarScannerActivity extends Activity
        implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /** Extra of the result intent that holds the decoded text. */
    public static final String SCAN_RESULT = "SCAN_RESULT";

    private final MultiFormatReader mReader = new MultiFormatReader();
    private SurfaceView mSurfaceView;
    private boolean mHasSurface;
    private Camera mCamera;
    private boolean mTorchOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent's SCAN_MODES extra is ignored, and ZXing tries every format it knows.
        setContentView(R.layout.qr_layout_camera);
        mSurfaceView = new SurfaceView(this);
        mSurfaceView.getHolder().addCallback(this);
        ((ViewGroup) findViewById(R.id.camera_preview)).addView(mSurfaceView);

        findViewById(R.id.cancelPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.tab_button_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTorch();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            // The camera is missing or held by another app: show the screen without a preview.
            mCamera = null;
        }
        if (mCamera != null) {
            int rotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
            // Back cameras are mounted in landscape, a quarter turn from the natural portrait.
            mCamera.setDisplayOrientation((90 - rotation + 360) % 360);
            mCamera.setPreviewCallback(this);
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            mTorchOn = false;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * Runs the preview on the surface once both the camera and the surface are there.
     */
    private void startPreview() {
        if (mCamera == null || !mHasSurface) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            // No preview on this surface; the next surfaceCreated tries again.
        }
    }

    /**
     * Decodes one preview frame (NV21: its first width x height bytes are the luminance) and,
     * when it holds a code, finishes with the code's text.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isFinishing()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return; // no code in this frame
        } finally {
            mReader.reset();
        }
        camera.setPreviewCallback(null);
        Intent intent = new Intent();
        // Only the text is returned; ZBarScannerActivity also sets SCAN_RESULT_TYPE.
        intent.putExtra(SCAN_RESULT, result.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Turns the torch on or off; a camera without a torch refuses and stays as it was.
     */
    private void toggleTorch() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(mTorchOn ? Camera.Parameters.FLASH_MODE_OFF
                : Camera.Parameters.FLASH_MODE_TORCH);
        try {
            mCamera.setParameters(parameters);
            mTorchOn = !mTorchOn;
        } catch (RuntimeException e) {
            // This camera has no torch.
        }
    }
}
