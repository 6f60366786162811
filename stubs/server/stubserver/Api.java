/*
 * Stand-in for the app's backend and the devices behind it: answers every "func" the app posts, the code
 * services, the top-up interface and the UDP device commands from the request and from state kept in memory,
 * which starts from stubs/server/seed.json (what only devices and the operator produce).
 */
package stubserver;

import com.app.obd.utils.Constants;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

final class Api {
	/** status_code values besides 0: wrong password, bad token, bad request, unknown, not yours, name taken, bad code, out of area. */
	static final int WRONG = 1, TOKEN = 2, BAD = 3, NONE = 4, DENIED = 5, TAKEN = 6, CODE = 7, AREA = 18;
	private static final String NUM = "-?\\d{1,3}(\\.\\d+)?", PHONE = "\\+?\\d{5,20}", MAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+",
			HM = "\\d{1,2}:\\d{2}(:\\d{2})?", DATE = "\\d{4}\\D\\d{1,2}\\D\\d{1,2}.*";
	private static final TimeZone GMT8 = TimeZone.getTimeZone("GMT+08:00");
	private static final String[] ALARMS = { "power off", "parking", "illegal entry", "displacement", "anti-theft", "enter fence",
			"exit fence", "emergency", "overspeed", "vibration", "enter route", "leave route", "removal" };
	/** func, then "request field>status key>accepted value" per field. */
	private static final String[][] SETTERS = {
			{ "SetDevVibrate", "level>devVibrateLevel>[013579]", "delayinterval_mins>devVibrateDelayTime>\\d{1,4}",
					"interval_seconds>devVibrateInterval>\\d{1,5}" },
			{ "SetBTSStatus", "type>devBaseStation>[01]" },
			{ "SetDevAlarmCondition", "sms_type>devSMSStatus>0|([1-9],)+" },
			{ "SetDevForbiddingAlarm", "start_time>devStrForbiddingStartDateTime>" + HM, "end_time>devStrForbiddingEndDateTime>" + HM,
					"status>devForbiddingStatus>[01]" },
			{ "SetDevStopCarAlarm", "time>devStopCarAlarmDelayDateTime>[1-9]\\d?|[1-5]\\d\\d|600", "status>devStopCarAlarmStatus>[01]" },
			{ "SetDevAlarmSpeed", "alarm_speed>devLimitSpeedValue>\\d{1,3}" },
			{ "SendPK", "type>devRadarLevel>[123]" },
			{ "SetDevMaintain", "miles>devMaintainIntervalMilage>\\d{1,7}", "intervaltime>devMaintainInterval>\\d{1,5}",
					"start_time>devStrMaintainStartDateTime>.+", "status>devMaintainStatus>[01]" },
			{ "SendDevAudio", "audioinfo>devLastAudio>(?s).+" },
			{ "SetDevATAAndOil", "params>devDefense>F[1-4]" },
			{ "DevTrack", "interval_seconds>devTrackInterval>\\d{1,5}", "interval_times>devTrackTimes>\\d{1,6}" },
			{ "SendDevStatu" } };
	/** UDP code, then "byte bit value" changes (t toggles) of the car state: lock byte1.6, trunk 1.5, ACC 1.0, engine 0.2. */
	private static final String[][] CAR = { { Constants.data1_unlock, "160" }, { Constants.data1_lock, "161" },
			{ Constants.data1_open_trunk, "15t" }, { Constants.data1_engine_start, "021 101" }, { Constants.data1_engine_stop, "020 100" },
			{ Constants.data1_start_unlock, "021 101 160" }, { Constants.data1_stop_lock, "020 100 161" } };
	/** UDP code, then the change of the 6-byte switch bitmap read by the function-setting screen. */
	private static final String[][] SWITCHES = { { "E1020003", "001" }, { "E1020001", "000" }, { Constants.data1_manual, "111" },
			{ Constants.data1_automatic, "110" }, { Constants.data1_horn_on, "141" }, { Constants.data1_horn_off, "140" },
			{ Constants.data1_lift_window_on, "150" }, { Constants.data1_lift_window_off, "151" }, { Constants.data1_separate_lock, "170" },
			{ Constants.data1_lock_up_window, "171" }, { Constants.data1_driving_latch_on, "301" },
			{ Constants.data1_driving_latch_off, "300" }, { Constants.data1_flame_lock_on, "311" }, { Constants.data1_flame_lock_off, "310" },
			{ Constants.data1_unlock_horn_on, "350" }, { Constants.data1_unlock_horn_off, "351" }, { Constants.data1_lock_horn_on, "450" },
			{ Constants.data1_lock_horn_off, "451" }, { Constants.data1_dial_switch1_2, "200" }, { Constants.data1_dial_switch3_4, "201" } };

	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	private final JsonObject seed, version;
	private final JsonArray alarms, orders = new JsonArray(), feedback = new JsonArray();
	private final Map<String, JsonObject> users = new LinkedHashMap<>(), devices = new LinkedHashMap<>(), commands = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, String[]> codes = new HashMap<>();
	private final Map<String, Runnable> waiting = new LinkedHashMap<>();
	private final Map<String, List<JsonObject>> log = new HashMap<>();
	private final Random rnd = new Random();
	private int serial = 7000;
	private String nextResult, nextReply;

