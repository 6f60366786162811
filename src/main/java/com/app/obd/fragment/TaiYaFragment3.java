/*
 * Runs a tyre-sensor learning dialog for four wheels: tapping a wheel image opens a dialog keyed
 * by that wheel's code, and confirming starts a Client thread that sends one UDP request to
 * Constants.SERVER_HOST and waits for a reply. loadResult stores the wheel code plus the reply's
 * last two characters in the shared TjbApp.taiyaModel, then posts a SET_CONTENT message to
 * mHandler. A success reply makes the handler run START_TIME ticks every delayMillis, advancing
 * the progress bar to max and then showing completion or failure from the stored result. The click
 * listeners, the handler and the Client thread all share isThread, isLoad, progress and
 * currentTai.
 */
package com.app.obd.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.obd.app.TjbApp;
import com.app.obd.generations.R;
import com.app.obd.model.TaiYaModel;
import com.app.obd.utils.Constants;
import com.app.obd.utils.DialogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.sql.Timestamp;
import java.text.DecimalFormat;

public class TaiYaFragment3 extends Fragment implements OnClickListener {

    private Activity mActivity;
    private ImageView mImgLuntaiFrontLeft, mImgLuntaiFrontRight, mImgLuntaiBackLeft, mImgLuntaiBackRight;
    private final String TAG = TaiYaFragment3.class.getSimpleName();
    private Dialog mDialog;
    private TextView mTxtLabel, mTxtContent, mTxtPer, mTxtValue;
    private Button mTxtCancel, mTxtConfirm;
    private ProgressBar mProgressLoad;
    private View dialogView;
    /**
     * A Wi-Fi multicast lock, which lets the device receive multicast packets while held;
     * Client.run holds it only while blocked in socket.receive.
     */
    public WifiManager.MulticastLock lock;
    /**
     * Formats the percentage with no decimals, e.g. 37 of 100 gives 37.0 and then "37".
     */
    private DecimalFormat df = new DecimalFormat("#0");

    /**
     * Message codes for mHandler: START_TIME drives one progress tick, SHOW_TOAST shows obj as a
     * toast, SET_CONTENT puts obj in the dialog text.
     */
    private final int START_TIME = 1;
    private final int SHOW_TOAST = 2;
    private final int SET_CONTENT = 3;

    /**
     * Request codes sent as the last field of the datagram; characters 4 and 5 are taken as the
     * wheel code, so "C2020300" gives "03".
     */
    private final String frontLeftData = "C2020100";// 左前
    private final String frontRightData = "C2020200";// 右前
    private final String backLeftData = "C2020300";// 左后
    private final String backRightData = "C2020400";// 右后

    /**
     * Two-character wheel code of the open dialog, compared with the first two characters of
     * taiyaModel's isSuccess value.
     */
    private String currentTai = "";

