/*
 * Holds the app's shared state as public static fields that any class reads and writes directly;
 * only the final fields are fixed. Server addresses begin as the English pair until InitURL swaps
 * in the stored or locale-chosen pair, so LOCALE_LANGUAGE must be set before InitURL runs.
 * getConfigValue and saveConfigValue copy the kept settings between these fields and ConfigTools,
 * under keys equal to the field names.
 */
package com.app.obd.utils;

/**
 * Shared settings and session state of the app.
 * Every server address that the app uses is built from {@link #SERVER_HOST}.
 */
public class Constants {

	/** The one host setting: the backend, the SMS, mail, privacy, version and pay hosts and the device port live here. */
	public static final String SERVER_HOST = "127.0.0.1";

	/**
	 * CN and EN each have two endpoints, api and api2, and all four use port 8088 on SERVER_HOST.
	 */
	public static final String CN_SERVER_URI = "http://" + SERVER_HOST + ":8088/cn/api";
	/**
	 * The second endpoint of each language reaches code through NEW_SERVER_URI2.
	 */
	public static final String CN_SERVER_URI2 = "http://" + SERVER_HOST + ":8088/cn/api2";
	public static final String EN_SERVER_URI = "http://" + SERVER_HOST + ":8088/en/api";
	public static final String EN_SERVER_URI2 = "http://" + SERVER_HOST + ":8088/en/api2";
	/**
	 * Both start on the English pair; InitURL replaces them, so requests made before it runs go to
	 * the English endpoints.
	 */
	public static String NEW_SERVER_URI = EN_SERVER_URI;
	public static String NEW_SERVER_URI2 = EN_SERVER_URI2;

	/** File name appended to the version-check address. */
	public static final String Vison_str = "version.txt";
	public static String version_str;
	/**
	 * Empty until set; an empty "url" extra makes DownloadService download nothing.
	 */
	public static String APK_DOWNLOAD_URL = "";

	/** Preference keys. */
	public static final String Ble_default_Dev = "Ble_default_Dev";
	public static final String car_number = "car_number";

	/** dev_type codes of the supported device models. */
	public static final String carNumber1 = "1";
	public static final String carNumber3 = "3";

	/** Maximum polls of query_operator_result (one every 2 s). */
	public static final int QURY_TIME = 10;

	/** State sent to dataParsing while the car is offline: everything off. */
	public static final String ReductionStr = "0000000000000000";

	/** Held by the sender of the "bluetooth_control" broadcast; the manifest keeps it to apps signed as this one. */
	public static final String CONTROL_PERMISSION = "com.app.obd.generations.permission.CAR_CONTROL";
	/** Control words of the "bluetooth_control" broadcast: unlock, lock, trunk, engine start, engine stop, find car, DY, start+unlock, stop+lock. */
	public static final String[] kz_Str = { "KS", "SS", "HBX", "QD", "XH", "XC", "DY", "QDKS", "XHSS" };
	/** Alarm tags: [0] overspeed, [1] burglar, [7] power off. */
	public static final String[] bj_Str = { "overspeed", "burglar", "parking", "displacement", "fence", "emergency", "vibration", "poweroff" };

