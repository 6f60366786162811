/*
 * Lets the user set tyre pressure and temperature alarm limits with sliders and sends them to a
 * device as one UDP command. Five seek bars map their progress linearly onto fixed bar and °C
 * ranges and keep the chosen values as integers, while three radio groups only change the units
 * shown. Saving or restoring defaults packs the values into a 14-character hex command, and
 * sendData hands it to a background Client thread. That thread sends the command, waits for a
 * reply and passes it to loadResult. Results reach the screen through mHandler, and a success
 * reply stores the limits in the shared TjbApp.taiyaModel, which init reads to restore the
 * sliders.
 */
package com.app.obd.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.obd.app.TjbApp;
import com.app.obd.generations.R;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;

import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.sql.Timestamp;
import java.util.Locale;

/**
 * Acts as its own click, slider and radio-group listener, so each callback switches on the view id
 * to tell the widgets apart.
 */
public class TaiYaFragment1 extends Fragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {
    private final String TAG = TaiYaFragment1.class.getSimpleName();
	private Activity mActivity;
	private Button mBtnTaiyaSave, mBtnTaiyaNormal;
	private SeekBar mSeekbarFrontHighP, mSeekbarFrontLowP, mSeekbarBackHighP,
			mSeekbarBackLowP, mSeekbarHighT;
	private TextView mTxtFrontHighP, mTxtFrontHighMin, mTxtFrontHighMax,
			mTxtFrontLowP, mTxtFrontLowMin, mTxtFrontLowMax, mTxtBackHighP,
			mTxtBackHighMin, mTxtBackHighMax, mTxtBackLowP, mTxtBackLowMin,
			mTxtBackLowMax, mTxtHighT, mTxtHighMin, mTxtHighMax;
	private RadioGroup mRgFrontTaiya, mRgBackTaiya, mRgTemp;
	/**
	 * Slider ranges are 2.6–3.6 bar for high pressure, 1.3–2.5 bar for low pressure and 60–85 °C
	 * for temperature. The defaults of 3.0 bar, 1.8 bar and 75 °C lie inside them.
	 */
	private final double mHighMinBar = 2.6, mHighMaxBar = 3.6, mLowMinBar = 1.3, mLowMaxBar = 2.5,
	        mHighMinT = 60, mHighMaxT = 85, mDefaultLowBar = 1.8, mDefaultHighBar = 3.0;
	private final int mDefaultT = 75;
	/**
	 * Chosen limits as integers: pressures in hundredths of a bar (3.0 bar is 300) and temperature
	 * in whole °C. Save checks and encodes these fields, not the text on screen.
	 */
	private int frontHighValue, frontLowValue, backHighValue, backLowValue, highTempValue;
	/**
	 * Message codes for mHandler: SHOW_TOAST shows msg.obj as toast text, and INIT_DEFAULT resets
	 * the sliders to the defaults.
	 */
	private final int SHOW_TOAST = 1;
	private final int INIT_DEFAULT = 2;
	/**
	 * isThread is true while a Client thread is sending and stops sendData from starting another.
	 * isClickDefault marks that the command in flight is the restore-defaults one, and loadResult
	 * reads it.
	 */
	private boolean isThread, isClickDefault = false;
	private Thread mThread;
    /**
     * Created in init and held by Client only around receiving the reply.
     */
    public WifiManager.MulticastLock lock;
    private ProgressDialog progressDialog;
    /**
     * Built with no Looper argument, so it runs its messages on the thread that created the
     * fragment. Client posts here for toasts and the slider reset instead of touching views
     * itself.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            // String concatenation turns a null obj into the text "null" rather than throwing.
            String strObj = msg.obj + "";
            switch (what) {
                case SHOW_TOAST:
                    DialogUtil.toast(mActivity, strObj);
                    break;
                case INIT_DEFAULT:
                    initDefaultValue();
                    break;
            }
        };
    };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Used later by init for the Wi-Fi service, by the progress dialog and by toasts.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_taiya1, container, false);
		mRgFrontTaiya = (RadioGroup) view.findViewById(R.id.rg_front_taiya);
		mRgBackTaiya = (RadioGroup) view.findViewById(R.id.rg_back_taiya);
		mRgTemp = (RadioGroup) view.findViewById(R.id.rg_temp);
		mTxtFrontHighP = (TextView) view.findViewById(R.id.txt_front_high_P);
		mTxtFrontHighMin = (TextView) view.findViewById(R.id.txt_front_high_min);
		mTxtFrontHighMax = (TextView) view.findViewById(R.id.txt_front_high_max);
		mTxtFrontLowP = (TextView) view.findViewById(R.id.txt_front_low_P);
		mTxtFrontLowMin = (TextView) view.findViewById(R.id.txt_front_low_min);
		mTxtFrontLowMax = (TextView) view.findViewById(R.id.txt_front_low_max);
		mTxtBackHighP = (TextView) view.findViewById(R.id.txt_back_high_P);
		mTxtBackHighMin = (TextView) view.findViewById(R.id.txt_back_high_min);
		mTxtBackHighMax = (TextView) view.findViewById(R.id.txt_back_high_max);
		mTxtBackLowP = (TextView) view.findViewById(R.id.txt_back_low_P);
		mTxtBackLowMin = (TextView) view.findViewById(R.id.txt_back_low_min);
		mTxtBackLowMax = (TextView) view.findViewById(R.id.txt_back_low_max);
		mTxtHighT = (TextView) view.findViewById(R.id.txt_high_T);
		mTxtHighMin = (TextView) view.findViewById(R.id.txt_high_min);
		mTxtHighMax = (TextView) view.findViewById(R.id.txt_high_max);
		mSeekbarFrontHighP = (SeekBar) view
				.findViewById(R.id.seekbar_front_high_P);
		mSeekbarFrontLowP = (SeekBar) view.findViewById(R.id.seekbar_front_low_P);
		mSeekbarBackHighP = (SeekBar) view.findViewById(R.id.seekbar_back_high_P);
		mSeekbarBackLowP = (SeekBar) view.findViewById(R.id.seekbar_back_low_P);
		mSeekbarHighT = (SeekBar) view.findViewById(R.id.seekbar_high_T);
		mBtnTaiyaSave = (Button) view.findViewById(R.id.btn_taiya_save);
		mBtnTaiyaNormal = (Button) view.findViewById(R.id.btn_taiya_normal);
		// init runs before setListener, so the setProgress calls in init do not reach
		// onProgressChanged, and the labels keep the text init writes.
		init();
		setListener();
		return view;
	}

	private void init() {
		// The multicast lock is only created here; Client acquires and releases it for each reply.
		WifiManager manager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		lock = manager.createMulticastLock("test wifi");
		// Limit labels always start in bar and °C.
		mTxtFrontHighMin.setText(mHighMinBar + getResources().getString(R.string.bar));
		mTxtFrontHighMax.setText(mHighMaxBar + getResources().getString(R.string.bar));
		mTxtFrontLowMin.setText(mLowMinBar + getResources().getString(R.string.bar));
		mTxtFrontLowMax.setText(mLowMaxBar + getResources().getString(R.string.bar));
		mTxtBackHighMin.setText(mHighMinBar + getResources().getString(R.string.bar));
		mTxtBackHighMax.setText(mHighMaxBar + getResources().getString(R.string.bar));
		mTxtBackLowMin.setText(mLowMinBar + getResources().getString(R.string.bar));
		mTxtBackLowMax.setText(mLowMaxBar + getResources().getString(R.string.bar));
		mTxtHighMin.setText((int)mHighMinT + getResources().getString(R.string.celsius));
		mTxtHighMax.setText((int)mHighMaxT + getResources().getString(R.string.celsius));
		// A zero in the shared model means no limit is stored, so the default is shown. Otherwise
		// the stored bar value drives the text, the int field and the slider. The slider position
		// inverts the mapping in onProgressChanged, (pressure − 2.6) / 1.0 × 100, truncated by the
		// int cast.
		if (TjbApp.taiyaModel.getFrontHighPressure() != 0) {
			mTxtFrontHighP.setText(TjbApp.taiyaModel.getFrontHighPressure()
					+ getResources().getString(R.string.bar));
			frontHighValue = (int) (TjbApp.taiyaModel.getFrontHighPressure() * 100);
			mSeekbarFrontHighP.setProgress((int) (((TjbApp.taiyaModel.getFrontHighPressure() - mHighMinBar) / 1) * 100));
		} else {
			// 300 is 3.0 bar, and progress 39 maps back to 0.39 × 1.0 + 2.6, about 2.99 bar.
			frontHighValue = 300;
			mTxtFrontHighP.setText(mDefaultHighBar
					+ getResources().getString(R.string.bar));
			mSeekbarFrontHighP.setProgress(39);
		}
		if (TjbApp.taiyaModel.getFrontLowPressure() != 0) {
			mTxtFrontLowP.setText(TjbApp.taiyaModel.getFrontLowPressure()
					+ getResources().getString(R.string.bar));
			frontLowValue = (int) (TjbApp.taiyaModel.getFrontLowPressure() * 100);
			// The low range spans 1.2 bar. A stored 1.8 bar gives (1.8 − 1.3) / 1.2 × 100 = 41.67,
			// cast to progress 41, the same position as the default.
			mSeekbarFrontLowP.setProgress((int) (((TjbApp.taiyaModel.getFrontLowPressure() - mLowMinBar) / 1.2) * 100));
		} else {
			frontLowValue = 180;
			mTxtFrontLowP.setText(mDefaultLowBar
					+ getResources().getString(R.string.bar));
			mSeekbarFrontLowP.setProgress(41);
		}
		if (TjbApp.taiyaModel.getBackHighPressure() != 0) {
			mTxtBackHighP.setText(TjbApp.taiyaModel.getBackHighPressure()
					+ getResources().getString(R.string.bar));
			backHighValue = (int) (TjbApp.taiyaModel.getBackHighPressure() * 100);
			mSeekbarBackHighP.setProgress((int) (((TjbApp.taiyaModel.getBackHighPressure() - mHighMinBar) / 1) * 100));
		} else {
			backHighValue = 300;
			mTxtBackHighP.setText(mDefaultHighBar
					+ getResources().getString(R.string.bar));
			mSeekbarBackHighP.setProgress(39);
		}
		if (TjbApp.taiyaModel.getBackLowPressure() != 0) {
			mTxtBackLowP.setText(TjbApp.taiyaModel.getBackLowPressure()
					+ getResources().getString(R.string.bar));
			backLowValue = (int) (TjbApp.taiyaModel.getBackLowPressure() * 100);
			mSeekbarBackLowP.setProgress((int) (((TjbApp.taiyaModel.getBackLowPressure() - mLowMinBar) / 1.2) * 100));
		} else {
			backLowValue = 180;
			mTxtBackLowP.setText(mDefaultLowBar
					+ getResources().getString(R.string.bar));
			mSeekbarBackLowP.setProgress(41);
		}
		if (TjbApp.taiyaModel.getHighTemperature() != 0) {
			mTxtHighT.setText(TjbApp.taiyaModel.getHighTemperature()
					+ getResources().getString(R.string.celsius));
			highTempValue = TjbApp.taiyaModel.getHighTemperature();
			// The temperature range spans 25 °C, so a stored 75 gives (75 − 60) / 25 × 100 =
			// progress 60.
			mSeekbarHighT.setProgress((int) (((TjbApp.taiyaModel.getHighTemperature() - mHighMinT) / 25) * 100));
		} else {
			highTempValue = mDefaultT;
			mTxtHighT.setText(mDefaultT
					+ getResources().getString(R.string.celsius));
			mSeekbarHighT.setProgress(60);
		}
	}

	/**
	 * Needs the views found in onCreateView first; this one object handles every widget.
	 */
	private void setListener() {
		mBtnTaiyaSave.setOnClickListener(this);
		mBtnTaiyaNormal.setOnClickListener(this);
		mSeekbarFrontHighP.setOnSeekBarChangeListener(this);
		mSeekbarFrontLowP.setOnSeekBarChangeListener(this);
		mSeekbarBackHighP.setOnSeekBarChangeListener(this);
		mSeekbarBackLowP.setOnSeekBarChangeListener(this);
		mSeekbarHighT.setOnSeekBarChangeListener(this);
		mRgFrontTaiya.setOnCheckedChangeListener(this);
		mRgBackTaiya.setOnCheckedChangeListener(this);
		mRgTemp.setOnCheckedChangeListener(this);
	}

