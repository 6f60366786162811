/*
 * Scans a QR code from the camera preview and returns its text as the "result" extra with
 * RESULT_OK; the back button returns RESULT_CANCELED. The camera is opened in onResume and
 * released in onPause. Preview starts only once both the camera and the surface exist, so
 * whichever arrives second calls startPreview. Frames arrive one at a time through the one-shot
 * preview callback. Each frame is decoded on the spot, and a failure re-arms the callback for the
 * next frame.
 */
package com.app.obd.erweima;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.app.obd.generations.BaseActivity;
import com.app.obd.generations.R;
import com.app.obd.utils.DialogUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码: decodes the QR code in the camera's preview frames (NV21) and returns its text to
 * the caller as the String extra "result".
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,Camera.PreviewCallback,View.OnClickListener
{
	private static final String TAG = MipcaActivityCapture.class.getSimpleName();

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set by the surface callbacks; onResume reads it to know whether the surface already exists.
	 */
	private boolean hasSurface=false;
	private final QRCodeReader reader=new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		holder=((SurfaceView)findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.capture_imageview_back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() with no argument opens the first back-facing camera and returns null
			// when the device has none, which the check below also covers.
			camera=Camera.open();
		} catch (RuntimeException e) {
			// Camera in use, or the CAMERA permission refused.
			camera=null;
		}
		if (camera==null){
			DialogUtil.toast(this, getString(R.string.capture_camera_fail));
			finish();
			return;
		}
		Camera.Parameters p=camera.getParameters();
		// Continuous-picture focus is set only when the camera lists it; otherwise the default
		// focus mode stays.
		if (p.getSupportedFocusModes()!=null&&p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
			p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(p);
		}
		// One frame at a time: each failed decode asks for the next frame.
		camera.setOneShotPreviewCallback(this);
		if (hasSurface)
			startPreview();
	}

	@Override
	protected void onPause() {
		if (camera!=null){
			// The callback is cleared before release so no frame is delivered after the camera is
			// gone.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera=null;
		}
		super.onPause();
	}

	private void startPreview(){
		try {
			camera.setPreviewDisplay(holder);
			// Rotates only what is shown on screen; the byte arrays handed to onPreviewFrame keep
			// the sensor's orientation.
			camera.setDisplayOrientation(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT?90:0);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "preview failed", e);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// A frame can still arrive after onPause has released the camera and set this field to
		// null.
		if (camera==null)
			return;
		// The buffer's layout follows the camera's preview size, so the decoder needs those
		// dimensions.
		Camera.Size size=camera.getParameters().getPreviewSize();
		String text=decode(data, size.width, size.height);
		if (text==null){
			// A one-shot callback fires once, so it must be set again or scanning stops.
			camera.setOneShotPreviewCallback(this);
			return;
		}
		Intent it=new Intent();
		// Only a decoded frame reaches here, and the activity finishes right away, so one result
		// is returned per scan.
		it.putExtra("result", text);
		setResult(RESULT_OK, it);
		finish();
	}

	/**
	 * Reads the Y plane of an NV21 frame; null when no QR code is found.
	 */
	private String decode(byte[] data,int width,int height){
		// NV21 begins with a width*height luminance plane, e.g. 640x480 needs at least 307200
		// bytes; a shorter buffer cannot be read.
		if (data==null||data.length<width*height)
			return null;
		try {
			// Crops nothing (left 0, top 0, full width and height) and does not mirror the image.
			PlanarYUVLuminanceSource source=new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Runs after success and failure alike, so no state from this frame carries over to
			// the next decode.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		hasSurface=true;
		if (camera!=null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		// Cleared so a later onResume waits for surfaceCreated before starting the preview.
		hasSurface=false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_imageview_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
}
