/*
 * Scans a QR code from the camera preview and checks it against a checkpoint handed in by the
 * caller. onCreate reads the scan type and wrapped checkpoint from the launching intent, then
 * initViews opens the camera through a camera manager, attaches the preview and starts the
 * animated scan line. Each preview frame is rotated to portrait, cropped to the on-screen scan box
 * and decoded with ZBar, and the canDecode flag stops decoding once a result is taken. dealBarCode
 * compares the code and then starts the running screen, returns a checkpoint result or reports an
 * error, depending on the request code. Pause and back drop the camera reference, and onResume
 * rebuilds the views when it is null.
 */
package com.obvifen.paoxiang.ui.activitys.barcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dtr.zbar.build.ZBarDecoder;
import com.obvifen.paoxiang.R;
import com.obvifen.paoxiang.models.models.PlanTrackCheckpointInfo;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.ui.activitys.base.BaseActivity;
import com.obvifen.paoxiang.ui.activitys.plan.RunningActivity;
import com.obvifen.paoxiang.utils.CommonTool;
import com.obvifen.paoxiang.utils.ToastUtil;

import java.io.IOException;
import java.lang.reflect.Field;

import org.parceler.Parcels;

public class CaptureActivity extends BaseActivity {
	private static final String TAG = CaptureActivity.class.getSimpleName();
	private Camera mCamera;
	private Activity mActivity = this;
	private CameraManager mCameraManager;
	/**
	 * Scan box in rotated camera-frame coordinates; initCrop rebuilds it on every frame that gets
	 * past the canDecode check, so it is null until the first such frame.
	 */
	private Rect mCropRect = null;
	private FrameLayout scanPreview;
	private RelativeLayout scanContainer;
	private RelativeLayout scanCropView;
	private ImageView scanLine;
	private TextView scanResult;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;// 自动对焦Handler
	/**
	 * Set while a preview view is attached; doAutoFocus only refocuses while it is true, so
	 * clearing it ends the focus loop.
	 */
	boolean previewing;
	/**
	 * Read at the start of every preview frame and cleared once a code is accepted, so the same
	 * code is not handled twice; onResume sets it back to true.
	 */
	boolean canDecode = true;
	/**
	 * Holds the barcode the scanned text must match, unwrapped from the intent or from saved
	 * state.
	 */
	PlanTrackCheckpointInfo mCurPlanTrackCheckpointInfo=null;

