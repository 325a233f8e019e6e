package com.nvanbenschoten.motion;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the Motion library's ParallaxImageView, written from this app's calls.
 * An ImageView that fills itself with a slightly enlarged copy of its image and shifts it with
 * the device's tilt (rotation-vector sensor) while registered. Without that sensor the image
 * simply stays centred.
 */
public class ParallaxImageView extends ImageView implements SensorEventListener {

    /** Part of the view's size the image is enlarged by on each side, and so can move by. */
    private static final float INTENSITY = 0.1f;

    private final Matrix mMatrix = new Matrix();
    private final float[] mRotation = new float[9];
    private final float[] mOrientation = new float[3];
    private float mForwardTiltOffset;
    private float mTiltX;
    private float mTiltY;
    private boolean mRegistered;

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Sets the forward tilt, from -1 to 1 of a quarter turn, that counts as holding the device
     * level: 0.35 centres the image when the top of the device is tilted up about 30 degrees.
     */
    public void setForwardTiltOffset(float offset) {
        // Any value is kept; the Motion library throws IllegalArgumentException beyond -1..1.
        mForwardTiltOffset = offset;
    }

    /**
     * Starts following the rotation-vector sensor; does nothing when the device has none.
     */
    public void registerSensorManager() {
        SensorManager manager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null && !mRegistered) {
            mRegistered = manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Stops following the sensor; the image keeps its last place.
     */
    public void unregisterSensorManager() {
        if (mRegistered) {
            SensorManager manager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            manager.unregisterListener(this);
            mRegistered = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(mRotation, event.values);
        SensorManager.getOrientation(mRotation, mOrientation);
        float quarterTurn = (float) (Math.PI / 2);
        // orientation[1] is the pitch (forward tilt), orientation[2] the roll (sideways tilt).
        mTiltY = clamp(mOrientation[1] / quarterTurn + mForwardTiltOffset);
        mTiltX = clamp(mOrientation[2] / quarterTurn);
        updateMatrix();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateMatrix();
    }

    /**
     * Scales the image to cover the view plus the parallax margin and moves it by the tilt.
     */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        float scale = Math.max(viewWidth / (float) width, viewHeight / (float) height) * (1 + 2 * INTENSITY);
        float marginX = (width * scale - viewWidth) / 2f;
        float marginY = (height * scale - viewHeight) / 2f;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(-marginX + mTiltX * marginX, -marginY + mTiltY * marginY);
        setImageMatrix(mMatrix);
    }

    private static float clamp(float value) {
        return Math.max(-1f, Math.min(1f, value));
    }
}
