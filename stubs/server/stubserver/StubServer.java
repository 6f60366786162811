/*
 * Stand-in for every server the app talks to (hosts in com.app.obd.utils.Constants, SERVER_HOST 127.0.0.1):
 * the JSON API on 8088, SMS codes on 6379, mail codes on 80, the privacy page on 8007, the version check and
 * download on 8066, the card top-up interface on 69 and the UDP device gateway on 8160. Api keeps the state.
 */
package stubserver;

import com.app.obd.utils.Constants;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.JMException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public final class StubServer {
	private static final String HOST = "127.0.0.1", JSON = "application/json; charset=utf-8";
	private static final String PRIVACY = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Privacy policy</title></head>"
			+ "<body><h1>Privacy policy</h1><p>The app sends your account, your cars' positions, alarms and settings to its server "
			+ "only to show them to you and to pass your commands to your devices. Nothing is sold or shared with third parties.</p>"
			+ "</body></html>";
	private static final String CONTROL = "stubserver:type=Control";
	private static StubServer running;
	private static Api api;
	private final List<HttpServer> servers = new ArrayList<>();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-http");
		t.setDaemon(true);
		return t;
	});
	private DatagramSocket udp;
	private boolean shared;

	/** Hooks shared by every copy of this class in the JVM: a test class loader may load its own copy. */
	public interface Control {
		String hook(String name, String arg);
	}

	/** Starts all listeners once per JVM; later calls return the running instance. */
	public static synchronized StubServer start() {
		if (running == null) {
			running = new StubServer();
			try {
				ObjectName n = new ObjectName(CONTROL);
				if (ManagementFactory.getPlatformMBeanServer().isRegistered(n))
					running.shared = true;
				else {
					running.open();
					ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean((Control) StubServer::control, Control.class), n);
				}
			} catch (JMException e) {
				throw new IllegalStateException(e);
			}
		}
		return running;
	}

	public void stop() {
		if (shared)
			hook("stop", null);
		synchronized (StubServer.class) {
			if (running == this)
				running = null;
			if (shared)
				return;
			for (HttpServer s : servers)
				s.stop(0);
			servers.clear();
			if (udp != null)
				udp.close();
			pool.shutdownNow();
			try {
				ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(CONTROL));
			} catch (JMException e) {
				// not registered
			}
		}
	}

	public static void main(String[] a) throws InterruptedException {
		start();
		System.out.println("stub server listening on " + HOST);
		Thread.currentThread().join();
	}

	/** Drops all kept state and reloads the seed. */
	public static void reset() {
		hook("reset", null);
	}

	/** Result of the next Set…/Send… command: "2" success, "3" failure, "1" pending for ever. */
	public static void nextCommandResult(String result) {
		hook("result", result);
	}

	/** Device answer to the next UDP command: "1" done, "2" refused, "4" busy, "0" no answer. */
	public static void nextDeviceReply(String reply) {
		hook("reply", reply);
	}

	/** Takes a device on or off line (dev_id or Dev_SN); going on line runs the commands it was waiting for. */
	public static void setOnline(String device, boolean online) {
		hook("online", device + "|" + online);
	}

	/** Makes a device report an alarm now (code 0..12, or "c1,c2"); returns its alarm_id. */
	public static String raiseAlarm(String device, String code) {
		return hook("alarm", device + "|" + code);
	}

	/** The code last sent by SMS or mail to that phone number or address, or null. */
	public static String lastCode(String phoneOrEmail) {
		return hook("code", phoneOrEmail);
	}

	/** Requests received so far under a func name, "udp", "sms", "email" or "PMETHOD:<method>". */
	public static List<JsonObject> requests(String func) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : JsonParser.parseString(hook("requests", func)).getAsJsonArray())
			l.add(e.getAsJsonObject());
		return l;
	}

	/** The device (dev_id) reports a new fix now at lat, lng (WGS-84), speed in km/h and status codes ("0"; "8" base station, "19" WiFi). */
	public static void addFix(String device, double lat, double lng, int speed, String status) {
		hook("fix", device + "|" + lat + "," + lng + "," + speed + "," + status);
	}

	/** Version offered by the version check; code 0 means no update. */
	public static void setVersion(int code, String notes) {
		hook("version", code + "|" + notes);
	}

	private static String hook(String name, String arg) {
		try {
			ObjectName n = new ObjectName(CONTROL);
			if (ManagementFactory.getPlatformMBeanServer().isRegistered(n) && (running == null || running.shared))
				return (String) ManagementFactory.getPlatformMBeanServer().invoke(n, "hook", new Object[] { name, arg },
						new String[] { String.class.getName(), String.class.getName() });
		} catch (JMException e) {
			throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
		}
		return control(name, arg);
	}

	private static String control(String name, String arg) {
		String[] p = String.valueOf(arg).split("\\|", 2);
		Api a = api();
		switch (name) {
		case "reset":
			synchronized (StubServer.class) {
				api = new Api(load());
			}
			return null;
		case "stop":
			if (running != null)
				running.stop();
			return null;
		case "result":
			a.nextResult(arg);
			return null;
		case "reply":
			a.nextReply(arg);
			return null;
		case "online":
			a.setOnline(p[0], Boolean.parseBoolean(p[1]));
			return null;
		case "version":
			a.setVersion(Integer.parseInt(p[0]), p[1]);
			return null;
		case "fix":
			String[] v = p[1].split(",", 4);
			a.addFix(p[0], v[0], v[1], v[2], v[3]);
			return null;
		case "alarm":
			return a.raiseAlarm(p[0], p[1]);
		case "code":
			return a.lastCode(arg);
		case "requests":
			return a.requests(arg).toString();
		default:
			throw new IllegalArgumentException(name);
		}
	}

	static synchronized Api api() {
		if (api == null)
			api = new Api(load());
		return api;
	}

	private static JsonObject load() {
		try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"))),
				StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("stub server: cannot read seed", e);
		}
	}

	private void open() {
		api();
		http(8088, ex -> {
			JsonObject q = body(ex);
			Api a = api();
			send(ex, 200, JSON, (q != null && q.has("func") ? a.handle(q, ex.getRequestURI().getPath())
					: q != null && q.has("PMETHOD") ? a.pay(q) : Api.refused()).toString());
		});
		http(6379, ex -> code(ex, "/api/send", "phone", false));
		http(80, ex -> code(ex, "/api/sendEmail", "email", true));
		http(8007, ex -> send(ex, 200, "text/html; charset=utf-8", PRIVACY));
		http(8066, ex -> {
			String p = ex.getRequestURI().getPath();
			Api a = api();
			if (p.equals("/version/" + Constants.Vison_str))
				send(ex, 200, "text/plain; charset=utf-8", a.versionText());
			else if (p.equals("/files/" + a.apkName()))
				send(ex, 200, "application/vnd.android.package-archive", a.apkContent());
			else
				send(ex, 404, "text/plain", "not found");
		});
		http(69, ex -> {
			JsonObject q = body(ex);
			send(ex, 200, JSON, (q == null ? Api.refused() : api().pay(q)).toString());
		});
		try {
			udp = new DatagramSocket(new InetSocketAddress(HOST, 8160));
			Thread t = new Thread(this::gateway, "stub-udp");
			t.setDaemon(true);
			t.start();
		} catch (IOException e) {
			System.err.println("stub server: UDP 8160 not available: " + e);
		}
	}

	private void gateway() {
		byte[] buf = new byte[4096];
		while (!udp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				String r = api().udp(new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1));
				if (r != null) {
					byte[] b = r.getBytes(StandardCharsets.ISO_8859_1);
					udp.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
				}
			} catch (IOException | RuntimeException e) {
				if (udp.isClosed())
					return;
			}
		}
	}

	private void http(int port, HttpHandler h) {
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(HOST, port), 0);
			s.createContext("/", ex -> {
				try {
					h.handle(ex);
				} catch (RuntimeException e) {
					send(ex, 500, "text/plain", String.valueOf(e));
				} finally {
					ex.close();
				}
			});
			s.setExecutor(pool);
			s.start();
			servers.add(s);
		} catch (IOException e) {
			System.err.println("stub server: port " + port + " not available: " + e);
		}
	}

	private static void code(HttpExchange ex, String path, String key, boolean mail) throws IOException {
		if (!ex.getRequestURI().getPath().equals(path)) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		String v = null, q = ex.getRequestURI().getRawQuery();
		if (q != null)
			for (String kv : q.split("&"))
				if (kv.startsWith(key + "="))
					v = URLDecoder.decode(kv.substring(key.length() + 1).replace("+", "%2B"), "UTF-8");
		send(ex, 200, JSON, api().sendCode(v, mail).toString());
	}

	private static JsonObject body(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		try {
			JsonElement e = JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8));
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}
}
