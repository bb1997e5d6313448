/*
 * Shows the live camera feed on a SurfaceView, rotated 90 degrees. The constructor opens the
 * camera and hands it to a CameraCallback. The callback follows the surface lifecycle: it attaches
 * the surface when created, starts the preview when it changes, and stops and releases the camera
 * when destroyed.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

@SuppressLint("NewApi")
public class CameraPreview extends SurfaceView
{
	public SurfaceHolder holder;
	public Camera camera;
	public Context context;

	@SuppressWarnings("deprecation")
	public CameraPreview(Context context)
	{
		super(context);
		camera = Camera.open();
		// A fixed 90-degree rotation makes the preview appear upright when the screen is in
		// portrait.
		camera.setDisplayOrientation(90);
		holder = getHolder();
		holder.addCallback(new CameraCallback(camera));
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	public class CameraCallback implements SurfaceHolder.Callback
	{
		public Camera camera;

		public CameraCallback(Camera camera)
		{
			this.camera = camera;
		}

		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
				int arg3)
		{
			if (camera == null){
				return;
			}
			camera.startPreview();
		}

		@Override
		public void surfaceCreated(SurfaceHolder arg0)
		{
			try
			{
				// The camera is null after an earlier surfaceDestroyed or a failed attach, so a
				// recreated surface reopens it and also stores it in the outer view's field.
				if (camera == null){
					camera = Camera.open();
					camera.setDisplayOrientation(90);
					CameraPreview.this.camera = camera;
				}
				camera.setPreviewDisplay(arg0);
			} catch (IOException e)
			{
				e.printStackTrace();
				camera.release();
				camera = null;
			}

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder arg0)
		{
			if (camera == null){
				return;
			}
			// The preview is stopped before release, and the field is then cleared so the null
			// checks in the other callbacks skip this camera.
			camera.stopPreview();
			camera.release();
			camera = null;
		}

	}

}
