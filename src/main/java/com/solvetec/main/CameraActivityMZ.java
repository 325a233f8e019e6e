/*
 * Runs a full-screen portrait camera that takes a photo, crops and scales it to a 900×500
 * landscape image, and writes it as a JPEG to a temp file. The URI of that file is returned as the
 * activity result. onCreate opens the camera with matching preview and picture sizes, puts a
 * CameraPreview into the layout, and wires up the capture, cancel, torch and tap-to-focus
 * controls. onWindowFocusChanged sizes the preview and three overlay views so that the middle
 * frame marks the part of the image that is kept. Accelerometer events, registered in onResume,
 * restart autofocus after movement, and leaving the screen through onPause cancels the result and
 * finishes.
 */
package com.solvetec.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.infy.lcard.R;

public class CameraActivityMZ extends Activity implements Camera.AutoFocusCallback, SensorEventListener {
	
	private String TAG = "CameraActivityMZ";
	/**
	 * Each instance has its own camera and preview, so one closing late releases only its own.
	 */
	private Camera mCamera;
	private CameraPreview mCameraPreview;
	private Camera.PictureCallback mPicture;

	private SensorManager mSensorManager;
	private Sensor mAccel;
	/**
	 * Previous accelerometer reading on each axis, compared with every new event to measure
	 * movement.
	 */
	private float mLastX = 0, mLastY = 0, mLastZ = 0;
    /**
     * mAutoFocus is true when no motion-triggered focus is pending. mInitialized stays false until
     * the first reading has been stored as a baseline.
     */
    private boolean mAutoFocus = true, mInitialized = false;

    //  Flash [On / Off]
    private boolean flashonoff = false; // true while the torch is on

	/**
	 * Size in pixels of the saved photo; the ratio also sets the height of the middle frame
	 * overlay.
	 */
	private static final int PHOTO_WIDTH = 900;
	private static final int PHOTO_HEIGHT = 500;
	
	
	// AutoFocus Callback
	private AutoFocusCallback myAutoFocusCallback = new AutoFocusCallback(){

		// Re-arms motion-triggered focusing whether or not the focus succeeded.
		public void onAutoFocus(boolean success, Camera camera) {
			mAutoFocus = true;
		}
		
	};
	