    /**
     * isLoad is true from the first confirm press until cancel, a second confirm or a new dialog;
     * progress counts ticks from 0 to max.
     */
    private boolean isLoad = false;
    private int max = 100, progress = 0;
    private Thread mThread;
    private int delayMillis = 1000;
    /**
     * True while a Client thread is sending or waiting; confirm presses are ignored meanwhile, and
     * Client.run clears it after its attempt.
     */
    private boolean isThread = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_taiya3, container, false);
        mImgLuntaiFrontLeft = (ImageView) view.findViewById(R.id.img_luntai_front_left);
        mImgLuntaiFrontRight = (ImageView) view.findViewById(R.id.img_luntai_front_right);
        mImgLuntaiBackLeft = (ImageView) view.findViewById(R.id.img_luntai_back_left);
        mImgLuntaiBackRight = (ImageView) view.findViewById(R.id.img_luntai_back_right);
        init();
        setListener();
        return view;
    }

    /**
     * Creates the multicast lock before any Client can use it, and creates the shared TaiYaModel
     * only when none exists, keeping an existing one and its stored result.
     */
    private void init() {
        WifiManager manager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        lock = manager.createMulticastLock("test wifi");
        if (TjbApp.taiyaModel == null)
            TjbApp.taiyaModel = new TaiYaModel();
    }

    private void setListener() {
        mImgLuntaiFrontLeft.setOnClickListener(this);
        mImgLuntaiFrontRight.setOnClickListener(this);
        mImgLuntaiBackLeft.setOnClickListener(this);
        mImgLuntaiBackRight.setOnClickListener(this);
    }

    /**
     * Opens the learning dialog for one wheel; data is the request code that Client later sends.
     */
    private void showDialog(String text, final String data) {
        // 轮胎编号，如 "01" 表示左前
        currentTai = data.substring(4, 6);
        isLoad = false;
        // Drops pending ticks from an earlier dialog so they cannot advance or finish this one.
        mHandler.removeCallbacksAndMessages(null);
        dialogView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_xuexi, null);
        mDialog = DialogUtil.showDialog(mActivity, dialogView);
        mDialog.setCanceledOnTouchOutside(false);
        mTxtLabel = (TextView) dialogView.findViewById(R.id.txt_label);
        mTxtContent = (TextView) dialogView.findViewById(R.id.txt_content);
        mTxtPer = (TextView) dialogView.findViewById(R.id.txt_per);
        mTxtValue = (TextView) dialogView.findViewById(R.id.txt_value);
        mTxtCancel = (Button) dialogView.findViewById(R.id.txt_cancel);
        mTxtConfirm = (Button) dialogView.findViewById(R.id.txt_confirm);
        mProgressLoad = (ProgressBar) dialogView.findViewById(R.id.progress_load);
        mProgressLoad.setMax(max);
        // Integer division makes this "0%".
        mTxtPer.setText((0 / max) + "%");
        mTxtValue.setText(0 + "/" + max);
        mTxtLabel.setText(text);
        mTxtContent.setText(getString(R.string.xuexi_start));

        mTxtCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Cancelling stops the tick chain but leaves a running Client thread to finish its
                // one request.
                progress = 0;
                if (isLoad) {
                    isLoad = false;
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        });

        mTxtConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ignores the press when Constants.Dev_SN is empty, a request is already in
                // flight, or there is no request code.
                if (Constants.Dev_SN.equals("") || isThread || TextUtils.isEmpty(data)) {
                    return;
                }

                progress = 0;

                // The first press starts the request; after the handler re-enables the button on a
                // successful learn, the second press only closes the dialog.
                if (!isLoad) {
                    isLoad = true;
                    mTxtConfirm.setEnabled(false);
                    mTxtConfirm.setText(getString(R.string.Complete));
                    mTxtContent.setText(getString(R.string.xuexi_send));
                    if (!isThread) {
                        isThread = true;
                        // The timestamp from getDate becomes the middle field of the datagram.
                        mThread = new Thread(new Client(getDate(), data));
                        mThread.start();
                    }
                } else {
                    isLoad = false;

                    mHandler.removeCallbacksAndMessages(null);

                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }

            }
        });
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; Client and loadResult reach
     * the dialog views only by posting messages here.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            try {
                int what = msg.what;
                // Concatenation turns a null obj into the text "null" instead of failing.
                String obj = msg.obj + "";

                switch (what) {
                    case START_TIME:

                        // A dismissed dialog ends the tick chain, because no next START_TIME is
                        // posted.
                        if (mDialog != null && !mDialog.isShowing())
                            break;
                        if (mProgressLoad == null) {
                            break;
                        }

                        // isSuccess holds wheel code then result, e.g. "0201"; a match for the
                        // open wheel jumps progress to max. Ticks start only after loadResult
                        // stored a 01 result, so the first tick normally completes: progress
                        // becomes 100, then 101, clamped to 100.
                        if (!TextUtils.isEmpty(TjbApp.taiyaModel.getIsSuccess())
                                && TjbApp.taiyaModel.getIsSuccess().subSequence(0, 2).equals(currentTai)) {
                            if ("01".equals(TjbApp.taiyaModel.getIsSuccess().subSequence(2, 4))) {
                                progress = max;
                            }
                        }

                        progress++;

                        if (progress > max) {
                            progress = max;
                        }

                        mProgressLoad.setProgress(progress);
                        mTxtPer.setText((df.format(Double.valueOf(progress) / Double.valueOf(max) * 100)) + "%");
                        mTxtValue.setText(progress + "/ " + max);
                        mTxtContent.setText(getString(R.string.xuexi_load));

                        // Resets progress for the next run and picks the outcome from the stored
                        // result; both paths return, so no further tick is posted.
                        if (progress == max) {
                            progress = 0;

                            if (!TextUtils.isEmpty(TjbApp.taiyaModel.getIsSuccess())
                                    && TjbApp.taiyaModel.getIsSuccess().subSequence(0, 2).equals(currentTai)) {
                                if ("01".equals(TjbApp.taiyaModel.getIsSuccess().subSequence(2, 4))) {

                                    mTxtConfirm.setEnabled(true);
                                    mTxtConfirm.setTextColor(mActivity.getResources().getColor(R.color.text_black));
                                    mTxtContent.setText(getString(R.string.xuexi_complete));
                                    return;
                                }
                            }
                            mTxtContent.setText(getString(R.string.xuexi_failed));
                            return;
                        } else {
                            // Otherwise the next tick follows delayMillis later, so a run with no
                            // matching result takes 100 ticks of 1000 ms before failing.
                            Message message = new Message();
                            message.what = START_TIME;
                            mHandler.sendMessageDelayed(message, delayMillis);
                        }

                        break;

                    case SHOW_TOAST:
                        DialogUtil.toast(mActivity, obj);
                        break;

                    case SET_CONTENT:
                        // Only the success text starts ticking; other content, such as the failure
                        // text, is just shown.
                        if (getString(R.string.xuexi_send_success).equals(obj)) {
                            Message message = new Message();
                            message.what = START_TIME;
                            mHandler.sendMessageDelayed(message, delayMillis);
                        }

                        mTxtContent.setText(obj);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the current time as epoch milliseconds in decimal text; the Timestamp wrapper yields
     * the same value as System.currentTimeMillis.
     */
    public static String getDate() {

        Timestamp d = new Timestamp(System.currentTimeMillis());
        String sn_Date_str = String.valueOf(d.getTime());

        return sn_Date_str;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_luntai_front_left:
                showDialog(getString(R.string.front_left_tai), frontLeftData);
                break;

            case R.id.img_luntai_front_right:
                showDialog(getString(R.string.front_right_tai), frontRightData);
                break;

            case R.id.img_luntai_back_left:
                showDialog(getString(R.string.back_left_tai), backLeftData);
                break;

            case R.id.img_luntai_back_right:
                showDialog(getString(R.string.back_right_tai), backRightData);
                break;

            default:
                break;
        }

    }

    /**
     * Sends one request in the background; both fields follow the device serial in the datagram.
     */
    public class Client implements Runnable { // 线程

        private String udp_data0;
        private String udp_code_str1;

        public Client(String udp_data0, String udp_code_str1) {

            this.udp_data0 = udp_data0;
            this.udp_code_str1 = udp_code_str1;
        }

        @Override
        public void run() {
            // isThread is cleared at the end of the body, so the loop sends once, after a 500 ms
            // pause.
            while (isThread) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                try {
                    /** 服务器与端口 */
                    final String HOST = Constants.SERVER_HOST;
                    final int PORT = 8160;

                    InetAddress serverAddr = InetAddress.getByName(HOST);
                    DatagramSocket socket = new DatagramSocket();
                    // receive gives up after 20 seconds with SocketTimeoutException, which is
                    // reported as a send failure.
                    socket.setSoTimeout(20000);

                    byte[] buf;

                    // Datagram text is "@@", the device serial, the timestamp and the request
                    // code, joined by commas, encoded in the platform default charset.
                    buf = ("@@" + Constants.Dev_SN + "," + udp_data0 + "," + udp_code_str1).getBytes();

                    DatagramPacket packet = new DatagramPacket(buf, buf.length, serverAddr, PORT);
                    try {
                        socket.send(packet);
                        // 接收服务器反馈数据
                        byte[] message = new byte[4000];
                        DatagramPacket datagramPacket = new DatagramPacket(message, message.length);
                        lock.acquire();
                        socket.receive(datagramPacket);
                        // The 4000-byte buffer stays zero past the reply, and trim removes those
                        // trailing NUL characters along with whitespace.
                        String strMsg = new String(datagramPacket.getData()).trim();
                        lock.release();
                        loadResult(strMsg);

                    } catch (SocketTimeoutException ste) {
                        // Released here and guarded by isHeld in finally, so the lock is released
                        // once whether receive succeeds, times out or fails.
                        lock.release();

                        Message msg = new Message();
                        msg.what = SET_CONTENT;
                        msg.obj = getString(R.string.xuexi_send_failed);
                        mHandler.sendMessage(msg);
                    } finally {
                        if (lock.isHeld()) {
                            lock.release();
                        }
                        socket.close();
                    }

                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = SET_CONTENT;
                    msg.obj = getString(R.string.xuexi_send_failed);
                    mHandler.sendMessage(msg);
                }
                isThread = false;
            }
        }
    }

    /**
     * Runs on the Client thread; the outcome is the reply's last two characters, so a reply ending
     * in "01" while wheel 04 is open stores "0401" and posts the success text.
     */
    private void loadResult(String strMsg) {
        try {
            // An empty reply posts nothing, so the dialog keeps its sending text; a one-character
            // reply makes substring throw and lands in the catch.
            if (!TextUtils.isEmpty(strMsg)) {
                String result = strMsg.substring(strMsg.length() - 2);
                Message msg = new Message();
                msg.what = SET_CONTENT;

                // The reply carries the device's result for the wheel being learned.
                TjbApp.taiyaModel.setIsSuccess(currentTai + result);
                if ("01".equals(result)) {
                    msg.obj = getString(R.string.xuexi_send_success);
                } else {
                    msg.obj = getString(R.string.xuexi_send_failed);
                }

                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * Posts the text so the toast is shown from mHandler's thread.
     */
    private void toast(String str) {
        Message msg = new Message();
        msg.what = SHOW_TOAST;
        msg.obj = str;
        mHandler.sendMessage(msg);
    }
}
