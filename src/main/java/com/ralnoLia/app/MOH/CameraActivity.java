/*
 * Shows a live camera preview and turns the phone's orientation pitch into a distance or height
 * reading, shown in one reused toast. onCreate loads the saved height and wires the buttons, the
 * surface callbacks open, start and release the camera, and onResume and onPause attach and detach
 * the orientation listener. onSensorChanged picks the formula from isDistanceMode and the units
 * from isDesktopMode. The lock button switches from distance to height mode, and height mode
 * reuses the mDistance stored while measuring distance. The settings dialog selects a mode and a
 * height, saving it under one of two preference keys, and confirming it returns to distance mode.
 */
package com.ralnoLia.app.MOH;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

import net.youmi.android.AdManager;

public class CameraActivity extends Activity implements 
SurfaceHolder.Callback,SensorEventListener ,View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	/**
	 * Both keys live in the "heightPrefer" file: the height typed in desktop mode is saved under
	 * PHONEHEIGHT, and in long mode under HUMANHEIGHT.
	 */
	private static final String HUMANHEIGHT ="humanHeight";
	private static final String PHONEHEIGHT ="phoneHeight";
	private SurfaceView mySurfaceView;
	private SurfaceHolder mySurfaceHolder;
	private Camera myCamera;
	private SensorManager sensorMgr;
	private float pitch = 0;
	/**
	 * Written only in distance mode, so once the lock button turns distance mode off, this value
	 * stays fixed and becomes the base for the height formula.
	 */
	private float mDistance;
	/**
	 * Height used in every formula; the toast labels it in cm for desktop mode and in m for long
	 * mode.
	 */
	private float mSelfHeight;
	private boolean isDistanceMode = true;
	private Sensor sensor;
	private Button mLockBtn;
	private Button mHelpBtn;
	private Button mSettingBtn;
	private EditText mInputHeightET;
	private TextView mInputTv;
	private Toast mToast;
	private RadioGroup mRadioGroup;
	private RadioButton mRdoBtn_Desktop;
	private RadioButton mRdoBtn_Long;
	/**
	 * isDesktopMode is the mode in force, while chosenDesktopMode holds the dialog's pending radio
	 * choice until OK is pressed.
	 */
	private boolean isDesktopMode = true;
	private boolean chosenDesktopMode;
	private SharedPreferences mSharedPref;
	
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        AdManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET", 15, false);
        
        mSelfHeight = 6.5f;
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.main);
        mSharedPref = getSharedPreferences("heightPrefer", MODE_PRIVATE);
        // The activity starts in desktop mode, so the phone height is loaded, falling back to 6.5
        // when nothing has been saved.
        mSelfHeight = mSharedPref.getFloat(PHONEHEIGHT, 6.5f);
        
        mySurfaceView = findViewById(R.id.mySurfaceView);
        mySurfaceHolder = mySurfaceView.getHolder();
        mySurfaceHolder.addCallback(this);
        mySurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The orientation sensor supplies the pitch read in onSensorChanged.
        sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        
        mLockBtn = findViewById(R.id.lockbuttombtn);
        mLockBtn.setOnClickListener(this);
        mSettingBtn = findViewById(R.id.settingbtn);
        mSettingBtn.setOnClickListener(this);
        mHelpBtn = findViewById(R.id.helpbtn);
        mHelpBtn.setOnClickListener(this);
        
        // One toast is kept and has its text replaced on each reading, rather than a new toast
        // being queued every time.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        mToast.show();
        
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Every orientation event rewrites and reshows the single toast, so this fastest rate
    	// drives the on-screen reading. onPause unregisters the listener.
    	sensorMgr.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	sensorMgr.unregisterListener(this);
    }
    
    private void  makeHelpDialog(){
    	// Hides the reading before the dialog opens; onSensorChanged only reshows it while the
    	// window has focus.
    	mToast.cancel();
    	AlertDialog.Builder  builder = new AlertDialog.Builder(this);
    	builder.setMessage(R.string.helpcontent);
    	builder.show();
    }
    
    private void makeDialog(){
    	mToast.cancel();
    	View view = LayoutInflater.from(this).inflate(R.layout.inputheight,null);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.setting);
    	mInputHeightET = view.findViewById(R.id.heightEdit);
    	mRdoBtn_Desktop = view.findViewById(R.id.rdoDesktop);
    	mRdoBtn_Long = view.findViewById(R.id.rdoLong);
    	mRadioGroup = view.findViewById(R.id.radioGroup);
    	mInputTv = view.findViewById(R.id.inputTv);
    	// The listener is set before setChecked below so that the check fires onCheckedChanged and
    	// copies the current mode into chosenDesktopMode.
    	mRadioGroup.setOnCheckedChangeListener(this);
    	if (isDesktopMode) {
    		mInputHeightET.setText(""+mSharedPref.getFloat(PHONEHEIGHT, 6.5f));
    		mRdoBtn_Desktop.setChecked(true);
    		mInputTv.setText(R.string.input_phone_height);
    		
		} else {
			mInputHeightET.setText(""+mSharedPref.getFloat(HUMANHEIGHT, 6.5f));
			mRdoBtn_Long.setChecked(true);
			mInputTv.setText(R.string.input_human_height);
		}
		// Puts the cursor after the prefilled number so the user can edit it straight away.
		mInputHeightET.setSelection(mInputHeightET.getText().toString().length());
    	builder.setView(view);
    	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// chosenDesktopMode is only set from the radio group, so the chosen mode takes effect only
				// when the dialog is confirmed.
				isDesktopMode = chosenDesktopMode;
				String input = mInputHeightET.getText().toString();
				SharedPreferences.Editor edit = mSharedPref.edit();
				if (input != null && !input.equals("")) {
					// Text that is not a number, such as a lone ".", is taken as an empty field.
					try {
						double inputHeight = Double.valueOf(input);
						// Stored rounded to two places, for example 7.456 becomes 7.46, and saved
						// under the key that matches the confirmed mode.
						mSelfHeight = roundToTwoDecimals(inputHeight);
						
						if (isDesktopMode) {
							edit.putFloat(PHONEHEIGHT, mSelfHeight);
						} else {
							edit.putFloat(HUMANHEIGHT, mSelfHeight);
						}
						edit.commit();
					} catch (NumberFormatException e) {
					}
				}
				// Confirming always switches back to distance mode and resets the lock button, so
				// a new distance has to be measured before a height.
				isDistanceMode = true;
				mLockBtn.setText(R.string.lockbuttom);
			}
		});
    	builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
    	builder.show();
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settingbtn:
			makeDialog();
			break;
		case R.id.lockbuttombtn:
			// Leaving distance mode freezes mDistance at its last value for the height
			// calculation.
			if (isDistanceMode) {
				isDistanceMode = false;
				mLockBtn.setText(R.string.unlockbuttom);
			} else {
				isDistanceMode = true;
				mLockBtn.setText(R.string.lockbuttom);
			}
			break;
		case R.id.helpbtn:
			makeHelpDialog();
		default:
			break;
		}
	}
    
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean result =true;
		// Back finishes the activity and ends the whole process; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { 
			result = false;
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result; 
		} 
	
	@Override 
	public void surfaceCreated(SurfaceHolder holder) { 
		try { 
		// Every failure here is caught and ignored. If open itself fails, myCamera stays null,
		// which the other two surface callbacks check.
		myCamera = Camera.open(); 
		WindowManager wm =(WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
		Camera.Parameters parameters=myCamera.getParameters();
		parameters.setPreviewSize(display.getWidth(), display.getHeight());
		// Rotates the preview 90 degrees to match the portrait screen.
		myCamera.setDisplayOrientation(90);
		myCamera.setPreviewDisplay(holder); 
		} catch (Exception exception) { 
		  
		} 
		} 
		  
		public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) { 
		// myCamera stays null when surfaceCreated could not open the camera
		if (myCamera == null) {
			return;
		}
		Camera.Parameters parameters=myCamera.getParameters(); 
		myCamera.setParameters(parameters); 
		// The preview starts only once the surface has dimensions, which this callback supplies.
		myCamera.startPreview(); 
		} 
		  
		public void surfaceDestroyed(SurfaceHolder holder) { 
		if (myCamera == null) {
			return;
		}
		myCamera.setPreviewCallback(null); 
		myCamera.stopPreview(); 
		// Released and set to null so the camera is free for others and a later surfaceCreated
		// opens it again.
		myCamera.release(); 
		myCamera=null; 
		}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	private float roundToTwoDecimals(double value ){
    	// new BigDecimal(double) takes the exact binary value, so 6.5 / cos(60°) =
    	// 13.000000000000002 rounds to 13.0. A value such as 2.345, stored slightly below that,
    	// rounds to 2.34. The input must be finite.
    	BigDecimal rounded =new BigDecimal(value);
    	rounded = rounded.setScale(2, BigDecimal.ROUND_HALF_UP);
		return (float) rounded.doubleValue();
    }
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// With TYPE_ORIENTATION, values[1] is the pitch in degrees. degrees holds whole degrees,
		// truncated toward zero, and is converted to radians only inside cos and sin.
		pitch = event.values[1];
		// For example, a pitch of -45.7 gives 45, so tilting either way gives the same result.
		int degrees = (int) Math.abs(pitch);
		if (isDistanceMode) {
			// distance to the point aimed at, from the phone height and the pitch angle
			double distance = mSelfHeight / Math.cos(degrees * Math.PI / 180);
			mDistance = roundToTwoDecimals(distance);
			if (isDesktopMode) {
				mToast.setText(getString(R.string.distanceis)+mDistance+getString(R.string.cm)+
						"\n\n"+getString(R.string.currentMode)+
						getString(R.string.mode_desktop)+
						"\n"+getString(R.string.phoneHeight)+mSelfHeight+getString(R.string.cm));
			} else {
				mToast.setText(getString(R.string.distanceis)+mDistance+getString(R.string.m)+
						"\n\n"+getString(R.string.currentMode)+
						getString(R.string.mode_long)+
						"\n"+getString(R.string.humanHeight)+mSelfHeight+getString(R.string.m));
			}
			
		} else {
			// object height from the locked distance and the current pitch angle
			double slantLength = (mSelfHeight - 0.1) / Math.cos(degrees * Math.PI / 180);
			double verticalLength = slantLength * Math.sin(degrees * Math.PI / 180);
			// Example: height 1.7, locked mDistance 3.0 and 60 degrees give slantLength = 1.6 /
			// 0.5 = 3.2 and verticalLength ≈ 2.771, so objectHeight = 1.6 × 0.2 / 2.771 ≈ 0.1155,
			// shown as 0.12.
			double objectHeight = (mSelfHeight-0.1) * (slantLength - mDistance) / verticalLength;
			// BigDecimal rejects a value that is not finite, as when aimed straight down (verticalLength 0)
			float height = Double.isFinite(objectHeight) ? roundToTwoDecimals(objectHeight) : (float) objectHeight;
			if (isDesktopMode) {
				mToast.setText(getString(R.string.heightis)+height+getString(R.string.cm)+
						"\n\n"+getString(R.string.currentMode)+
						getString(R.string.mode_desktop)+
						"\n"+getString(R.string.phoneHeight)+mSelfHeight+
						getString(R.string.cm));
			} else {
				mToast.setText(getString(R.string.heightis)+height+getString(R.string.m)+						
						"\n\n"+getString(R.string.currentMode)+
						getString(R.string.mode_long)+
						"\n"+getString(R.string.humanHeight)+mSelfHeight+
						getString(R.string.m));
			}
			
		}
		// Skipped while a dialog has focus, so readings do not appear over the settings or help
		// dialogs.
		if (hasWindowFocus()) {
			mToast.show();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Prefills the field with the saved height for the picked mode, defaulting to 6.5 for
		// desktop and 1.7 for long, and records the pending choice.
		if (checkedId == mRdoBtn_Desktop.getId()) {
            chosenDesktopMode = true;
			mInputHeightET.setText(mSharedPref.getFloat(PHONEHEIGHT, 6.5f)+"");
			mInputTv.setText(R.string.input_phone_height);
		} else if (checkedId == mRdoBtn_Long.getId()) {
			mInputHeightET.setText(mSharedPref.getFloat(HUMANHEIGHT, 1.7f)+"");
			chosenDesktopMode = false;
			mInputTv.setText(R.string.input_human_height);
		}
		mInputHeightET.setSelection(mInputHeightET.getText().toString().length());
	}
}