	/**
	 * Left empty; focus requests pass myAutoFocusCallback instead of this activity.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        setContentView(R.layout.activity_camera_activity_mz);


		// Portrait lock matches setDisplayOrientation(90) and the 90° rotation applied in
		// cropBitmap.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		mCamera = getCameraInstance();
		mCameraPreview = new CameraPreview(this, mCamera);
		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		preview.addView(mCameraPreview, layoutParams);
		
		TextView captureButton = (TextView)findViewById(R.id.takePhoto);
		Button cancelPhoto = (Button)findViewById(R.id.cancelPhoto);
		
		mPicture= new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				
				try {
						// Decodes the JPEG bytes the camera returns. The original is recycled
						// right after cropping so that two full-size bitmaps are not held longer
						// than needed.
						Bitmap original = BitmapFactory.decodeByteArray(data, 0, data.length);
						Bitmap cropped = cropBitmap(original);
						original.recycle();
						original = null;
						// A null suffix gives the file a ".tmp" suffix in the default temp
						// directory.
						File pictureFile = File.createTempFile("camera", null);
						OutputStream fOut = new FileOutputStream(pictureFile);
						cropped.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
						cropped.recycle();
						cropped = null;
						try {
							fOut.flush();
						} finally {
							// Closed in a finally block so the stream is released even if flush
							// throws.
							fOut.close();
						}
						Intent resultIntent = new Intent();
						resultIntent.setData(Uri.fromFile(pictureFile));
						setResult(Activity.RESULT_OK, resultIntent);
				
				} catch (IOException e) {
					// On an IOException the caller gets RESULT_CANCELED; the outer finally
					// finishes the activity in either case.
					setResult(Activity.RESULT_CANCELED);
					Log.e("Camera", e.getMessage(), e);
				}finally{
					finish();
				}
			}
		};
		
		FrameLayout containers = (FrameLayout)findViewById(R.id.camera_preview);
		containers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping restarts autofocus; its callback re-arms mAutoFocus, as a motion's would.
				mCamera.cancelAutoFocus();
				mCamera.autoFocus(myAutoFocusCallback);
			}
		});
		captureButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the JPEG callback is passed; there are no shutter or raw callbacks.
				mCamera.takePicture(null, null, mPicture);
			}
		});
		
		cancelPhoto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
        ImageView imgF =(ImageView)findViewById(R.id.tab_button_3);
        imgF.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    boolean isFlashAvailable = getPackageManager()
                            .hasSystemFeature(
                                    PackageManager.FEATURE_CAMERA_FLASH);
                    if (isFlashAvailable) {
                        // flashonoff records the torch state, so each tap switches between
                        // FLASH_MODE_TORCH and FLASH_MODE_OFF.
                        if(flashonoff==false){
                            Camera.Parameters p = mCamera.getParameters();
                            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            mCamera.setParameters(p);
                            flashonoff=true;
                        }else{
                            Camera.Parameters params = mCamera.getParameters();
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            mCamera.setParameters(params);
                            flashonoff=false;
                        }
                    } else {
                        Toast.makeText(getBaseContext(), "Sorry, device doesn't have a flashlight",
                                Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    // Any exception from reading or setting camera parameters is caught here and
                    // reported with a short toast.
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), "Exception flashLightOn()",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

		mCameraPreview.setFocusable(true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the camera opened in onCreate so that other apps can open it.
		mCamera.release();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs once the window has focus, when the views have been laid out and their sizes are
		// known.
		if (hasFocus) {
			int width = mCameraPreview.getWidth();
			Camera.Parameters cameraParams = mCamera.getParameters();
			Size previewSize = cameraParams.getPreviewSize();
			float previewAspect = ((float)previewSize.height / (float)previewSize.width);
			float viewAspect = mCameraPreview.getWidth() / mCameraPreview.getHeight();
			
		    if (viewAspect < previewAspect) {
		    		mCameraPreview.getHeight();   
		        Math.round((float)mCameraPreview.getHeight() * previewAspect);
		    } else {
		    	mCameraPreview.getWidth();
		        Math.round((float)mCameraPreview.getWidth() / previewAspect);
		    }
		    ViewGroup.LayoutParams layoutParams;
		    layoutParams = mCameraPreview.getLayoutParams();
		    // Preview dimensions are swapped because the display is rotated 90°: for example, a
		    // 1080-wide view with a 1920×1080 preview gets height 1080 × 1920 / 1080 = 1920.
		    layoutParams.height = (int)((float)width * ((float)previewSize.width / (float)previewSize.height)); 
		    mCameraPreview.setLayoutParams(layoutParams);
		    View root = mCameraPreview.getRootView();
		    // The frame keeps the 900:500 ratio at the view's width, so width 1080 gives 1080 /
		    // 900 × 500 = 600. The two blockers share the rest of the root height: root 1920 gives
		    // (1920 − 600) / 2 = 660 each.
		    int blockerHeight = (int)((float)width/(float)PHOTO_WIDTH * (float)PHOTO_HEIGHT);
		    blockerHeight = (root.getHeight() - blockerHeight) / 2;
		    layoutParams = findViewById(R.id.top_blocker).getLayoutParams();
		    layoutParams.height = blockerHeight;
		    findViewById(R.id.top_blocker).setLayoutParams(layoutParams);
		    layoutParams = findViewById(R.id.middle_frame).getLayoutParams();
		    layoutParams.height = (int)((float)width/(float)PHOTO_WIDTH * (float)PHOTO_HEIGHT);
		    findViewById(R.id.middle_frame).setLayoutParams(layoutParams);
		    layoutParams = findViewById(R.id.bottom_blocker).getLayoutParams();
		    layoutParams.height = blockerHeight;
		    findViewById(R.id.bottom_blocker).setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * Opens the default back-facing camera and chooses the largest size that is supported both for
	 * pictures and for previews.
	 */
	private synchronized Camera getCameraInstance() {
		Camera c = Camera.open(); 
		c.setDisplayOrientation(90);
		Camera.Parameters cameraParams = c.getParameters();
		List<Size> pictureSizes = cameraParams.getSupportedPictureSizes();
		List<Size> previewSizes = cameraParams.getSupportedPreviewSizes();
		List<Size> possibles = new ArrayList<Size>();
		
		for(Size pictureSize : pictureSizes)
		{
		    // Camera.Size equality compares width and height, so only exact matches are kept.
		    if(previewSizes.contains( pictureSize ) )
		    {
		        possibles.add( pictureSize );
		    }
		}
		// Largest sizes first
		Collections.sort(possibles, new Comparator<Camera.Size>() {
			@Override
			public int compare(Camera.Size lhs, Camera.Size rhs) {
				// Orders by height first and then by width, both descending; for example 1920×1080
				// comes before 1440×1080, which comes before 1280×720.
				return lhs.height > rhs.height ? -1 : (lhs.height < rhs.height ? 1 : (lhs.width > rhs.width ? -1 : (lhs.width < rhs.width ? 1 : 0) ));
			}
		});
		// If no size is shared by both lists, the camera's default preview and picture sizes are
		// kept.
		if(!possibles.isEmpty())
		{
			// Picture and preview get the same size, so the photo is cropped as the preview shows it.
			Size picSize = possibles.get(0);
			cameraParams.setPreviewSize(picSize.width, picSize.height);
			cameraParams.setPictureSize(picSize.width, picSize.height);
		}

		// Auto focus mode is set so that the autoFocus calls from taps and movement apply.
		cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

		c.setParameters(cameraParams);
		
		return c;
	}
	
