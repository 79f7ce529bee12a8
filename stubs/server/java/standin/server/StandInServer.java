/*
 * Stand-in for the app's backend server (Constants.HTTPHOST, ".../wkxsh"), which can't be had: a
 * small program on the JDK's com.sun.net.httpserver, on 127.0.0.1 only, serving the endpoints the
 * app calls with real logic over state kept in memory. Each area of the app has its endpoints in
 * its own class (Accounts, ...), registered below. Uploaded files are served under /my/, the
 * app's image path (Constants.HTTPIMGHOST), beside the data files of stubs/server/data.
 *
 * Start from the project's root: java -cp <classes> standin.server.StandInServer <port> [folder for
 * uploads]; -Dstandin.data=<folder> names another data folder.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class StandInServer {
	/** The app's API lives under this path (Constants.HTTPHOST ends with it). */
	public static final String API = "/wkxsh";
	/** Uploaded files are served under this path (Constants.HTTPIMGHOST ends with it). */
	public static final String FILES = "/my/";
	/** The stand-in's data files, also served under FILES. */
	public static final File DATA = new File(System.getProperty("standin.data", "stubs/server/data"));

	/** One endpoint: answers a call with a body (JSON text), or null for an empty body. */
	public interface Endpoint {
		String answer(Call call) throws Exception;
	}

	/** A registered user; other areas read and change its fields. */
	public static class User {
		public final long id;
		public final String phone;
		public String password;
		/** The profile as the login reply gives it, key by key. */
		public final Map<String, String> fields = new ConcurrentHashMap<String, String>();

		User(long id, String phone, String password) {
			this.id = id;
			this.phone = phone;
			this.password = password;
		}
	}

	private final HttpServer http;
	private final File folder;
	private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final AtomicLong ids = new AtomicLong(1000);
	public final Map<Long, User> users = new ConcurrentHashMap<Long, User>();
	/** userId -> the login code of its current login. */
	public final Map<Long, String> logins = new ConcurrentHashMap<Long, String>();
	/** The bracelet endpoints and what they store (uploads, targets), which other areas read. */
	public final Bracelets bracelets = new Bracelets(this);
	public final Reminders reminders = new Reminders(this);
	/** The More tab's endpoints and what they keep (feedback, the version offered). */
	public final More more;
	/** The information feed's activities. */
	public final Feed feed;

	public StandInServer(int port, File folder) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		new Accounts(this);
		feed = new Feed(this);
		new Charts(this);
		more = new More(this);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
		File folder = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("standin").toFile();
		StandInServer server = new StandInServer(port, folder);
		server.start();
		server.log("serving " + server.address() + API + " and " + server.address() + FILES + " from " + folder);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** http://127.0.0.1:port */
	public String address() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Registers an endpoint at a path under API, e.g. "/loginAction!login.action". */
	public void route(String path, Endpoint endpoint) {
		endpoints.put(API + path, endpoint);
	}

	/** Lets a handler of its own answer a path under API (a page, a file), not as JSON. */
	public void serve(String path, HttpHandler handler) {
		http.createContext(API + path, handler);
	}

	/** Writes a line to the server's log (standard output), which tests read too. */
	public void log(String line) {
		log.add(line);
		System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [standin] " + line);
	}

	public List<String> logLines() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	public long newId() {
		return ids.incrementAndGet();
	}

	public User addUser(String phone, String password) {
		User user = new User(newId(), phone, password);
		users.put(user.id, user);
		return user;
	}

	public User userByPhone(String phone) {
		for (User user : users.values())
			if (user.phone.equals(phone))
				return user;
		return null;
	}

	/** Keeps an uploaded file and returns its path under FILES. */
	public String store(String name, byte[] data) throws IOException {
		String path = "upload/" + newId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		File file = new File(folder, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return path;
	}

	/** A file kept by store, or a data file, or null. */
	public byte[] stored(String path) throws IOException {
		File file = new File(folder, path);
		if (!file.isFile())
			file = new File(DATA, path);
		if (path.contains("..") || !file.isFile())
			return null;
		return Files.readAllBytes(file.toPath());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith(FILES)) {
				byte[] data = stored(path.substring(FILES.length()));
				send(exchange, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
				return;
			}
			Endpoint endpoint = endpoints.get(path);
			if (endpoint == null) {
				log("404 " + path);
				send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			Call call = new Call(this, exchange);
			String body = endpoint.answer(call);
			send(exchange, 200, "application/json;charset=UTF-8",
					body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
			log(exchange.getRequestMethod() + " " + path + " " + call.params() + " -> " + body);
		} catch (Exception e) {
			log("500 " + path + " " + e);
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

}
