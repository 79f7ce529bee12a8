/*
 * Part of the stand-in for the app's backend server (see StandInServer): the bracelet endpoints -
 * binding and unbinding (the user's equipmentNumber / equipmentModel, as the login reply gives
 * them), the uploads of a sync (sport records and sleep records, stored per user), and the
 * queries answered from what was stored: a day's sport totals, sleep by hour / weekday / day of
 * month, and the user's targets.
 */
package standin.server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class Bracelets {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final StandInServer server;
	/** userId -> dateTime -> an uploaded sport record {calorie, dateTime, distance, equipmentNumber, stepNum}. */
	public final Map<Long, SortedMap<String, Map<String, Object>>> sport = new ConcurrentHashMap<Long, SortedMap<String, Map<String, Object>>>();
	/** userId -> time -> an uploaded sleep record {type, count (seconds), time}. */
	public final Map<Long, SortedMap<String, Map<String, Object>>> sleep = new ConcurrentHashMap<Long, SortedMap<String, Map<String, Object>>>();
	/** userId -> the user's targets {stepNum, distance, calorie, sleep}, as querySportT answers them. */
	public final Map<Long, Map<String, String>> targets = new ConcurrentHashMap<Long, Map<String, String>>();

	Bracelets(StandInServer server) {
		this.server = server;
		server.route("/braceletAAction!binding.action", this::bind);
		server.route("/braceletAAction!unbundling.action", this::unbind);
		server.route("/braceletAAction!braceletSport.action", call -> upload(call, "sport", "dateTime", sport));
		server.route("/braceletAAction!saveSleep.action", call -> upload(call, "sleep", "time", sleep));
		server.route("/braceletAAction!queryBraceletSport.action", this::daySport);
		server.route("/braceletAAction!querySleep.action", this::querySleep);
		server.route("/braceletAAction!querySportT.action", this::queryTargets);
	}

	private String bind(Call call) {
		StandInServer.User user = call.user();
		String number = call.param("equipmentNumber");
		if (user == null)
			return Json.obj("code", "-2", "message", "登录已失效，请重新登录").toString();
		if (number == null || number.isEmpty())
			return Json.obj("code", "-3", "message", "没有读到手环的设备号").toString();
		for (StandInServer.User other : server.users.values())
			if (other != user && number.equals(other.fields.get("equipmentNumber")))
				return Json.obj("code", "1", "message", "该手环已被其他用户绑定").toString();
		user.fields.put("equipmentNumber", number);
		user.fields.put("equipmentModel", call.param("equipmentModel") == null ? "" : call.param("equipmentModel"));
		return Json.obj("code", "0", "message", "绑定成功").toString();
	}

	private String unbind(Call call) {
		StandInServer.User user = call.user();
		if (user == null)
			return Json.obj("code", "-2", "message", "登录已失效，请重新登录").toString();
		String number = user.fields.get("equipmentNumber");
		if (number == null || number.isEmpty())
			return Json.obj("code", "1", "message", "您还没有绑定手环").toString();
		user.fields.put("equipmentNumber", "");
		user.fields.put("equipmentModel", "");
		return Json.obj("code", "0", "message", "解绑成功").toString();
	}

	/** Stores each record of the JSON array in the parameter by its time; a record sent again replaces the old. */
	@SuppressWarnings("unchecked")
	private String upload(Call call, String param, String timeKey, Map<Long, SortedMap<String, Map<String, Object>>> store) {
		StandInServer.User user = call.user();
		if (user == null || call.param(param) == null)
			return Json.obj("code", "-2").toString();
		SortedMap<String, Map<String, Object>> mine = of(store, user.id);
		for (Object item : (List<Object>) Json.parse(call.param(param))) {
			Map<String, Object> record = (Map<String, Object>) item;
			mine.put(String.valueOf(record.get(timeKey)), record);
		}
		return Json.obj("code", "0").toString();
	}

	private static SortedMap<String, Map<String, Object>> of(Map<Long, SortedMap<String, Map<String, Object>>> store, long userId) {
		return store.computeIfAbsent(userId, id -> Collections.synchronizedSortedMap(new TreeMap<String, Map<String, Object>>()));
	}

	/** The day's (dateTime yyyy-MM-dd) sums of the user's sport records. */
	private String daySport(Call call) {
		StandInServer.User user = call.user();
		if (user == null)
			return Json.obj("code", "-2", "message", "登录已失效，请重新登录").toString();
		String day = call.param("dateTime");
		double calorie = 0, distance = 0;
		long steps = 0;
		for (Map<String, Object> r : sport.getOrDefault(user.id, new TreeMap<String, Map<String, Object>>()).values())
			if (String.valueOf(r.get("dateTime")).startsWith(day)) {
				calorie += number(r.get("calorie"));
				distance += number(r.get("distance"));
				steps += (long) number(r.get("stepNum"));
			}
		return Json.obj("code", "0", "message", "",
				"braceletSportInfo", Json.obj("calorie", calorie, "distance", distance, "stepNumber", steps)).toString();
	}

	/**
	 * The user's sleep from dateTime: type 0 that day by hour (0..23), type 1 seven days by weekday
	 * (0 = Sunday), type 2 the rest of that month by day of month; each bucket {time, count (seconds),
	 * detail [{type, count}]}.
	 */
	private String querySleep(Call call) {
		StandInServer.User user = call.user();
		if (user == null)
			return Json.obj("code", "-2", "message", "登录已失效，请重新登录").toString();
		LocalDate start = LocalDate.parse(call.param("dateTime"));
		int type = Integer.parseInt(call.param("type"));
		SortedMap<Integer, long[]> totals = new TreeMap<Integer, long[]>();
		SortedMap<Integer, SortedMap<Integer, long[]>> details = new TreeMap<Integer, SortedMap<Integer, long[]>>();
		for (Map<String, Object> r : sleep.getOrDefault(user.id, new TreeMap<String, Map<String, Object>>()).values()) {
			int key = Charts.bucket(r.get("time"), start, type);
			if (key < 0)
				continue;
			long count = (long) number(r.get("count"));
			totals.computeIfAbsent(key, k -> new long[1])[0] += count;
			details.computeIfAbsent(key, k -> new TreeMap<Integer, long[]>())
					.computeIfAbsent((int) number(r.get("type")), k -> new long[1])[0] += count;
		}
		List<Json> buckets = new ArrayList<Json>();
		for (Map.Entry<Integer, long[]> e : totals.entrySet()) {
			List<Json> detail = new ArrayList<Json>();
			for (Map.Entry<Integer, long[]> d : details.get(e.getKey()).entrySet())
				detail.add(Json.obj("type", d.getKey(), "count", d.getValue()[0]));
			buckets.add(Json.obj("time", e.getKey(), "count", e.getValue()[0], "detail", Json.array(detail)));
		}
		return Json.obj("code", "0", "message", "", "BraceletSleepCountInfo", Json.array(buckets)).toString();
	}

	/** The user's targets; a user without targets gets "[]". */
	private String queryTargets(Call call) {
		StandInServer.User user = call.user();
		Map<String, String> mine = user == null ? null : targets.get(user.id);
		if (mine == null)
			return "[]";
		return Json.obj("braceletSportInfo", Json.obj("stepNum", mine.get("stepNum"), "distance", mine.get("distance"),
				"calorie", mine.get("calorie"), "sleep", mine.get("sleep"))).toString();
	}

	private static double number(Object value) {
		return value == null ? 0 : Double.parseDouble(String.valueOf(value));
	}
}
