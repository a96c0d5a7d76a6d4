/*
 * Opens the default camera through openDriver and keeps it, with its current preview size, for
 * other code to read through getCamera and getCameraResolution. Every method synchronizes on the
 * instance, so opening, swapping and reading never interleave. setCamera takes over ownership: the
 * camera held before is stopped and released. getCameraResolution returns null until openDriver
 * has succeeded once.
 */
package com.obvifen.paoxiang.ui.activitys.barcode;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;

import java.io.IOException;

/**
 * Opens the back camera for scanning and keeps it, with the size of its preview frames.
 */
public class CameraManager {

	private Camera camera;
	private Point cameraResolution;

	public CameraManager(Context context) {
	}

	/**
	 * Opens the camera unless it is open already.
	 *
	 * @throws IOException when no camera can be opened (none, or in use elsewhere)
	 */
	public synchronized void openDriver() throws IOException {
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				throw new IOException("Camera could not be opened", e);
			}
			if (camera == null) {
				throw new IOException("No back camera");
			}
		}
		// The size is read again even when the camera was already open, so a repeat call refreshes
		// cameraResolution.
		Camera.Size size = camera.getParameters().getPreviewSize();
		cameraResolution = new Point(size.width, size.height);
	}

	public synchronized Camera getCamera() {
		return camera;
	}

	/**
	 * Replaces the held camera; the one held before is stopped and released (setCamera(null)
	 * frees the camera for the next openDriver).
	 */
	public synchronized void setCamera(Camera newCamera) {
		if (camera != null && camera != newCamera) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
		}
		camera = newCamera;
	}

	/**
	 * @return preview frame size: x the width, y the height (camera landscape orientation)
	 */
	public synchronized Point getCameraResolution() {
		return cameraResolution;
	}
}
