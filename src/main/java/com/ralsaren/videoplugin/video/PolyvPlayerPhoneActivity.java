/*
 * Plays video through the inherited player screen and, when the intent's hasCamera flag is true,
 * lays a small front-camera preview over it in the top-right corner. onCreate adds the
 * SurfaceView, onStart opens the first front-facing camera, and the surface callbacks pass its
 * holder to the camera. startPreview runs from both paths and does nothing until both the camera
 * and the holder exist, so the arrival order does not matter. onStop stops and releases the
 * camera, so onStart can open it again.
 */
package com.ralsaren.videoplugin.video;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * 竖屏视频播放界面（不传 playMode，PolyvPlayerActivity 按竖屏打开），
 * hasCamera 时在播放器上方的小窗口里显示前置摄像头的预览，页面停止时释放摄像头
 */
public class PolyvPlayerPhoneActivity extends PolyvPlayerActivity implements SurfaceHolder.Callback {
	private boolean hasCamera;
	private Camera camera;
	private SurfaceHolder cameraHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasCamera = getIntent().getBooleanExtra("hasCamera", false);
		if (hasCamera) {
			// 小窗口 120x160dp，放在右上角，盖在播放器上
			float density = getResources().getDisplayMetrics().density;
			// At density 3.0 this gives a 360x480 pixel window.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (120 * density), (int) (160 * density), Gravity.TOP | Gravity.END);
			SurfaceView cameraView = new SurfaceView(this);
			cameraView.setZOrderMediaOverlay(true);
			cameraView.getHolder().addCallback(this);
			addContentView(cameraView, params);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The null check stops a second open when onStart runs without an onStop before it.
		if (hasCamera && camera == null) {
			openFrontCamera();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void openFrontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// If no camera faces front, the loop ends with camera still null and no preview is shown.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				camera = Camera.open(i);
				// 前置摄像头是镜像的，竖屏时按它的安装角度反向旋转
				camera.setDisplayOrientation((360 - info.orientation % 360) % 360);
				startPreview();
				return;
			}
		}
	}

	private void startPreview() {
		if (camera == null || cameraHolder == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(cameraHolder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		cameraHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		cameraHolder = null;
		if (camera != null) {
			camera.stopPreview();
		}
	}
}
