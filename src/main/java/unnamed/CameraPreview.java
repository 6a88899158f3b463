/*
 * Ties the device camera to a SurfaceView's surface life. The constructor opens the camera and
 * registers for the holder's callbacks. surfaceCreated attaches the preview display,
 * surfaceChanged sets 640x480, rotates and starts the preview, and surfaceDestroyed stops and
 * releases it. Each callback returns early while the camera is null.
 */
package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import scanpay.it.ScanPayActivity;

/**
 * Opens the camera with the view and shows its preview at 640x480, the frame size CardDetectTask
 * reads. The camera is released when the surface goes; getCamera() is null without one.
 */
public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	private Camera camera;

	public CameraPreview(Context context, ScanPayActivity activity)
	{
		super(context);

		try
		{
			camera = Camera.open();
		}
		catch (RuntimeException e)
		{
			// in use by another application, or no permission
			camera = null;
		}

		getHolder().addCallback(this);
	}

	public final Camera getCamera()
	{
		return camera;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			// On IOException only the stack trace is printed; surfaceChanged still starts the
			// preview.
			if (camera != null)
				camera.setPreviewDisplay(holder);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (camera == null)
			return;

		Camera.Parameters params = camera.getParameters();
		// The width and height passed in are ignored: the preview is always 640x480.
		params.setPreviewSize(640, 480);
		camera.setParameters(params);
		// the screen is portrait, the camera's frames are landscape
		camera.setDisplayOrientation(90);
		camera.startPreview();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder)
	{
		if (camera == null)
			return;

		// The preview callback is cleared before stopping, so no frame reaches a listener after
		// the release.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		// After this, getCamera() returns null and a repeated call returns early.
		camera = null;
	}
}