	/** UDP command codes, "@@<Dev_SN>,<time>,<code>". */
	public static final String data1_unlock = "82020001";
	public static final String data1_lock = "82020002";
	public static final String data1_open_trunk = "82020003";
	public static final String data1_engine_start = "82020004";
	public static final String data1_engine_stop = "82020005";
	/**
	 * Combined commands, alongside the start+unlock and stop+lock words in kz_Str.
	 */
	public static final String data1_start_unlock = "82020006";
	public static final String data1_stop_lock = "82020007";
	/** UDP function-setting codes. */
	public static final String data1_automatic = "E1030001";
	/**
	 * Function codes come in pairs that share their first four characters and end in 0001 or 0002;
	 * E103 here pairs automatic with manual.
	 */
	public static final String data1_manual = "E1030002";
	public static final String data1_horn_on = "E1040001";
	public static final String data1_horn_off = "E1040002";
	public static final String data1_lift_window_on = "E1050001";
	public static final String data1_lift_window_off = "E1050002";
	public static final String data1_separate_lock = "E1060001";
	public static final String data1_lock_up_window = "E1060002";
	public static final String data1_driving_latch_on = "E1070001";
	public static final String data1_driving_latch_off = "E1070002";
	public static final String data1_flame_lock_on = "E1080001";
	public static final String data1_flame_lock_off = "E1080002";
	public static final String data1_lock_horn_on = "E1090001";
	public static final String data1_lock_horn_off = "E1090002";
	public static final String data1_unlock_horn_on = "E10A0001";
	public static final String data1_unlock_horn_off = "E10A0002";
	public static final String data1_dial_switch1_2 = "E10B0001";
	public static final String data1_dial_switch3_4 = "E10B0002";
	public static String data2_bm = "";

	/** Session. */
	public static String LOCALE_LANGUAGE = "EN";
	public static String username = "";
	/**
	 * Fields with no initialiser stay null until login or config code sets them, so readers must
	 * allow for null.
	 */
	public static String usernameId;
	public static String token_string;
	public static String nick_string;
	public static String deviceId;
	public static String GesturePassword = "";
	/**
	 * VoiceSettingActivity loads this and stores only "0" or "1".
	 */
	public static String speaker;
	public static String User_id;
	public static String mVehicleStatus;
	public static String Control_State_front = "";

	/** Selected car. */
	public static String CAR_ID = "";
	public static String CAR_NUM = "";
	public static String Dev_SN = "";
	public static String DEVBLEMAC;
	public static String UserBleId;
	public static int ITEM_POSITION;
	public static int position;
	public static int LOCTION_MODE;

	/** Car state. */
	public static boolean Engine_state, Door_lock, light_state, trunk_State, speed;
	public static boolean left_f_door, right_f_door, left_b_door, right_b_door;
	public static boolean left_f_state, right_f_state, left_b_state, right_b_state;

	/** Runtime flags. */
	public static boolean Verification, mNoNetworkBluetooth, mVerificationStype, mMainInterface, mVehicleStatusStype,
			BLESTYPE, mBleSwitch, onCreateOronResume, LoadingMap, mBleConnect, mBleSendDataStype, mBluetoothDialogStype,
			mConnectableDeviceStype, mConnectedToTheDeviceStype, mDisconnectBle, mVehicleDrivingStype, ble_fd_state;
	/**
	 * Defaults to true, as VoiceSettingActivity does when nothing is stored.
	 */
	public static boolean voice_state = true;
	public static boolean sound_switch = true;

	/** Kept settings (getConfigValue / saveConfigValue). */
	public static boolean auto_lock_state, auto_trunk_state, start_time_state, gps_fd_state;
	/**
	 * These, the four fields above and sensitivity_setting_state make sixteen kept settings; a new
	 * one needs a line in both methods below.
	 */
	public static boolean car_alerm_door_remind, car_alerm_wx_remind, car_not_lock_remind, door_not_closed_remind,
			not_start_remind, sf_success_door_remind, sf_success_wx_remind, sf_success_xd_remind, speed_add_remind,
			speed_subtract_remind, vibration_alarm;
	/**
	 * Java default 0 until getConfigValue loads it.
	 */
	public static int sensitivity_setting_state;

	/** Loads the chosen server pair, falling back to the pair of the locale. */
	public static void InitURL() {
		// Any LOCALE_LANGUAGE other than "CN", for example "EN" or null, picks the English
		// defaults.
		boolean cn = "CN".equals(LOCALE_LANGUAGE);
		// A stored NEW_SERVER_URI wins over the locale default, so a saved choice survives a
		// change of language.
		NEW_SERVER_URI = ConfigTools.getConfigValue("NEW_SERVER_URI", cn ? CN_SERVER_URI : EN_SERVER_URI);
		// Chosen separately from the first address, so the stored values of the two keys can point
		// at different pairs.
		NEW_SERVER_URI2 = ConfigTools.getConfigValue("NEW_SERVER_URI2", cn ? CN_SERVER_URI2 : EN_SERVER_URI2);
	}

