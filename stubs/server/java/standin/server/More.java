/*
 * Part of the stand-in for the app's backend server (see StandInServer): the More tab's endpoints -
 * saving the user's targets (into Bracelets.targets, which querySportT answers), feedback notes
 * (stored per user), the terms page (the data file private.html), the update check (answering the
 * version of the data file version.json, whose fields a test may change) and the new version's
 * APK file (whole, or the byte range a Range header asks for).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class More {
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	private static final String[] TARGETS = { "stepNum", "distance", "calorie", "sleep" };

	private final StandInServer server;
	/** userId -> the feedback notes the user sent, in order. */
	public final Map<Long, List<String>> ideas = new ConcurrentHashMap<Long, List<String>>();
	/** The newest version the update check answers (from version.json). */
	public int versionCode;
	public String versionName, updateLog, isNeed;
	/** The new version's package, served at /apk.action. */
	public File apk;

	@SuppressWarnings("unchecked")
	More(StandInServer server) throws IOException {
		this.server = server;
		Map<String, Object> version = (Map<String, Object>) Json.parse(new String(
				Files.readAllBytes(new File(StandInServer.DATA, "version.json").toPath()), StandardCharsets.UTF_8));
		versionCode = ((Number) version.get("versionCode")).intValue();
		versionName = (String) version.get("versionName");
		updateLog = (String) version.get("updateLog");
		isNeed = (String) version.get("isNeed");
		apk = new File(StandInServer.DATA, (String) version.get("apk"));
		server.route("/braceletAAction!saveOrUpdateSport.action", this::saveTargets);
		server.route("/userAAction!ideaReport.action", this::idea);
		server.route("/apkVersionsSH!checkNewVersion.action", call -> Json.obj("versionCode", versionCode,
				"versionName", versionName, "updateLog", updateLog, "isNeed", isNeed).toString());
		server.serve("/pages/private/private.jsp",
				exchange -> file(exchange, new File(StandInServer.DATA, "private.html"), "text/html;charset=UTF-8"));
		server.serve("/apk.action", exchange -> file(exchange, apk, "application/vnd.android.package-archive"));
	}

	/** Stores the targets: "1" saved, "-2" no valid login, "0" a step, distance or calorie that is no whole number. */
	private String saveTargets(Call call) {
		StandInServer.User user = call.user();
		if (user == null)
			return Json.obj("code", "-2", "message", "登录已失效，请重新登录").toString();
		Map<String, String> mine = new ConcurrentHashMap<String, String>();
		for (String key : TARGETS) {
			String value = call.param(key) == null ? "" : call.param(key);
			if (!value.matches("\\d+") && !(key.equals("sleep") && value.isEmpty()))
				return Json.obj("code", "0", "message", "目标须为整数").toString();
			mine.put(key, value);
		}
		server.bracelets.targets.put(user.id, mine);
		return Json.obj("code", "1", "message", "保存成功").toString();
	}

	private String idea(Call call) {
		StandInServer.User user = call.user();
		if (user == null)
			return Json.obj("status", "loginError").toString();
		if (call.param("note") == null || call.param("note").isEmpty())
			return Json.obj("status", "fail").toString();
		ideas.computeIfAbsent(user.id, id -> new CopyOnWriteArrayList<String>()).add(call.param("note"));
		return Json.obj("status", "success").toString();
	}

	/** The whole file with 200, or with 206 the bytes from-to (to: the end when left out) of a Range header; 404 without the file. */
	private void file(HttpExchange exchange, File file, String type) throws IOException {
		if (!file.isFile()) {
			server.log("GET " + exchange.getRequestURI().getPath() + " -> 404");
			StandInServer.send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String header = exchange.getRequestHeaders().getFirst("Range");
		Matcher range = RANGE.matcher(header == null ? "" : header);
		int status = 200, from = 0, to = data.length - 1;
		if (range.matches()) {
			status = 206;
			from = Integer.parseInt(range.group(1));
			to = range.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(range.group(2)));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		server.log("GET " + exchange.getRequestURI().getPath() + (header == null ? "" : " " + header) + " -> " + status);
		StandInServer.send(exchange, status, type, Arrays.copyOfRange(data, from, to + 1));
	}
}