	Api(JsonObject seed) {
		this.seed = seed;
		version = seed.getAsJsonObject("version");
		alarms = seed.getAsJsonArray("alarms");
		for (JsonElement e : seed.getAsJsonArray("accounts")) {
			JsonObject a = e.getAsJsonObject();
			users.put(s(a, "user_name"), a);
			if (s(a, "token") != null)
				tokens.put(s(a, "token"), s(a, "user_name"));
		}
		String stamp = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
		for (JsonElement e : seed.getAsJsonArray("devices")) {
			JsonObject d = e.getAsJsonObject();
			devices.put(s(d, "dev_id"), d);
			d.addProperty("state_time", stamp);
		}
	}

	synchronized JsonObject handle(JsonObject q, String path) {
		String f = s(q, "func") == null ? "" : s(q, "func");
		record(f, q);
		JsonObject out = obj("func", f);
		out.addProperty("status_code", 0);
		try {
			call(f, q, out, path);
		} catch (Fail e) {
			out.addProperty("status_code", e.code);
		}
		return out;
	}

	static JsonObject refused() {
		JsonObject o = obj("func", "");
		o.addProperty("status_code", BAD);
		return o;
	}

	private void call(String f, JsonObject q, JsonObject out, String path) {
		switch (f) {
		case "user_login": {
			JsonObject a = users.get(trim(s(q, "user_name")));
			if (a == null || !s(a, "password").equals(s(q, "password")))
				throw new Fail(WRONG);
			a.addProperty("un_code", s(q, "un_code"));
			session(a, out);
			return;
		}
		case "other_login": {
			String id = need(q, "appid", ".+"), nick = need(q, "nick_name", ".+");
			JsonObject a = null;
			for (JsonObject u : users.values())
				if (id.equals(s(u, "appid")))
					a = u;
			if (a == null)
				(a = account("oauth_" + id, Long.toHexString(rnd.nextLong()), "", "")).addProperty("fullname", nick);
			a.addProperty("appid", id);
			session(a, out);
			return;
		}
		case "check_username":
			if (users.containsKey(need(q, "username", ".+")))
				throw new Fail(TAKEN);
			return;
		case "get_msg_code":
			issue(need(q, "userPhone", PHONE));
			return;
		case "register": {
			JsonObject r = first(q);
			String name = need(r, "userName", ".+"), pw = need(r, "password", ".+"), sms = trim(s(r, "sms_code")), mail = trim(s(r, "userEmail"));
			if (users.containsKey(name))
				throw new Fail(TAKEN);
			if (sms.isEmpty() ? !mail.matches(MAIL) : !take(name, sms))
				throw new Fail(CODE);
			account(name, pw, mail, name.matches(PHONE) ? name : trim(s(r, "userPhone")));
			return;
		}
		case "reset_password": {
			JsonObject a = users.get(need(q, "username", ".+"));
			String pw = need(q, "new_password", ".+"), code = need(q, "sms_code", "\\d{4,8}");
			if (a == null)
				throw new Fail(NONE);
			if (!take(s(a, "user_name"), code) && !take(s(a, "phone"), code) && !take(s(a, "email"), code))
				throw new Fail(CODE);
			a.addProperty("password", pw);
			return;
		}
		case "slw_resetpassword_check": {
			String n = need(q, "username", ".+");
			JsonObject a = users.containsKey(n) ? users.get(n) : users.get(n.replaceFirst("^-", "+"));
			if (a == null || !need(q, "email", MAIL).equalsIgnoreCase(s(a, "email")))
				throw new Fail(WRONG);
			return;
		}
		case "query_distributor": {
			String region = path.contains("/cn/") ? "cn" : path.contains("/en/") ? "en" : null;
			JsonArray a = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("distributors"))
				if (region == null || region.equals(s(e.getAsJsonObject(), "region")))
					a.add(copy(e.getAsJsonObject(), "lat", "lng", "distri_name", "distri_phone", "address"));
			out.add("data", a);
			return;
		}
		}
		JsonObject u = user(q);
		switch (f) {
		case "modify_password":
			if (!s(u, "password").equals(s(q, "old_password")))
				throw new Fail(WRONG);
			u.addProperty("password", need(q, "new_password", ".+"));
			return;
		case "account_cancle":
			for (JsonObject d : mine(u))
				d.add("owner", JsonNull.INSTANCE);
			users.remove(name(u));
			tokens.values().removeIf(name(u)::equals);
			return;
		case "feed_back":
			feedback.add(obj("user_id", s(u, "id"), "user_name", name(u), "content", need(q, "content", "(?s).+"), "time", now()));
			return;
		case "query_car_list": {
			JsonArray a = new JsonArray();
			for (JsonObject d : mine(u))
				a.add(copy(d, "dev_id", "dev_barcode", "dev_car_number", "dev_SN", "car_type_value", "bind_imei", "dev_type", "bluetooth", "mac",
						"user_id=ble_user_id"));
			out.add("data", a);
			return;
		}
		case "query_car_brands":
		case "query_car_models":
		case "query_car_year":
		case "query_all_car_type": {
			JsonArray a = new JsonArray();
			for (JsonElement b : seed.getAsJsonArray("car_brands")) {
				JsonObject brand = b.getAsJsonObject();
				if (f.equals("query_car_brands"))
					a.add(copy(brand, "car_brand_id", "car_brand"));
				else
					for (JsonElement e : brand.getAsJsonArray("models")) {
						JsonObject m = e.getAsJsonObject();
						if (f.equals("query_all_car_type"))
							a.add(merge(copy(brand, "car_brand_id", "car_brand"), copy(m, "car_model_id", "car_model")));
						else if (f.equals("query_car_models") && s(brand, "car_brand_id").equals(s(q, "brand_id")))
							a.add(copy(m, "car_model_id", "car_model"));
						else if (f.equals("query_car_year") && s(m, "car_model_id").equals(s(q, "model_id")))
							for (JsonElement y : m.getAsJsonArray("years"))
								a.add(obj("car_year_id", s(m, "car_model_id") + "-" + y.getAsString(), "car_year", y.getAsString()));
					}
			}
			out.add("data", a);
			return;
		}
		case "binding_device": {
			JsonObject d = bySn(need(q, "IMEI", ".+"));
			if (d == null)
				throw new Fail(NONE);
			if (s(d, "owner") != null)
				throw new Fail(DENIED);
			String area = s(d, "area_code");
			if (area != null && !area.equals(trim(s(q, "zip_code")))) {
				out.addProperty("area_code", area);
				throw new Fail(AREA);
			}
			d.addProperty("owner", name(u));
			if (trim(s(d, "dev_start_using_datetime")).isEmpty())
				d.addProperty("dev_start_using_datetime", now());
			out.addProperty("imei", s(d, "dev_SN").toLowerCase(Locale.ROOT));
			out.addProperty("dev_id", s(d, "dev_id"));
			return;
		}
		case "unBinding_device": {
			JsonObject d = bySn(need(q, "IMEI", ".+"));
			if (d == null)
				throw new Fail(NONE);
			own(s(d, "dev_id"), u).add("owner", JsonNull.INSTANCE);
			return;
		}
		case "query_dev_details": {
			JsonObject d = devices.containsKey(trim(s(q, "dev_id"))) ? devices.get(trim(s(q, "dev_id"))) : bySn(trim(s(q, "IMEI")));
			if (d == null)
				throw new Fail(NONE);
			out.add("data", arr(copy(own(s(d, "dev_id"), u), "dev_id", "dev_barcode", "dev_car_number", "dev_sim", "dev_SN", "dev_type",
					"dev_produce_datetime", "dev_start_using_datetime", "dev_expire_datetime", "dev_introduce", "dev_typename")));
			return;
		}
		case "query_Additional": {
			JsonObject d = dev(q, u);
			out.add("data", arr(merge(copy(car(d), "car_brands", "car_models", "car_outputTime", "car_owner", "car_ownerPhone", "car_softversion",
					"car_softversion_bin", "car_softversion_code"), copy(d, "IMEI=dev_SN", "car_num=dev_car_number", "dev_barcode",
							"dev_simnum=dev_sim", "dev_type", "dev_expiredTime=dev_expire_datetime",
							"dev_startUsingTime=dev_start_using_datetime", "dev_introduce"))));
			return;
		}
		case "modify_Additional": {
			JsonObject d = dev(q, u), r = first(q);
			for (String k : new String[] { "car_brands", "car_models", "car_outputTime", "car_ownerPhone", "car_num>dev_car_number",
					"car_simPhone>dev_sim" }) {
				String[] p = k.split(">");
				if (s(r, p[0]) != null)
					(p.length > 1 ? d : car(d)).addProperty(p[p.length - 1], s(r, p[0]).trim());
			}
			return;
		}
		case "SendDevSOS": {
			JsonObject d = dev(q, u);
			String opt = "(" + PHONE + ")?";
			command(u, d, f, obj("devSOSInfo", need(q, "type", "[01]") + ":" + need(q, "first_sim", opt) + ":" + need(q, "second_sim", opt) + ":"
					+ need(q, "third_sim", opt)), null, out);
			return;
		}
		case "SetDevMasterAndSlaveNum": {
			JsonObject d = dev(q, u);
			String key = need(q, "type", "[01]").equals("0") ? "devMasterNumber" : "devSlaveNumber";
			command(u, d, f, obj(key, need(q, "number", PHONE)), null, out);
			return;
		}
		case "SetDevYearCheck": {
			JsonObject d = dev(q, u);
			String k = "devStr" + new String[] { "DrivingPerie", "DrivingLiceense", "Insurance" }[Integer.parseInt(need(q, "nj_type", "[012]"))];
			String years = need(q, "interval_year", "[1-9]\\d{0,4}");
			if (Integer.parseInt(years) > 65534)
				throw new Fail(BAD);
			command(u, d, f, obj(k + "NextCheckDateTime", need(q, "next_time", DATE), k + "InteralTime", years, k + "Status",
					need(q, "status", "[01]")), null, out);
			return;
		}
		case "SendDevCircleFence": {
			JsonObject d = dev(q, u);
			boolean set = need(q, "cwType", "[01]").equals("1");
			JsonObject fence = set ? obj("lat", need(q, "lat", NUM), "lng", need(q, "lng", NUM), "modeltype", need(q, "modeltype", "[0-3]"),
					"radius", need(q, "radius", "\\d{3,4}")) : null;
			if (set && (Integer.parseInt(s(fence, "radius")) < 200 || Integer.parseInt(s(fence, "radius")) > 2000))
				throw new Fail(BAD);
			command(u, d, f, obj("devFences", set ? "1" : "0"), () -> {
				if (fence == null)
					d.remove("fence");
				else
					d.add("fence", fence);
			}, out);
			return;
		}
		case "query_operator_result": {
			JsonObject c = commands.get(need(q, "cmd_index", ".+"));
			if (c == null)
				throw new Fail(NONE);
			if (!name(u).equals(s(c, "user")))
				throw new Fail(DENIED);
			out.add("data", arr(copy(c, "cmd_result", "cmd_datetime", "info")));
			return;
		}
		case "query_dev_status": {
			JsonObject d = dev(q, u);
			JsonObject st = merge(seed.getAsJsonObject("default_status").deepCopy(), status(d));
			st.addProperty("devID", s(d, "dev_id"));
			st.addProperty("devIEMI", s(d, "dev_SN"));
			out.add("data", arr(st));
			return;
		}
		case "GetDevCircleFence": {
			JsonObject d = dev(q, u);
			out.add("data", d.has("fence") ? arr(d.getAsJsonObject("fence").deepCopy()) : new JsonArray());
			return;
		}
		case "query_dev_gpsdata": {
			JsonArray a = new JsonArray();
			for (JsonObject d : ids(q, "dev_id_arr", u)) {
				JsonObject p = position(d);
				if (p != null)
					a.add(p);
			}
			out.add("data", a);
			return;
		}
		case "query_paging_history_trace": {
			JsonObject d = dev(q, u);
			String from = norm(s(q, "startime"), "00:00:00"), to = norm(s(q, "endtime"), "00:00:00");
			if (from == null || to == null)
				throw new Fail(BAD);
			if (to.compareTo(from) <= 0)
				to = from.substring(0, 10) + " 23:59:60";
			int size = Math.max(1, number(s(q, "pageSize"), 5000)), skip = (Math.max(1, number(s(q, "pageIndex"), 1)) - 1) * size, n = 0;
			JsonArray a = new JsonArray();
			for (JsonElement e : list("trails", d)) {
				JsonArray p = e.getAsJsonArray();
				String t = p.get(0).getAsString();
				if (t.compareTo(from) >= 0 && t.compareTo(to) < 0 && n++ >= skip && a.size() < size) {
					JsonObject o = fix(d, p);
					o.addProperty("gps_recvtime", t);
					a.add(o);
				}
			}
			out.addProperty("total", n);
			out.add("data", a.size() == 0 ? JsonNull.INSTANCE : a);
			return;
		}
		case "query_dev_mileage": {
			out.addProperty("total_mileage", "0.0");
			JsonObject d = dev(q, u);
			String from = norm(s(q, "startime"), "00:00:00"), to = norm(s(q, "endtime"), "00:00:00");
			if (from == null || to == null)
				throw new Fail(BAD);
			JsonArray a = new JsonArray();
			double sum = 0;
			for (JsonElement e : list("mileage", d)) {
				String day = e.getAsJsonArray().get(0).getAsString(), km = e.getAsJsonArray().get(1).getAsString();
				if (day.compareTo(from.substring(0, 10)) >= 0 && day.compareTo(to.substring(0, 10)) <= 0) {
					a.add(obj("dev_id", s(d, "dev_id"), "mileage_datetime", day, "mileage", km, "mileage_recvtime", day + " 23:59:59"));
					sum += Double.parseDouble(km);
				}
			}
			out.add("data", a);
			out.addProperty("total_mileage", String.format(Locale.US, "%.1f", sum));
			return;
		}
		case "query_dev_alarminfo": {
			String from = norm(s(q, "startime"), "00:00:00"), to = norm(s(q, "endtime"), "23:59:59");
			if (from == null || to == null)
				throw new Fail(BAD);
			JsonArray a = new JsonArray();
			for (JsonObject al : alarmsOf(ids(q, "dev_id_arr", u))) {
				String t = s(al, "alarm_strdatetime"), v = s(al, "alarm_values");
				if (t.compareTo(from) >= 0 && t.compareTo(to) <= 0) {
					JsonObject o = copy(al, "alarm_id", "dev_id", "alarm_strdatetime", "alarm_values", "alarm_status", "alarm_lat", "alarm_lng",
							"alarm_operator", "alarm_dealtime", "alarm_remark");
					o.addProperty("dev_car_number", s(devices.get(s(al, "dev_id")), "dev_car_number"));
					int c = number(v.substring(v.lastIndexOf(',') + 1), -1);
					o.addProperty("alarm_introduce", c >= 0 && c < ALARMS.length ? ALARMS[c] : "");
					a.add(o);
				}
			}
			out.add("data", a);
			return;
		}
		case "deal_alarminfo":
			deal(u, alarm(u, need(q, "alarm_id", ".+")), s(q, "alarm_remark"));
			return;
		case "deal_all_alarminfo": {
			List<JsonObject> l = new ArrayList<>();
			for (String id : need(q, "alarm_id_arr", ".+").split(","))
				if (!id.trim().isEmpty())
					l.add(alarm(u, id.trim()));
			for (JsonObject al : l)
				deal(u, al, s(q, "alarm_remark"));
			return;
		}
		case "QueryDevRealtimeAlarmInfo": {
			JsonArray a = new JsonArray();
			for (JsonObject al : alarmsOf(ids(q, "dev_id_arr", u)))
				if ("0".equals(s(al, "alarm_status"))) {
					JsonObject o = copy(al, "alarm_id", "dev_id", "alarm_lat", "alarm_lng", "alarm_values", "alarm_datetime=alarm_strdatetime");
					o.addProperty("dev_car_number", s(devices.get(s(al, "dev_id")), "dev_car_number"));
					a.add(o);
				}
			if (a.size() == 0)
				out.addProperty("data", "1");
			else
				out.add("data", a);
			return;
		}
		case "query_OBD": {
			JsonObject d = dev(q, u);
			out.addProperty("data0", s(d, "state_time"));
			out.addProperty("data1", online(d) ? s(d, "car_state") : "");
			return;
		}
		case "query_dev_expiretime": {
			JsonArray a = new JsonArray();
			for (JsonObject d : mine(u))
				a.add(copy(d, "dev_id", "dev_barcode", "dev_car_number", "dev_expire_datetime", "dev_SN", "dev_type"));
			out.add("data", a);
			return;
		}
		case "submit_order":
		case "submit_order_weixin": {
			JsonObject r = first(q), d = bySn(need(r, "dev_sn", ".+")), pay = seed.getAsJsonObject("pay");
			if (d == null)
				throw new Fail(NONE);
			own(s(d, "dev_id"), u);
			String money = need(r, "pay_money", "\\d{1,6}(\\.\\d{1,2})?");
			if (Double.parseDouble(money) <= 0)
				throw new Fail(BAD);
			JsonObject o = obj("appid", s(pay, "appid"), "partnerId", s(pay, "partnerId"), "prepayId", "wx" + now("yyyyMMddHHmmss") + ++serial,
					"nonceStr", Long.toHexString(rnd.nextLong() & Long.MAX_VALUE), "timestamp", String.valueOf(new Date().getTime() / 1000),
					"packageValue", "Sign=WXPay");
			// The sign is eight hex digits of the JSON text's hashCode, not the signature over the
			// sorted fields that WeChat Pay computes and checks.
			o.addProperty("sign", String.format("%08X", o.toString().hashCode()));
			merge(out, o);
			if (f.equals("submit_order"))
				out.addProperty("orderInfo", "out_trade_no=" + s(o, "prepayId") + "&total_amount=" + money + "&sign=" + s(o, "sign"));
			orders.add(merge(o.deepCopy(), obj("user", name(u), "dev_sn", s(d, "dev_SN"), "pay_money", money, "type", s(r, "type"), "order_details",
					s(r, "order_details"), "state", "NOTPAY")));
			return;
		}
		}
		for (String[] set : SETTERS)
			if (set[0].equals(f)) {
				JsonObject d = dev(q, u), change = new JsonObject();
				for (int i = 1; i < set.length; i++) {
					String[] p = set[i].split(">", 3);
					change.addProperty(p[1], need(q, p[0], p[2]));
				}
				if (f.equals("SendDevStatu"))
					change.addProperty("devStrSyncDateTime", now());
				if (f.equals("SetDevVibrate"))
					change.addProperty("devVibrateStatus", s(change, "devVibrateLevel").equals("0") ? "0" : "1");
				command(u, d, f, change, null, out);
				return;
			}
		throw new Fail(BAD);
	}

	/** The card top-up interface ("PMETHOD" bodies): it records the order and never reports it paid. */
	synchronized JsonObject pay(JsonObject q) {
		String m = trim(s(q, "PMETHOD"));
		record("PMETHOD:" + m, q);
		JsonObject out = obj("PMETHOD", m);
		if (m.equals("YJCZ")) {
			String plate = trim(s(q, "carnum")), card = trim(s(q, "carNo")), pwd = trim(s(q, "pwd"));
			JsonObject d = null;
			for (JsonObject x : devices.values())
				if (!plate.isEmpty() && plate.equals(s(x, "dev_car_number")))
					d = x;
			int r = d == null ? -1 : card.isEmpty() || pwd.isEmpty() ? -2 : 0;
			out.addProperty("result", r);
			if (r == 0) {
				JsonObject o = obj("order_no", "CZ" + now("yyyyMMddHHmmss") + ++serial, "carNo", card, "carnum", plate, "state", "unpaid");
				orders.add(merge(o.deepCopy(), obj("dev_id", s(d, "dev_id"))));
				merge(out, o);
			}
		} else if (m.equals("BDMETHOD")) {
			JsonObject d = devices.get(trim(s(q, "carcodes"))), owner = d == null || s(d, "owner") == null ? null : users.get(s(d, "owner"));
			String number = trim(s(q, "bindnumber")), uid = trim(s(q, "loginusinid"));
			boolean ok = owner != null && uid.equals(s(owner, "id")) && number.matches(PHONE);
			if (ok)
				status(d).addProperty("devMasterNumber", number);
			out.add("data", arr(obj("usin_car_num", d == null ? "" : s(d, "dev_car_number"), "senduserid", uid, "result", ok ? "1" : "0")));
		} else
			out.addProperty("result", -3);
		return out;
	}

	synchronized JsonObject sendCode(String to, boolean mail) {
		record(mail ? "email" : "sms", obj("to", String.valueOf(to)));
		boolean ok = to != null && to.trim().matches(mail ? MAIL : PHONE);
		JsonObject o = new JsonObject();
		o.addProperty("code", ok ? 0 : 1);
		o.addProperty("mes_code", ok ? issue(to.trim()) : "");
		return o;
	}

	/** One datagram "@@<Dev_SN>,<time>,<code>"; returns the device's answer or null for none. */
	synchronized String udp(String msg) {
		msg = msg.trim();
		String[] p = msg.startsWith("@@") ? msg.substring(2).split(",", 3) : new String[0];
		if (p.length < 3)
			return null;
		record("udp", obj("sn", p[0], "time", p[1], "code", p[2]));
		JsonObject d = bySn(p[0]);
		String ts = p[1].trim(), code = p[2].trim(), r = nextReply == null ? "1" : nextReply;
		boolean up = d != null && online(d);
		nextReply = null;
		if (r.equals("0"))
			return null;
		if (code.startsWith("8202") || code.matches("\\d")) {
			if (!up)
				return ts + "," + Constants.ReductionStr;
			for (String[] c : CAR)
				if (r.equals("1") && c[0].equals(code)) {
					d.addProperty("car_state", bits(s(d, "car_state"), c[1]));
					d.addProperty("state_time", ts.matches("\\d{12}") ? ts : new SimpleDateFormat("yyMMddHHmmss").format(new Date()));
				}
			return ts + "," + s(d, "car_state");
		}
		if (!up || !r.equals("1"))
			return code + ":0" + (up ? r : "2");
		for (String[] c : SWITCHES)
			if (c[0].equals(code)) {
				d.addProperty("switches", bits(s(d, "switches"), c[1]));
				return code.startsWith("E10B") ? ts + "," + s(d, "car_state").substring(0, 6) + s(d, "switches") : code + ":01";
			}
		return code + (tyre(d, code) ? ":01" : ":02");
	}

	synchronized void nextResult(String r) {
		nextResult = r;
	}

	synchronized void nextReply(String r) {
		nextReply = r;
	}

	synchronized void setOnline(String key, boolean on) {
		JsonObject d = devices.containsKey(key) ? devices.get(key) : bySn(key);
		if (d == null)
			throw new IllegalArgumentException("no device " + key);
		d.addProperty("online", on);
		for (Iterator<Map.Entry<String, Runnable>> i = waiting.entrySet().iterator(); on && i.hasNext();) {
			Map.Entry<String, Runnable> e = i.next();
			if (s(commands.get(e.getKey()), "dev_id").equals(s(d, "dev_id"))) {
				e.getValue().run();
				i.remove();
			}
		}
	}

	synchronized String raiseAlarm(String key, String code) {
		JsonObject d = devices.containsKey(key) ? devices.get(key) : bySn(key);
		if (d == null)
			throw new IllegalArgumentException("no device " + key);
		JsonObject p = position(d);
		String id = String.valueOf(++serial);
		alarms.add(obj("alarm_id", id, "dev_id", s(d, "dev_id"), "alarm_strdatetime", now(), "alarm_values", code, "alarm_status", "0", "alarm_lat",
				p == null ? "0" : s(p, "gps_lat"), "alarm_lng", p == null ? "0" : s(p, "gps_lng")));
		return id;
	}

	synchronized String lastCode(String key) {
		String[] c = codes.get(key);
		return c == null ? null : c[0];
	}

	synchronized List<JsonObject> requests(String key) {
		List<JsonObject> l = log.get(key);
		return l == null ? Collections.<JsonObject>emptyList() : new ArrayList<>(l);
	}

	/** The device reports a fix now at lat, lng (WGS-84), speed (km/h) and status codes: the newest point of its trail. */
	synchronized void addFix(String dev, String lat, String lng, String speed, String status) {
		JsonObject t = seed.getAsJsonObject("trails");
		if (!t.has(dev))
			t.add(dev, new JsonArray());
		JsonArray a = t.getAsJsonArray(dev), p = arr(new JsonPrimitive(now()));
		JsonArray last = a.size() > 0 ? a.get(a.size() - 1).getAsJsonArray() : devices.containsKey(dev) ? devices.get(dev).getAsJsonArray("position") : null;
		p.add(Double.parseDouble(lat));
		p.add(Double.parseDouble(lng));
		for (String v : new String[] { speed, "0", status, "12.6", "50", "0" })
			p.add(v);
		// the car keeps the course, power, fuel and mileage of its previous fix
		for (int i : new int[] { 4, 6, 7, 8 })
			if (last != null)
				p.set(i, last.get(i));
		a.add(p);
	}

	synchronized void setVersion(int code, String notes) {
		version.addProperty("code", code);
		JsonArray a = new JsonArray();
		for (String n : notes.split(";"))
			a.add(n);
		version.add("notes", a);
	}

	synchronized String versionText() {
		if (number(s(version, "code"), 0) == 0)
			return "0";
		List<String> notes = new ArrayList<>();
		for (JsonElement e : version.getAsJsonArray("notes"))
			notes.add(e.getAsString());
		return "http://" + Constants.SERVER_HOST + ":8066/files/" + apkName() + "#" + String.join(";", notes);
	}

	synchronized String apkName() {
		return s(version, "name") + "_" + s(version, "code");
	}

	synchronized String apkContent() {
		return s(version, "content");
	}

	private void command(JsonObject u, JsonObject d, String f, JsonObject change, Runnable effect, JsonObject out) {
		boolean forced = nextResult != null;
		String r = forced ? nextResult : online(d) ? "2" : "1", idx = String.valueOf(++serial);
		nextResult = null;
		JsonObject c = obj("user", name(u), "dev_id", s(d, "dev_id"), "func", f, "cmd_datetime", now());
		Runnable run = () -> {
			merge(status(d), change);
			if (effect != null)
				effect.run();
			finish(c, "2");
		};
		commands.put(idx, c);
		if (r.equals("2"))
			run.run();
		else
			finish(c, r);
		if (r.equals("1") && !forced)
			waiting.put(idx, run);
		out.addProperty("cmd_index", idx);
	}

	private static void finish(JsonObject c, String r) {
		c.addProperty("cmd_result", r);
		c.addProperty("info", s(c, "func") + (r.equals("2") ? " done" : r.equals("3") ? " refused by the device" : " waiting for the device"));
	}

	private JsonObject position(JsonObject d) {
		JsonArray t = list("trails", d), p = t.size() > 0 ? t.get(t.size() - 1).getAsJsonArray() : d.getAsJsonArray("position");
		if (p == null)
			return null;
		boolean on = online(d);
		String time = on ? now() : p.get(0).getAsString(), radar = s(status(d), "devRadarLevel");
		JsonObject o = fix(d, p);
		List<String> st = new ArrayList<>();
		for (String c : p.get(5).getAsString().split(","))
			if (!c.isEmpty() && !c.equals("21"))
				st.add(c);
		if (on && bit(s(d, "car_state"), 1, 0))
			st.add("21");
		if (radar != null)
			st.add(String.valueOf(21 + Integer.parseInt(radar)));
		o.addProperty("gps_status", String.join(",", st.isEmpty() ? Collections.singletonList("0") : st));
		o.addProperty("gps_datetime", time);
		o.addProperty("gps_recvdatetime", time);
		o.addProperty("gps_signal", on ? "31" : "0");
		o.addProperty("Produce_deadline_time", s(d, "dev_expire_datetime"));
		return o;
	}

	/** A device fix [time, lat, lng, speed, course, status, power, oil, mileage] as the app's location models read it. */
	private static JsonObject fix(JsonObject d, JsonArray p) {
		JsonObject o = obj("dev_id", s(d, "dev_id"), "gps_datetime", p.get(0).getAsString());
		o.add("gps_lat", p.get(1));
		o.add("gps_lng", p.get(2));
		String[] k = { "gps_speed", "gps_course", "gps_status", "gps_power", "gps_oil", "gps_mileage" };
		for (int i = 0; i < k.length; i++)
			o.addProperty(k[i], p.get(i + 3).getAsString());
		String expire = norm(s(d, "dev_expire_datetime"), "23:59:59");
		o.addProperty("gps_effcetSign", expire != null && expire.compareTo(now()) > 0 ? "1" : "0");
		return o;
	}

	private boolean tyre(JsonObject d, String code) {
		JsonObject t = d.has("tyre") ? d.getAsJsonObject("tyre") : new JsonObject();
		d.add("tyre", t);
		if (code.matches("C105[0-9A-Fa-f]{10}")) {
			int[] v = new int[5];
			for (int i = 0; i < 5; i++)
				v[i] = Integer.parseInt(code.substring(4 + 2 * i, 6 + 2 * i), 16);
			if (v[0] >= v[2] || v[1] >= v[3])
				return false;
			t.addProperty("limits", code.substring(4).toUpperCase(Locale.ROOT));
			return true;
		}
		if (!code.matches("C2020[1-4]00"))
			return false;
		String learned = s(t, "sensors") == null ? "0000" : s(t, "sensors");
		int w = code.charAt(5) - '1';
		t.addProperty("sensors", learned.substring(0, w) + "1" + learned.substring(w + 1));
		return true;
	}

	private static String bits(String hex, String spec) {
		for (String g : spec.split(" ")) {
			int b = 2 * (g.charAt(0) - '0'), m = 1 << (g.charAt(1) - '0'), x = Integer.parseInt(hex.substring(b, b + 2), 16);
			x = g.charAt(2) == 't' ? x ^ m : g.charAt(2) == '1' ? x | m : x & ~m;
			hex = hex.substring(0, b) + String.format("%02X", x) + hex.substring(b + 2);
		}
		return hex;
	}

	private static boolean bit(String hex, int b, int i) {
		return (Integer.parseInt(hex.substring(2 * b, 2 * b + 2), 16) >> i & 1) == 1;
	}

	private void session(JsonObject a, JsonObject out) {
		String token = Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + Long.toHexString(new Date().getTime());
		tokens.put(token, name(a));
		out.addProperty("token", token);
		out.add("id", a.get("id"));
		out.addProperty("fullname", trim(s(a, "fullname")));
		out.addProperty("sex", number(s(a, "sex"), 0));
		out.addProperty("email", trim(s(a, "email")));
		out.addProperty("phone", trim(s(a, "phone")));
	}

	private JsonObject account(String name, String pw, String mail, String phone) {
		int id = 0;
		for (JsonObject a : users.values())
			id = Math.max(id, number(s(a, "id"), 0));
		JsonObject a = obj("user_name", name, "password", pw, "fullname", name, "email", mail, "phone", phone);
		a.addProperty("id", id + 1);
		a.addProperty("sex", 0);
		users.put(name, a);
		return a;
	}

	private String issue(String key) {
		String code = String.format("%06d", rnd.nextInt(1000000));
		codes.put(key, new String[] { code, String.valueOf(new Date().getTime()) });
		return code;
	}

	private boolean take(String key, String code) {
		String[] c = key == null ? null : codes.get(key);
		if (c == null || !c[0].equals(code) || new Date().getTime() - Long.parseLong(c[1]) > 300000)
			return false;
		codes.remove(key);
		return true;
	}

	private JsonObject user(JsonObject q) {
		String n = tokens.get(s(q, "token"));
		if (n == null || !users.containsKey(n))
			throw new Fail(TOKEN);
		return users.get(n);
	}

	private JsonObject dev(JsonObject q, JsonObject u) {
		return own(s(q, "dev_id"), u);
	}

	private JsonObject own(String id, JsonObject u) {
		JsonObject d = id == null ? null : devices.get(id.trim());
		if (d == null)
			throw new Fail(NONE);
		if (!name(u).equals(s(d, "owner")))
			throw new Fail(DENIED);
		return d;
	}

	private List<JsonObject> mine(JsonObject u) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject d : devices.values())
			if (name(u).equals(s(d, "owner")))
				l.add(d);
		return l;
	}

	/** The caller's devices named in a comma-separated id list, in request order. */
	private List<JsonObject> ids(JsonObject q, String key, JsonObject u) {
		List<JsonObject> l = new ArrayList<>();
		for (String id : trim(s(q, key)).split(","))
			if (devices.containsKey(id.trim()) && name(u).equals(s(devices.get(id.trim()), "owner")))
				l.add(devices.get(id.trim()));
		return l;
	}

	private JsonObject bySn(String sn) {
		for (JsonObject d : devices.values())
			if (sn != null && s(d, "dev_SN").equalsIgnoreCase(sn.trim()))
				return d;
		return null;
	}

	private List<JsonObject> alarmsOf(List<JsonObject> ds) {
		List<String> ids = new ArrayList<>();
		for (JsonObject d : ds)
			ids.add(s(d, "dev_id"));
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : alarms)
			if (ids.contains(s(e.getAsJsonObject(), "dev_id")))
				l.add(e.getAsJsonObject());
		l.sort((a, b) -> s(b, "alarm_strdatetime").compareTo(s(a, "alarm_strdatetime")));
		return l;
	}

	private JsonObject alarm(JsonObject u, String id) {
		for (JsonElement e : alarms)
			if (id.equals(s(e.getAsJsonObject(), "alarm_id"))) {
				own(s(e.getAsJsonObject(), "dev_id"), u);
				return e.getAsJsonObject();
			}
		throw new Fail(NONE);
	}

	private static void deal(JsonObject u, JsonObject al, String remark) {
		al.addProperty("alarm_status", "1");
		al.addProperty("alarm_operator", name(u));
		al.addProperty("alarm_dealtime", now());
		al.addProperty("alarm_remark", trim(remark));
	}

	private JsonArray list(String key, JsonObject d) {
		JsonObject m = seed.getAsJsonObject(key);
		return m != null && m.has(s(d, "dev_id")) ? m.getAsJsonArray(s(d, "dev_id")) : new JsonArray();
	}

	private static JsonObject car(JsonObject d) {
		if (!d.has("car") || !d.get("car").isJsonObject())
			d.add("car", new JsonObject());
		return d.getAsJsonObject("car");
	}

	private static JsonObject status(JsonObject d) {
		if (!d.has("status"))
			d.add("status", new JsonObject());
		return d.getAsJsonObject("status");
	}

	private static boolean online(JsonObject d) {
		return d.has("online") && d.get("online").getAsBoolean();
	}

	private void record(String key, JsonObject q) {
		List<JsonObject> l = log.get(key);
		if (l == null)
			log.put(key, l = new ArrayList<>());
		l.add(q.deepCopy());
		if (l.size() > 500)
			l.remove(0);
	}

	/** The first object of "data", sent as an array, an object or a string holding either. */
	private static JsonObject first(JsonObject q) {
		JsonElement e = q.get("data");
		try {
			if (e != null && e.isJsonPrimitive())
				e = JsonParser.parseString(e.getAsString());
		} catch (RuntimeException x) {
			e = null;
		}
		if (e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0)
			e = e.getAsJsonArray().get(0);
		if (e == null || !e.isJsonObject())
			throw new Fail(BAD);
		return e.getAsJsonObject();
	}

	private static String need(JsonObject q, String k, String re) {
		String v = s(q, k);
		if (v == null || !(v = v.trim()).matches(re))
			throw new Fail(BAD);
		return v;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String name(JsonObject u) {
		return s(u, "user_name");
	}

	private static String trim(String v) {
		return v == null ? "" : v.trim();
	}

	private static int number(String v, int dflt) {
		try {
			return Integer.parseInt(trim(v));
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static String now(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(GMT8);
		return f.format(new Date());
	}

	private static String now() {
		return now("yyyy-MM-dd HH:mm:ss");
	}

	/** Any "y M d [H m s]" text (dashes, slashes, spaces or colons) as "yyyy-MM-dd HH:mm:ss"; time from dflt when absent. */
	private static String norm(String v, String dflt) {
		if (v == null || !v.matches("\\D*\\d{4}\\D+\\d{1,2}\\D+\\d{1,2}(\\D+\\d{1,2}){0,3}\\D*"))
			return null;
		String[] p = (v.replaceAll("^\\D+", "") + " " + dflt).split("\\D+");
		Object[] n = new Object[6];
		for (int i = 0; i < 6; i++)
			n[i] = Integer.valueOf(p[i]);
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", n);
	}

	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.addProperty(kv[i], kv[i + 1]);
		return o;
	}

	private static JsonArray arr(JsonElement e) {
		JsonArray a = new JsonArray();
		a.add(e);
		return a;
	}

	/** The named fields of o ("out=in" renames); a missing field becomes "". */
	private static JsonObject copy(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) {
			String[] p = k.split("=");
			JsonElement v = o.get(p[p.length - 1]);
			r.add(p[0], v == null || v.isJsonNull() ? new JsonPrimitive("") : v.deepCopy());
		}
		return r;
	}

	private static JsonObject merge(JsonObject into, JsonObject from) {
		for (Map.Entry<String, JsonElement> e : from.entrySet())
			into.add(e.getKey(), e.getValue().deepCopy());
		return into;
	}
}
