/*
 * Opens the camera once the preview surface exists, passes each preview frame to a zxing QR
 * reader, and acts when the decoded text parses as a user through IOWriter.readUser. In that case
 * it releases the camera and opens that user's home page. hasSurface tracks the surface's
 * lifetime, so onResume, surfaceCreated and the permission result open the camera only when there
 * is somewhere to draw. onPause and surfaceDestroyed release it. A failed open asks for the camera
 * permission at most once per activity instance.
 */
package com.zr.zzl.cus;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zr.connection.IOWriter;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.entity.UserInfo;

/**
 * 扫描二维码名片: 相机预览的每一帧 (NV21) 用 zxing 解码, 是名片则打开该用户的主页。
 */
public class TD_ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public static void launch(Context c, Intent intent) {
		WebViewActivity.start(c, intent, TD_ScanActivity.class);
	}

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * hasSurface is true from surfaceCreated until surfaceDestroyed; asked limits the permission
	 * request to a single try.
	 */
	private boolean hasSurface, asked;
	/**
	 * One reader serves every frame and is reset after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.td_scan);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface)
			openCamera();
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	private void openCamera() {
		// The guard makes repeated calls from onResume, surfaceCreated and the permission result
		// harmless.
		if (camera != null)
			return;
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// Any failure, whether a missing permission, a busy camera or a surface error,
			// releases what was opened, leaving camera null for a later retry.
			releaseCamera();
			// 没有相机权限时请求一次
			if (!asked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				asked = true;
				requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
			}
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared first so no frame is delivered while or after the camera is
			// stopped.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Opens only if the surface exists; otherwise surfaceCreated opens it later.
		if (hasSurface && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			openCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		decode(data, size.width, size.height);
	}

	/** 解码一帧 NV21 图像; 是名片则打开用户主页并关闭扫描, 返回 true */
	boolean decode(byte[] data, int width, int height) {
		String text;
		try {
			// The source covers the whole frame from offset 0,0 without mirroring; in NV21 the
			// first width × height bytes are the luminance plane the reader uses.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception e) {
			// Frames without a readable code throw, so most frames end here with false; finally
			// resets the reader either way.
			return false;
		} finally {
			reader.reset();
		}
		UserInfo user = IOWriter.readUser(text);
		// Decoded text that is not a user card is ignored and scanning continues with the next
		// frame.
		if (user == null)
			return false;
		// Releasing first stops further frames from being decoded while the activity finishes.
		releaseCamera();
		Intent intent = new Intent();
		intent.putExtra("user", user);
		HomePageActivity.launch(this, intent);
		finish();
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		hasSurface = false;
		releaseCamera();
	}
}
