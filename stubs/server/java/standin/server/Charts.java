/*
 * Part of the stand-in for the app's backend server (see StandInServer): the chart queries of
 * steps, distance and calories, answered from the sport records the sync uploaded
 * (Bracelets.sport): from dateTime, type 0 that day by hour (0..23), type 1 seven days by weekday
 * (0 = Sunday), type 2 the rest of that month by day of month; each bucket {time, count}, count
 * the sum of stepNum (whole steps), distance (km) or calorie (cal).
 */
package standin.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class Charts {
	private final StandInServer server;

	Charts(StandInServer server) {
		this.server = server;
		server.route("/braceletAAction!queryStepNumber.action", call -> query(call, "stepNum", "BraceletStepCountInfo"));
		server.route("/braceletAAction!queryDistance.action", call -> query(call, "distance", "BraceletDistanceCountInfo"));
		server.route("/braceletAAction!queryCalorie.action", call -> query(call, "calorie", "BraceletCalorieCountInfo"));
	}

	private String query(Call call, String field, String key) {
		StandInServer.User user = call.user();
		if (user == null)
			return Json.obj("code", "-2", "message", "登录已失效，请重新登录").toString();
		// A day view shown again after a day back and the week or month view sends the day with a trailing space.
		LocalDate start = LocalDate.parse(call.param("dateTime").trim());
		int type = Integer.parseInt(call.param("type"));
		SortedMap<Integer, Double> sums = new TreeMap<Integer, Double>();
		for (Map<String, Object> r : server.bracelets.sport.getOrDefault(user.id, new TreeMap<String, Map<String, Object>>()).values()) {
			int bucket = bucket(r.get("dateTime"), start, type);
			if (bucket >= 0)
				sums.merge(bucket, Double.parseDouble(String.valueOf(r.get(field))), Double::sum);
		}
		List<Json> buckets = new ArrayList<Json>();
		for (Map.Entry<Integer, Double> e : sums.entrySet())
			buckets.add(Json.obj("time", e.getKey(), "count", field.equals("stepNum") ? (Object) Math.round(e.getValue()) : e.getValue()));
		return Json.obj("code", "0", "message", "", key, Json.array(buckets)).toString();
	}

	/**
	 * The bucket of a record's time (yyyy-MM-dd HH:mm:ss) in a query from start: type 0 the hour
	 * of that day, type 1 the weekday (0 = Sunday) of the seven days, type 2 the day of that month;
	 * -1 outside the range. The sleep query uses it too.
	 */
	static int bucket(Object time, LocalDate start, int type) {
		LocalDateTime at = LocalDateTime.parse(String.valueOf(time), Bracelets.TIME);
		LocalDate end = type == 0 ? start.plusDays(1) : type == 1 ? start.plusDays(7) : start.withDayOfMonth(1).plusMonths(1);
		if (at.toLocalDate().isBefore(start) || !at.toLocalDate().isBefore(end))
			return -1;
		return type == 0 ? at.getHour() : type == 1 ? at.getDayOfWeek().getValue() % 7 : at.getDayOfMonth();
	}
}
