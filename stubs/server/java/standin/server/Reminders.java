/*
 * Part of the stand-in for the app's backend server (see StandInServer): the reminders a user keeps
 * for the bracelet, stored per user by id - listed, saved, updated, deleted and switched on or off.
 * Codes: "0" done, "-2" no valid login, "1" no such reminder of this user or a parameter missing.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Reminders {
	/** userId -> id -> a reminder {id, time, type, days, switch}, in the order they were saved. */
	public final Map<Long, Map<String, Map<String, Object>>> reminders = new ConcurrentHashMap<Long, Map<String, Map<String, Object>>>();

	Reminders(StandInServer server) {
		server.route("/braceletAAction!queryBraceletRemind.action", this::query);
		server.route("/braceletAAction!saveBraceletRemind.action", call -> save(call, String.valueOf(server.newId())));
		server.route("/braceletAAction!updateBraceletRemind.action", call -> save(call, call.param("remindId")));
		server.route("/braceletAAction!deleteBraceletRemind.action", this::delete);
		server.route("/braceletAAction!updateBraceletRemindSwitch.action", this::turn);
	}

	/** The user's reminders, empty for a user who has none. */
	private String query(Call call) {
		StandInServer.User user = call.user();
		if (user == null)
			return Json.obj("code", "-2").toString();
		return Json.obj("code", "0", "braceletRemind", Json.array(new ArrayList<Object>(of(user.id).values()))).toString();
	}

	/** Stores a new reminder under id, or replaces the user's reminder of that id. */
	private String save(Call call, String id) {
		StandInServer.User user = call.user();
		if (user == null)
			return Json.obj("code", "-2").toString();
		Map<String, Map<String, Object>> mine = of(user.id);
		boolean update = call.param("remindId") != null;
		if (update && !mine.containsKey(id) || call.param("time") == null || call.param("type") == null
				|| call.param("days") == null || call.param("switch") == null)
			return Json.obj("code", "1").toString();
		Map<String, Object> reminder = new LinkedHashMap<String, Object>();
		reminder.put("id", id);
		reminder.put("time", call.param("time"));
		reminder.put("type", call.param("type"));
		reminder.put("days", call.param("days"));
		reminder.put("switch", Integer.valueOf(call.param("switch")));
		mine.put(id, reminder);
		return update ? Json.obj("code", "0").toString() : Json.obj("code", "0", "id", Long.valueOf(id)).toString();
	}

	private String delete(Call call) {
		StandInServer.User user = call.user();
		if (user == null)
			return Json.obj("code", "-2").toString();
		return Json.obj("code", of(user.id).remove(String.valueOf(call.param("remindId"))) == null ? "1" : "0").toString();
	}

	private String turn(Call call) {
		StandInServer.User user = call.user();
		if (user == null)
			return Json.obj("code", "-2").toString();
		Map<String, Object> reminder = of(user.id).get(String.valueOf(call.param("remindId")));
		if (reminder == null || call.param("switch") == null)
			return Json.obj("code", "1").toString();
		reminder.put("switch", Integer.valueOf(call.param("switch")));
		return Json.obj("code", "0").toString();
	}

	private Map<String, Map<String, Object>> of(long userId) {
		return reminders.computeIfAbsent(userId, id -> Collections.synchronizedMap(new LinkedHashMap<String, Map<String, Object>>()));
	}
}