	/** Loads the kept settings. */
	public static void getConfigValue() {
		// Each field passes its current value as the default, so a key that was never stored
		// leaves the field unchanged instead of resetting it.
		auto_lock_state = ConfigTools.getConfigValue("auto_lock_state", auto_lock_state);
		auto_trunk_state = ConfigTools.getConfigValue("auto_trunk_state", auto_trunk_state);
		start_time_state = ConfigTools.getConfigValue("start_time_state", start_time_state);
		gps_fd_state = ConfigTools.getConfigValue("gps_fd_state", gps_fd_state);
		car_alerm_door_remind = ConfigTools.getConfigValue("car_alerm_door_remind", car_alerm_door_remind);
		car_alerm_wx_remind = ConfigTools.getConfigValue("car_alerm_wx_remind", car_alerm_wx_remind);
		car_not_lock_remind = ConfigTools.getConfigValue("car_not_lock_remind", car_not_lock_remind);
		door_not_closed_remind = ConfigTools.getConfigValue("door_not_closed_remind", door_not_closed_remind);
		not_start_remind = ConfigTools.getConfigValue("not_start_remind", not_start_remind);
		sf_success_door_remind = ConfigTools.getConfigValue("sf_success_door_remind", sf_success_door_remind);
		sf_success_wx_remind = ConfigTools.getConfigValue("sf_success_wx_remind", sf_success_wx_remind);
		sf_success_xd_remind = ConfigTools.getConfigValue("sf_success_xd_remind", sf_success_xd_remind);
		speed_add_remind = ConfigTools.getConfigValue("speed_add_remind", speed_add_remind);
		speed_subtract_remind = ConfigTools.getConfigValue("speed_subtract_remind", speed_subtract_remind);
		vibration_alarm = ConfigTools.getConfigValue("vibration_alarm", vibration_alarm);
		sensitivity_setting_state = ConfigTools.getConfigValue("sensitivity_setting_state", sensitivity_setting_state);
	}

	/** Keeps the settings that getConfigValue loads. */
	public static void saveConfigValue() {
		// Writes the same sixteen keys as getConfigValue, in the same order.
		ConfigTools.setConfigValue("auto_lock_state", auto_lock_state);
		ConfigTools.setConfigValue("auto_trunk_state", auto_trunk_state);
		ConfigTools.setConfigValue("start_time_state", start_time_state);
		ConfigTools.setConfigValue("gps_fd_state", gps_fd_state);
		ConfigTools.setConfigValue("car_alerm_door_remind", car_alerm_door_remind);
		ConfigTools.setConfigValue("car_alerm_wx_remind", car_alerm_wx_remind);
		ConfigTools.setConfigValue("car_not_lock_remind", car_not_lock_remind);
		ConfigTools.setConfigValue("door_not_closed_remind", door_not_closed_remind);
		ConfigTools.setConfigValue("not_start_remind", not_start_remind);
		ConfigTools.setConfigValue("sf_success_door_remind", sf_success_door_remind);
		ConfigTools.setConfigValue("sf_success_wx_remind", sf_success_wx_remind);
		ConfigTools.setConfigValue("sf_success_xd_remind", sf_success_xd_remind);
		ConfigTools.setConfigValue("speed_add_remind", speed_add_remind);
		ConfigTools.setConfigValue("speed_subtract_remind", speed_subtract_remind);
		ConfigTools.setConfigValue("vibration_alarm", vibration_alarm);
		ConfigTools.setConfigValue("sensitivity_setting_state", sensitivity_setting_state);
	}
}