	/**
	 * Scales the landscape sensor image so its height becomes PHOTO_WIDTH, then rotates it 90°.
	 * For example, 1920×1080 gives scale 900 / 1080 ≈ 0.833 and calcHeight 500 / 0.833 = 600. A
	 * 600×1080 strip taken at x = (1920 − 600) / 2 = 660 becomes 500×900 after scaling, and
	 * 900×500 after rotation.
	 */
	private static Bitmap cropBitmap(Bitmap bitmap) {
	    float scale = (float)PHOTO_WIDTH / (float)bitmap.getHeight();
	    int calcHeight = (int)(PHOTO_HEIGHT / scale);
	    Matrix matrix = new Matrix();	    
	    matrix.postScale(scale, scale);
	    matrix.postRotate(90);
	    return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - calcHeight) / 2, 0, calcHeight, bitmap.getHeight(), matrix, true);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Indexes 0 to 2 hold the acceleration along the x, y and z axes.
		float x = event.values[0];
	    float y = event.values[1];
	    float z = event.values[2];
    
      // The first event only stores a baseline, because there is no earlier reading to compare
      // against.
      if (!mInitialized) {
        mLastX = x;
        mLastY = y;
        mLastZ = z;
        mInitialized = true;
    } else {
        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);

        // A change of more than 0.5 on any axis between consecutive events starts a focus, but
        // only while none is pending; the three checks share the flag, so each event makes at most
        // one request.
        if (deltaX > 0.5 && mAutoFocus) {
        		mAutoFocus = false;
        		mCameraPreview.setCameraFocus(myAutoFocusCallback);
        }
        if (deltaY > 0.5 && mAutoFocus) {
    			mAutoFocus = false;
    			mCameraPreview.setCameraFocus(myAutoFocusCallback);
        }
        if (deltaZ > 0.5 && mAutoFocus) {
        		mAutoFocus = false;
        		mCameraPreview.setCameraFocus(myAutoFocusCallback);
        }
        
        // The last values are updated on every event, so the deltas always compare consecutive
        // readings.
        mLastX = x;
        mLastY = y;
        mLastZ = z; 
    }
  }
	
    @Override
    protected void onPause() {
        super.onPause();
        // Stops sensor events while the activity is not in the foreground; onResume registers the
        // listener again.
        mSensorManager.unregisterListener(this);
        // Leaving the screen counts as a cancel, so the caller gets RESULT_CANCELED and the
        // activity closes.
        setResult(Activity.RESULT_CANCELED);
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SENSOR_DELAY_UI sets how often accelerometer events arrive while the screen is active.
        mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_UI);
    }
}