    /**
     * Returns the current epoch time in milliseconds as a decimal string, which becomes the
     * timestamp field of each packet.
     */
    public static String getDate() {
        Timestamp d = new Timestamp(System.currentTimeMillis());
        String sn_Date_str = String.valueOf(d.getTime());
        return sn_Date_str;
    }
	/**
	 * Does nothing unless a device serial is set and the command is exactly 14 characters. Any
	 * in-range value gives 4 + 5 × 2 = 14 characters, since each field encodes to two hex digits.
	 * A new progress dialog replaces any earlier one. If a Client is still running, no second
	 * thread starts and this command is not sent.
	 */
	private void sendData(String udp_code_str1) {
		if (!Constants.Dev_SN.equals("")) {
			if (!TextUtils.isEmpty(udp_code_str1) && udp_code_str1.length() == 14) {
				dismissProgressDialog();
				showProgressDialog();
				if (!isThread) {
					isThread = true;
					mThread = new Thread(new Client(getDate(), udp_code_str1));
					mThread.start();
				}
			}
		}
	}

	private void showProgressDialog() {
		// The final false makes it non-cancelable, so it stays until dismissProgressDialog runs
		// after the Client loop ends.
		progressDialog = ProgressDialog.show(mActivity, getResources().getString(R.string.wating_text), getResources().getString(R.string.Send_data), false);
	}

