/*
 * Shows a camera's preview on this surface and restarts it whenever the surface changes: stop,
 * turn the display 90 degrees, attach the surface and the frame callback, start, then ask for one
 * auto focus. The camera is owned elsewhere, and this view never opens or releases it. Failures go
 * to L.e and are not rethrown, so a surface callback never throws.
 */
package com.obvifen.paoxiang.ui.activitys.barcode;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obvifen.paoxiang.tools.L;

/**
 * Shows the camera preview (turned to portrait), handing every frame to the preview callback and
 * starting auto focus once the preview runs.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = CameraPreview.class.getSimpleName();

	private final Camera mCamera;
	private final Camera.PreviewCallback previewCallback;
	private final Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb,
			Camera.AutoFocusCallback autoFocusCb) {
		super(context);
		mCamera = camera;
		previewCallback = previewCb;
		autoFocusCallback = autoFocusCb;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			L.e(TAG, e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// With no surface there is nothing to show the preview on, so the camera is left as it is.
		if (holder.getSurface() == null) {
			return;
		}
		try {
			// Restart the preview on the new surface
			mCamera.stopPreview();
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			// Only one auto focus is asked for here; any repeat is up to autoFocusCallback.
			mCamera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			// The camera may have been released (activity paused) or lack auto focus
			L.e(TAG, e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The activity releases the camera (CameraManager.setCamera(null))
	}
}