	String mScanType=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_saoyisao);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏

		RelativeLayout rlNavBar = (RelativeLayout) findViewById(R.id.rl_nav_bar);
		TextView tvNavTitle = (TextView) rlNavBar.findViewById(R.id.tv_nav_title);
		tvNavTitle.setText("扫描二维码");

		Button btnLeft = (Button) rlNavBar.findViewById(R.id.btn_nav_back);
		btnLeft.setText("");
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent i = getIntent();
		mScanType=i.getStringExtra("scan_type");

		// An empty type finishes at once, and a type other than RunningCheckpoint sets up no
		// views, so only RunningCheckpoint reaches the camera.
		if(TextUtils.isEmpty(mScanType)) {
			ToastUtil.showToastInfoSingle("参数传递错误", 1, false);
			finish();
		}else if(TextUtils.equals("RunningCheckpoint",mScanType)){
			Parcelable ptci=i.getParcelableExtra("checkpoint_info");
			if(ptci!=null) {
				mCurPlanTrackCheckpointInfo = Parcels.unwrap(ptci);
				if (mCurPlanTrackCheckpointInfo == null) {
					ToastUtil.showToastInfoSingle("参数传递错误", 1, false);
					finish();
				}
			}

			findViews();
			// The handler must exist before initViews, because the autofocus callback posts to it.
			autoFocusHandler = new Handler();

			initViews();

			dealHDProgressDialog("已扫描二维码,正在处理...", false);

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The same keys as the launching intent are used, so onRestoreInstanceState reads them
		// back the same way.
		outState.putString("scan_type",mScanType);
		if(mCurPlanTrackCheckpointInfo!=null)
			outState.putParcelable("checkpoint_info", Parcels.wrap(mCurPlanTrackCheckpointInfo));
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			mScanType=savedInstanceState.getString("scan_type");
			Parcelable ptci = savedInstanceState.getParcelable("checkpoint_info");
			if(ptci!=null)
				mCurPlanTrackCheckpointInfo=Parcels.unwrap(ptci);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1009 is handled; a RESULT_OK reply without the can_decode extra sets the
		// flag to false.
		switch (requestCode) {
			case 1009:
				if(resultCode == RESULT_OK && data!=null){
					canDecode = data.getBooleanExtra("can_decode",false);
				}
				break;
		}

	}
	private void findViews(){
		scanPreview = (FrameLayout) findViewById(R.id.scanPreview);
		scanResult = (TextView) findViewById(R.id.scanResult);
		scanContainer = (RelativeLayout) findViewById(R.id.scanContainer);
		scanCropView = (RelativeLayout) findViewById(R.id.scanCropView);
		scanLine = (ImageView) findViewById(R.id.scanLine);
	}
	@Override
	public void initViews(){
		// Removing the old preview first stops a second call from onResume from stacking two
		// preview views.
		if (mPreview != null){
			scanPreview.removeView(mPreview);
		}
		mCameraManager = new CameraManager(this);
		try {
			// finish only takes effect after this method returns, so a failed open still continues
			// to getCamera and the null branch below.
			mCameraManager.openDriver();
		} catch (IOException e) {
			L.e(TAG,e);
			ToastUtil.showToastInfoSingle("摄像头打开失败，请返回重新扫码", 1, true);
			finish();
		}
		mCamera = mCameraManager.getCamera();
		if (mCamera != null){
			// Create the preview view and add it to the preview frame
			mPreview = new CameraPreview(this,mCamera,previewCb,autoFocusCB);
			scanPreview.addView(mPreview);
			previewing = true;
			
			// Moves the scan line from the top of its parent down by 0.915 of the parent's height
			// over three seconds, then back, repeating without end.
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.915f);
			animation.setDuration(3000);
			animation.setRepeatCount(Animation.INFINITE);
			animation.setRepeatMode(Animation.REVERSE);
			scanLine.startAnimation(animation);
		}else{
			ToastUtil.showToastInfoSingle("摄像头打开失败，请返回重新扫码", 1, false);
			finish();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		try {
			// releaseCamera leaves mCamera null, so every resume after a pause reopens the driver
			// and rebuilds the preview; the catch below logs any failure from that.
			if (mCamera == null){
				L.e(TAG, "Previewing Stop...");
				previewing = false;
				initViews();
			}
			if (!canDecode) {
				canDecode = true;
			}
		} catch (Exception e) {
			L.e(TAG, e);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		releaseCamera();
	}

	private void releaseCamera() {
		previewing = false;
		mCamera = null;
		mCameraManager.setCamera(null);//设置释放mCamera对象
	}

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			// Once the preview stops, the focus loop ends here, and an autoFocus exception is
			// logged instead of thrown.
			if (previewing && mCamera != null)
				try {
					mCamera.autoFocus(autoFocusCB);
				} catch (Exception e) {
					L.e(TAG, e);
				}
		}
	};

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (!canDecode)
				return;

				// Rotates the first width*height bytes by 90 degrees clockwise: pixel (x, y) goes
				// to row x, column height-1-y. With width 4 and height 3, pixel (0, 0) lands at
				// index 0*3+3-0-1 = 2.
				Camera.Size size = camera.getParameters().getPreviewSize(); // 获取预览大小
				byte[] rotatedData = new byte[data.length];
				for (int y = 0; y < size.height; y++) {
					for (int x = 0; x < size.width; x++) {
						rotatedData[x * size.height + size.height - y - 1] = data[x
								+ y * size.width];
					}
				}
				// 宽高也要调整
				int tmp = size.width;
				// The swapped size gives the decoder the portrait frame's width and height.
				size.width = size.height;
				size.height = tmp;
				
				initCrop();

				ZBarDecoder zBarDecoder = new ZBarDecoder();
				String result = zBarDecoder.decodeCrop(rotatedData,
						size.width, size.height, mCropRect.left, mCropRect.top,
						mCropRect.width() , mCropRect.height());
				// A non-empty result clears canDecode before dealBarCode runs; an empty one leaves
				// the next frame free to decode.
				if (!TextUtils.isEmpty(result)) {
					scanResult.setText("");
					// If the camera was released in the meantime, the result is dropped and
					// decoding stays on.
					if (mCamera != null){
						canDecode = false;
						dealBarCode(result);
					}
				} else {
					canDecode = true;
				}
		}
	};
	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		// Each finished focus posts doAutoFocus a second later, and that calls autoFocus with this
		// callback again, which keeps focusing in a loop.
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	
	private void dealBarCode(String result){
		dealHDProgressDialog("已扫描二维码,正在处理...", false);
		// Demo mode accepts any code; otherwise both strings are trimmed, so whitespace at either
		// end is ignored.
		if(CommonTool.isDemoMode(mActivity)){
			processScanBarCode();
		}else if (TextUtils.equals(result.trim(), mCurPlanTrackCheckpointInfo.barcode.trim())) {
			processScanBarCode();
		} else {
			// A wrong code gives error_info back for request 1008, a toast and is_finish_all false
			// for 1010, and just a toast for other requests, and the screen always finishes.
			int reqCode=getIntent().getIntExtra("request_code",-1);
			if(reqCode==1008){
				Intent data = new Intent();
	            data.putExtra("error_info", "扫描失败，请重试！");
	            setResult(RESULT_OK, data);
			}else if(reqCode==1010){
				ToastUtil.showToastInfoSingle("扫描失败，请重试！", 1, false);
				Intent data = new Intent();
				data.putExtra("is_finish_all", false);
				setResult(RESULT_OK, data);
			}else {
				ToastUtil.showToastInfoSingle("扫描失败，请重试！", 1, false);
			}
			finish();
		}
	}
	void processScanBarCode(){
		Intent i = getIntent();
		int reqCode=i.getIntExtra("request_code",-1);
		// Without a positive request code nothing is started or returned, and the screen stays
		// open with decoding off until the next resume.
		if (reqCode>0) {
			String type=i.getStringExtra("scan_type");
			if(TextUtils.equals("RunningCheckpoint",type)){
				L.d(TAG, "检查点 -- " + mCurPlanTrackCheckpointInfo.checkpoint);
				//扫描的为起点
				if (TextUtils.equals("S", mCurPlanTrackCheckpointInfo.checkpoint_type)) {
					Intent data = new Intent();
					data.putExtra("checkpoint_next_no", 1);
					data.putExtra("track_id", i.getIntExtra("track_id", -1));
					data.setClass(mActivity, RunningActivity.class);
					startActivity(data);
				} else if (TextUtils.equals("E", mCurPlanTrackCheckpointInfo.checkpoint_type)) {
					Intent data = new Intent();
					data.putExtra("checkpoint_next_no", mCurPlanTrackCheckpointInfo.checkpoint);
					data.putExtra("local_track_id", i.getLongExtra("local_track_id", -1));
					setResult(RESULT_OK, data);
				} else {
					Intent data = new Intent();
					data.putExtra("checkpoint_next_no", mCurPlanTrackCheckpointInfo.checkpoint);
					data.putExtra("local_track_id", i.getLongExtra("local_track_id", -1));
					setResult(RESULT_OK, data);
				}
				
				finish();
			}
		}
	}
	
	private void initCrop() {
        // The resolution's x and y are swapped because frames are rotated to portrait before
        // decoding.
        int cameraWidth = mCameraManager.getCameraResolution().y;
        int cameraHeight = mCameraManager.getCameraResolution().x;

        /** 获取布局中扫描框的位置信息 */
        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);

        int cropLeft = location[0];
        // getLocationInWindow counts from the top of the window, so the status bar height is
        // subtracted to measure from below it.
        int cropTop = location[1] - getStatusBarHeight();

        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();

        /** 获取布局容器的宽高 */
        int containerWidth = scanContainer.getWidth();
        int containerHeight = scanContainer.getHeight();
        
        /** 计算最终截取的矩形的左上角顶点x坐标 */
        int x = cropLeft * cameraWidth / containerWidth;
		/** 计算最终截取的矩形的左上角顶点y坐标 */
        int y = cropTop * cameraHeight / containerHeight;
        
        /** 计算最终截取的矩形的宽度 */
        int width = cropWidth * cameraWidth / containerWidth;
        /** 计算最终截取的矩形的高度 */
        int height = cropHeight * cameraHeight / containerHeight;
       
        /**生成最终的截取的矩形 */
        mCropRect = new Rect(x, y, width + x, height + y);
    }

	private int getStatusBarHeight() {
	    int result = 0;
	    try {
	        // Reads the framework's internal status_bar_height resource ID by reflection; any
	        // failure returns 0, which leaves the crop top unadjusted.
	        Class<?> c = Class.forName("com.android.internal.R$dimen");
	        Object obj = c.newInstance();
	        Field field = c.getField("status_bar_height");
	        int statusBarHeightResId = Integer.parseInt(field.get(obj).toString());
	        result = getResources().getDimensionPixelSize(statusBarHeightResId);
	    } catch (Exception e1) {
	        e1.printStackTrace();
	    }
	    return result;
	}

}