	private void dismissProgressDialog() {
		// Clearing the field makes a second call do nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Runnable for a single command: the constructor takes the timestamp and the hex command, and
	 * run builds the packet from them plus the device serial.
	 */
	public class Client implements Runnable{
		private String udp_code_str1, udp_data0;

		public Client(String udp_data0, String udp_code_str1) {
			this.udp_data0 = udp_data0;
			this.udp_code_str1 = udp_code_str1;
		}

		@Override
		public void run() {
			// isThread is cleared at the end of the body, so each Client makes one pass and then
			// dismisses the dialog.
			while (isThread) {
				try {
					// Waits half a second before opening the socket; an interrupt only prints the
					// trace and carries on.
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				DatagramSocket socket = null;
				try {
					// Send "@@<serial>,<timestamp>,<command>" over UDP and wait for the device's reply
					InetAddress serverAddr = InetAddress.getByName(Constants.SERVER_HOST);
					socket = new DatagramSocket();
					// receive below gives up after 20 seconds with SocketTimeoutException, which
					// shows the timeout toast instead of the general failure toast.
					socket.setSoTimeout(20000);
					byte[] buf = ("@@" + Constants.Dev_SN + "," + udp_data0 + "," + udp_code_str1).getBytes();
					// Goes to port 8160 on Constants.SERVER_HOST; getBytes above uses the platform
					// default charset.
					DatagramPacket packet = new DatagramPacket(buf, buf.length, serverAddr, 8160);
					socket.send(packet);
					// The multicast lock is held while the reply is awaited and read.
					TaiYaFragment1.this.lock.acquire();
					try {
						// A reply longer than 4000 bytes is cut to the buffer size by receive.
						byte[] message = new byte[4000];
						DatagramPacket datagramPacket = new DatagramPacket(message,
								message.length);
						socket.receive(datagramPacket);
	                    // getData returns the whole 4000-byte buffer. trim removes every char up
	                    // to U+0020 from both ends, including the trailing zero bytes, which
	                    // leaves just the reply text for loadResult.
	                    String strMsg = new String(datagramPacket.getData()).trim();
	                    loadResult(strMsg);
					} catch (SocketTimeoutException e) {
						toast(getResources().getString(R.string.response_device_timeout));
					} finally {
						TaiYaFragment1.this.lock.release();
					}
				} catch (Exception e) {
					// Any other failure, such as an unresolvable host or a send error, is logged
					// and reported with the device-failure toast.
					Log.e(TAG, "Sending the command failed", e);
					toast(getResources().getString(R.string.response_device_fail));
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
				// Cleared only after loadResult has read isClickDefault, so the reply is handled
				// for the button that sent it.
				isThread = false;
				isClickDefault = false;
			}
			// Closes the dialog once the loop ends, whatever the outcome.
			dismissProgressDialog();
		}
	}

	/**
	 * Runs through INIT_DEFAULT after a successful restore-defaults reply and writes the same
	 * values and positions as the zero-model branches of init. Listeners are set by now, so a
	 * setProgress that moves a slider also fires onProgressChanged. That call rewrites the label
	 * in the selected unit and recomputes the int field from the slider position.
	 */
	private void initDefaultValue() {
		frontHighValue = 300;
		mTxtFrontHighP.setText(mDefaultHighBar
				+ getResources().getString(R.string.bar));
		mSeekbarFrontHighP.setProgress(39);
		frontLowValue = 180;
		mTxtFrontLowP.setText(mDefaultLowBar
				+ getResources().getString(R.string.bar));
		mSeekbarFrontLowP.setProgress(41);
		backHighValue = 300;
		mTxtBackHighP.setText(mDefaultHighBar
				+ getResources().getString(R.string.bar));
		mSeekbarBackHighP.setProgress(39);
		backLowValue = 180;
		mTxtBackLowP.setText(mDefaultLowBar
				+ getResources().getString(R.string.bar));
		mSeekbarBackLowP.setProgress(41);
		highTempValue = mDefaultT;
		mTxtHighT.setText(mDefaultT
				+ getResources().getString(R.string.celsius));
		mSeekbarHighT.setProgress(60);
	}

	@Override
	public void onClick(View v) {
		String udp_code_str1;
		switch (v.getId()) {
		case R.id.btn_taiya_save:
			isClickDefault = false;
			// Any value outside its slider range ends the save silently, with no toast and no
			// packet. Pressure limits are compared in hundredths, so 2.6 bar becomes 260.
			if (frontHighValue > mHighMaxBar * 100 || frontHighValue < mHighMinBar * 100) {
				return;
			}
			if (frontLowValue > mLowMaxBar * 100 || frontLowValue < mLowMinBar * 100) {
				return;
			}
			if (backHighValue > mHighMaxBar * 100 || backHighValue < mHighMinBar * 100) {
				return;
			}
			if (backLowValue > mLowMaxBar * 100 || backLowValue < mLowMinBar * 100) {
				return;
			}
			if (highTempValue > mHighMaxT || highTempValue < mHighMinT) {
				return;
			}
			// Pressures in kPa are encoded as value / 1.572 / 2, the temperature with an offset of 55
			udp_code_str1 = "C105"
                + Integer.toHexString((int) (frontLowValue / 1.572 / 2))
                + Integer.toHexString((int) (backLowValue / 1.572 / 2))
                + Integer.toHexString((int) (frontHighValue / 1.572 / 2))
                + Integer.toHexString((int) (backHighValue / 1.572 / 2))
                + Integer.toHexString(highTempValue + 55);
			// With the defaults, 180 / 1.572 / 2 = 57.25 gives hex 39, 300 / 1.572 / 2 = 95.4
			// gives 5f, and 75 + 55 = 130 gives 82. Upper-cased, the command is C10539395F5F82, in
			// the order front low, back low, front high, back high, temperature.
			udp_code_str1 = udp_code_str1.toUpperCase(Locale.getDefault());
			sendData(udp_code_str1);
			break;

		case R.id.btn_taiya_normal:
			// Set before sending, and only when no command is still running, so that only a
			// success reply to this command resets the sliders through INIT_DEFAULT.
			if (!isThread) {
				isClickDefault = true;
			}
			// Builds the same command as Save but from the constants, without the range checks.
			// The result is C10539395F5F82, independent of the slider positions.
			int defaultFrontHighP, defaultFrontLowP, defaultBackHighP, defaultBackLowP, defaultTemp;
			defaultFrontHighP = (int) (mDefaultHighBar * 100);
			defaultFrontLowP = (int) (mDefaultLowBar *100);
			defaultBackHighP = (int) (mDefaultHighBar * 100);
			defaultBackLowP = (int) (mDefaultLowBar * 100);
			defaultTemp = mDefaultT;
			udp_code_str1 = "C105"
                + Integer.toHexString((int) (defaultFrontLowP / 1.572 / 2))
                + Integer.toHexString((int) (defaultBackLowP / 1.572 / 2))
                + Integer.toHexString((int) (defaultFrontHighP / 1.572 / 2))
                + Integer.toHexString((int) (defaultBackHighP / 1.572 / 2))
                + Integer.toHexString(defaultTemp + 55);
			udp_code_str1 = udp_code_str1.toUpperCase(Locale.getDefault());
			sendData(udp_code_str1);
			break;
		}
	}

	/**
	 * Maps a slider position to a value as progress / 100 of the range plus its minimum. For
	 * example, progress 40 on a high-pressure slider gives 0.4 × 1.0 + 2.6 = 3.0 bar. The label
	 * uses the unit of the checked radio button, matched by its text, and the int field keeps
	 * hundredths of a bar or whole °C whatever unit is shown. fromUser is ignored, so programmatic
	 * setProgress calls land here too.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		String strRadio;
		switch (seekBar.getId()) {
		case R.id.seekbar_front_high_P:
			// Needs a checked button in the group, because its label text picks the display unit.
			strRadio = ((RadioButton) mRgFrontTaiya.findViewById(mRgFrontTaiya
					.getCheckedRadioButtonId())).getText().toString();
			double valueFrontHigh = (progress / 100.0 * (mHighMaxBar - mHighMinBar) + mHighMinBar);
			// Bar is rounded to one decimal, and kPa is bar × 100 rounded to a whole number. Any
			// label other than bar or kPa falls to the psi branch, bar × 14.5 to one decimal.
			if (strRadio.equals(getResources().getString(R.string.bar))) {
				BigDecimal b = new BigDecimal(valueFrontHigh);
				double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtFrontHighP.setText(f1 + strRadio);
			} else if (strRadio.equals(getResources().getString(R.string.kpa))) {
				BigDecimal b = new BigDecimal(100 * valueFrontHigh);
				int f1 = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				mTxtFrontHighP.setText(f1 + strRadio);
			} else {
				BigDecimal b = new BigDecimal(14.5 * valueFrontHigh);
				double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtFrontHighP.setText(f1 + strRadio);
			}
			// The cast truncates, so the stored value can sit just under what the rounded label
			// shows.
			frontHighValue = (int) (100 * valueFrontHigh);
			break;

		case R.id.seekbar_front_low_P:
			strRadio = ((RadioButton) mRgFrontTaiya.findViewById(mRgFrontTaiya
					.getCheckedRadioButtonId())).getText().toString();
			double valueFrontLow = (progress / 100.0 * (mLowMaxBar - mLowMinBar) + mLowMinBar);
			if (strRadio.equals(getResources().getString(R.string.bar))) {
			    BigDecimal b = new BigDecimal(valueFrontLow);
			    double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtFrontLowP.setText(f1 + strRadio);
			} else if (strRadio.equals(getResources().getString(R.string.kpa))) {
				BigDecimal b = new BigDecimal(100 * valueFrontLow);
				int f1 = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				mTxtFrontLowP.setText(f1 + strRadio);
			} else {
				BigDecimal b = new BigDecimal(14.5 * valueFrontLow);
				double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtFrontLowP.setText(f1 + strRadio);
			}
			// Progress 41 gives 0.41 × 1.2 + 1.3 = 1.792 bar, stored as 179 while the bar label
			// shows 1.8.
			frontLowValue = (int) (100 * valueFrontLow);
			break;

		case R.id.seekbar_back_high_P:
			strRadio = ((RadioButton) mRgBackTaiya.findViewById(mRgBackTaiya
					.getCheckedRadioButtonId())).getText().toString();
			double valueBackHigh = (progress / 100.0 * (mHighMaxBar - mHighMinBar) + mHighMinBar);
			if (strRadio.equals(getResources().getString(R.string.bar))) {
				BigDecimal b = new BigDecimal(valueBackHigh);
				double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtBackHighP.setText(f1 + strRadio);
			} else if (strRadio.equals(getResources().getString(R.string.kpa))) {
				BigDecimal b = new BigDecimal(100 * valueBackHigh);
				int f1 = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				mTxtBackHighP.setText(f1 + strRadio);
			} else {
				BigDecimal b = new BigDecimal(14.5 * valueBackHigh);
				double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtBackHighP.setText(f1 + strRadio);
			}
			backHighValue = (int) (100 * valueBackHigh);
			break;

		case R.id.seekbar_back_low_P:
			strRadio = ((RadioButton) mRgBackTaiya.findViewById(mRgBackTaiya
					.getCheckedRadioButtonId())).getText().toString();
			double valueBackLow = (progress / 100.0 * (mLowMaxBar - mLowMinBar) + mLowMinBar);
			if (strRadio.equals(getResources().getString(R.string.bar))) {
				BigDecimal b = new BigDecimal(valueBackLow);
				double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtBackLowP.setText(f1 + strRadio);
			} else if (strRadio.equals(getResources().getString(R.string.kpa))) {
				BigDecimal b = new BigDecimal(100 * valueBackLow);
				int f1 = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				mTxtBackLowP.setText(f1 + strRadio);
			} else {
				BigDecimal b = new BigDecimal(14.5 * valueBackLow);
				double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtBackLowP.setText(f1 + strRadio);
			}
			backLowValue = (int) (100 * valueBackLow);
			break;

		case R.id.seekbar_high_T:
			strRadio = ((RadioButton) mRgTemp.findViewById(mRgTemp
					.getCheckedRadioButtonId())).getText().toString();
			// Each step is 0.25 °C. Any label other than Celsius uses value / 0.556 + 32, so 75 °C
			// shows as 167.
			double valueHighT = (progress / 100.0 * (mHighMaxT - mHighMinT) + mHighMinT);
			if (strRadio.equals(getResources().getString(R.string.celsius))) {
				BigDecimal b = new BigDecimal(valueHighT);
				int f1 = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				mTxtHighT.setText(f1 + strRadio);
			} else {
				BigDecimal b = new BigDecimal(valueHighT / 0.556 + 32);
				int f1 = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				mTxtHighT.setText(f1 + strRadio);
			}
			// Truncates, so progress 62 gives 75.5 °C, shown as 76 but stored as 75.
			highTempValue = (int) valueHighT;
			break;
		}
	}

	/**
	 * Required by SeekBar.OnSeekBarChangeListener; touch start and stop do nothing here or in the
	 * next method.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Rewrites the range labels and the current value in the newly chosen unit, recomputing the
	 * value from the slider position rather than the int fields. The int fields, and so the
	 * command, do not change.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.rg_front_taiya:
			if (checkedId == R.id.rd_front_bar) {
				mTxtFrontHighMin.setText(mHighMinBar
						+ getResources().getString(R.string.bar));
				mTxtFrontHighMax.setText(mHighMaxBar
						+ getResources().getString(R.string.bar));
				mTxtFrontLowMin.setText(mLowMinBar
						+ getResources().getString(R.string.bar));
				mTxtFrontLowMax.setText(mLowMaxBar
						+ getResources().getString(R.string.bar));
				// Same mapping as onProgressChanged, rounded to one decimal.
				BigDecimal b = new BigDecimal(mSeekbarFrontHighP.getProgress() / 100.0 * (mHighMaxBar - mHighMinBar) + mHighMinBar);
				double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtFrontHighP.setText(f1 + getResources().getString(R.string.bar));

				BigDecimal b1 = new BigDecimal(mSeekbarFrontLowP.getProgress() / 100.0 * (mLowMaxBar - mLowMinBar) + mLowMinBar);
				f1 = b1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtFrontLowP.setText(f1 + getResources().getString(R.string.bar));

			} else if (checkedId == R.id.rd_front_psi) {
				// psi is bar × 14.5 to one decimal, so the 2.6 bar minimum shows as 37.7 psi and
				// the 3.6 bar maximum as 52.2 psi.
				double f1 = new BigDecimal(mHighMinBar * 14.5).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtFrontHighMin.setText(f1 + getResources().getString(R.string.psi));
				f1 = new BigDecimal(mHighMaxBar * 14.5).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtFrontHighMax.setText(f1 + getResources().getString(R.string.psi));
				f1 = new BigDecimal(mLowMinBar * 14.5).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtFrontLowMin.setText(f1 + getResources().getString(R.string.psi));
				f1 = new BigDecimal(mLowMaxBar * 14.5).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtFrontLowMax.setText(f1 + getResources().getString(R.string.psi));

				BigDecimal b = new BigDecimal(mSeekbarFrontHighP.getProgress() / 100.0 * (mHighMaxBar - mHighMinBar) * 14.5 + mHighMinBar * 14.5);
				f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtFrontHighP.setText(f1 + getResources().getString(R.string.psi));

				b = new BigDecimal(mSeekbarFrontLowP.getProgress() / 100.0 * (mLowMaxBar - mLowMinBar) * 14.5 + mLowMinBar * 14.5);
				f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtFrontLowP.setText(f1 + getResources().getString(R.string.psi));
			} else {
				// Any other checked id is treated as kPa. Limits are bar × 100 truncated to an
				// int, such as 260 and 360, and the current value is rounded.
				int I1 = (int) (mHighMinBar * 100);
				mTxtFrontHighMin.setText(I1 + getResources().getString(R.string.kpa));
				I1 = (int) (mHighMaxBar * 100);
				mTxtFrontHighMax.setText(I1 + getResources().getString(R.string.kpa));
				I1 = (int) (mLowMinBar * 100);
				mTxtFrontLowMin.setText(I1 + getResources().getString(R.string.kpa));
				I1 = (int) (mLowMaxBar * 100);
				mTxtFrontLowMax.setText(I1 + getResources().getString(R.string.kpa));

				BigDecimal b = new BigDecimal(mSeekbarFrontHighP.getProgress() / 100.0 * (mHighMaxBar - mHighMinBar) * 100 + mHighMinBar * 100);
				int i1 = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				mTxtFrontHighP.setText(i1 + getResources().getString(R.string.kpa));

				b = new BigDecimal(mSeekbarFrontLowP.getProgress() / 100.0 * (mLowMaxBar - mLowMinBar) * 100 + mLowMinBar * 100);
				i1 = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				mTxtFrontLowP.setText(i1 + getResources().getString(R.string.kpa));
			}
			break;

		// Mirrors the front case for the back sliders and labels, keyed on rd_back_bar and
		// rd_back_psi.
		case R.id.rg_back_taiya:
			if (checkedId == R.id.rd_back_bar) {
				mTxtBackHighMin.setText(mHighMinBar
						+ getResources().getString(R.string.bar));
				mTxtBackHighMax.setText(mHighMaxBar
						+ getResources().getString(R.string.bar));
				mTxtBackLowMin.setText(mLowMinBar
						+ getResources().getString(R.string.bar));
				mTxtBackLowMax.setText(mLowMaxBar
						+ getResources().getString(R.string.bar));
				BigDecimal b1 = new BigDecimal(mSeekbarBackHighP.getProgress() / 100.0 * (mHighMaxBar - mHighMinBar) + mHighMinBar);
				double f1 = b1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtBackHighP.setText(f1 + getResources().getString(R.string.bar));

				b1 = new BigDecimal(mSeekbarBackLowP.getProgress() / 100.0 * (mLowMaxBar - mLowMinBar) + mLowMinBar);
				f1 = b1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtBackLowP.setText(f1 + getResources().getString(R.string.bar));

			} else if (checkedId == R.id.rd_back_psi) {
				double f1 = new BigDecimal(mHighMinBar * 14.5).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtBackHighMin.setText(f1 + getResources().getString(R.string.psi));
				f1 = new BigDecimal(mHighMaxBar * 14.5).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtBackHighMax.setText(f1 + getResources().getString(R.string.psi));
				f1 = new BigDecimal(mLowMinBar * 14.5).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtBackLowMin.setText(f1 + getResources().getString(R.string.psi));
				f1 = new BigDecimal(mLowMaxBar * 14.5).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtBackLowMax.setText(f1 + getResources().getString(R.string.psi));

				BigDecimal b = new BigDecimal(mSeekbarBackHighP.getProgress() / 100.0 * (mHighMaxBar - mHighMinBar) * 14.5 + mHighMinBar * 14.5);
				f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtBackHighP.setText(f1 + getResources().getString(R.string.psi));

				b = new BigDecimal(mSeekbarBackLowP.getProgress() / 100.0 * (mLowMaxBar - mLowMinBar) * 14.5 + mLowMinBar * 14.5);
				f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				mTxtBackLowP.setText(f1 + getResources().getString(R.string.psi));
			} else {
				int I1 = (int) (mHighMinBar * 100);
				mTxtBackHighMin.setText(I1 + getResources().getString(R.string.kpa));
				I1 = (int) (mHighMaxBar * 100);
				mTxtBackHighMax.setText(I1 + getResources().getString(R.string.kpa));
				I1 = (int) (mLowMinBar * 100);
				mTxtBackLowMin.setText(I1 + getResources().getString(R.string.kpa));
				I1 = (int) (mLowMaxBar * 100);
				mTxtBackLowMax.setText(I1 + getResources().getString(R.string.kpa));

				BigDecimal b = new BigDecimal(mSeekbarBackHighP.getProgress() / 100.0 * (mHighMaxBar - mHighMinBar) * 100 + mHighMinBar * 100);
				int i1 = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				mTxtBackHighP.setText(i1 + getResources().getString(R.string.kpa));

				b = new BigDecimal(mSeekbarBackLowP.getProgress() / 100.0 * (mLowMaxBar - mLowMinBar) * 100 + mLowMinBar * 100);
				i1 = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				mTxtBackLowP.setText(i1 + getResources().getString(R.string.kpa));
			}
			break;

		case R.id.rg_temp:
			// Celsius shows the limits as whole numbers and rounds the current value to a whole
			// degree.
			if (checkedId == R.id.radioC) {
				mTxtHighMin.setText((int) mHighMinT
						+ getResources().getString(R.string.celsius));
				mTxtHighMax.setText((int) mHighMaxT
						+ getResources().getString(R.string.celsius));
				BigDecimal b = new BigDecimal(mSeekbarHighT.getProgress() / 100.0 * (mHighMaxT - mHighMinT) + mHighMinT);
				int f1 = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				mTxtHighT.setText(f1 + getResources().getString(R.string.celsius));
			} else {
				// Any other checked id means Fahrenheit, °C / 0.556 + 32 rounded, so the 60 and 85
				// °C limits show as 140 and 185.
				int f1 = new BigDecimal(mHighMinT / 0.556 + 32).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				mTxtHighMin.setText(f1 + getResources().getString(R.string.fahrenheit));
				f1 = new BigDecimal(mHighMaxT / 0.556 + 32).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				mTxtHighMax.setText(f1 + getResources().getString(R.string.fahrenheit));
				// The same conversion split into a scaled span plus the converted minimum;
				// progress 60 gives 15 / 0.556 + 139.9, which rounds to 167.
				BigDecimal b = new BigDecimal(mSeekbarHighT.getProgress() / 100.0
                        * ((mHighMaxT - mHighMinT) / 0.556) + (mHighMinT / 0.556 + 32));
				f1 = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				mTxtHighT.setText(f1 + getResources().getString(R.string.fahrenheit));
			}
			break;
		}
	}

	/**
	 * Runs on the Client thread with the trimmed reply. Only its last two characters count, and
	 * "01" means success. A reply shorter than two characters makes substring throw; the catch
	 * prints that and shows no toast.
	 */
	private void loadResult(String strMsg) {
		try {
			if (TextUtils.isEmpty(strMsg))
				return;
			// Example: a reply ending in ...,01 is a success, while ...,00 falls to the failure
			// toast.
			String result = strMsg.substring(strMsg.length() - 2);
			if ("01".equals(result)) {
				toast(getResources().getString(R.string.response_device_success));
				// The device keeps these limits now; the tyre panel and this screen read them from the model.
				if (isClickDefault) {
					// Restore-defaults stores 1.8 and 3.0 bar for both axles and 75 °C, not the
					// current slider values.
					keepLimits(180, 180, 300, 300, mDefaultT);
				} else {
					keepLimits(frontLowValue, backLowValue, frontHighValue, backHighValue, highTempValue);
				}
				// The slider reset goes through mHandler because this runs off the UI thread. A
				// plain save leaves the sliders where the user put them.
				if (isClickDefault) {
					Message msg = new Message();
					msg.what = INIT_DEFAULT;
					mHandler.sendMessage(msg);
				}
			} else {
				// Any other two-character ending counts as a failure.
				toast(getResources().getString(R.string.response_device_fail));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts hundredths back to bar for the model, so 180 becomes 1.8, and init later multiplies
	 * by 100 to restore the fields. The argument order matches the command: front low, back low,
	 * front high, back high, temperature.
	 */
	private void keepLimits(int frontLow, int backLow, int frontHigh, int backHigh, int temp) {
		TjbApp.taiyaModel.setFrontLowPressure(frontLow / 100.0);
		TjbApp.taiyaModel.setBackLowPressure(backLow / 100.0);
		TjbApp.taiyaModel.setFrontHighPressure(frontHigh / 100.0);
		TjbApp.taiyaModel.setBackHighPressure(backHigh / 100.0);
		TjbApp.taiyaModel.setHighTemperature(temp);
	}

	/**
	 * Can be called from the Client thread because it only posts a message; mHandler shows the
	 * toast on its own thread.
	 */
	private void toast(String str) {
		Message msg = new Message();
		msg.what = SHOW_TOAST;
		msg.obj = str;
		mHandler.sendMessage(msg);
	}
}
