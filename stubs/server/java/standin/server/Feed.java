/*
 * Part of the stand-in for the app's backend server (see StandInServer): the information feed -
 * the activity list page by page with a title search, and an activity's detail - answered from
 * the data file stubs/server/data/activities.json, whose images (headPath) it serves under /my/.
 */
package standin.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Feed {
	/** Activities on one page of the list. */
	static final int PAGE_SIZE = 5;
	/** The keys of a list item. */
	static final String[] ITEM = { "aId", "title", "address", "headPath", "signcost", "actroadmapAddress" };

	/** The activities of the data file, in order; a test may change them. */
	public final List<Map<String, Object>> activities = new ArrayList<Map<String, Object>>();

	@SuppressWarnings("unchecked")
	Feed(StandInServer server) throws IOException {
		String text = new String(Files.readAllBytes(new File(StandInServer.DATA, "activities.json").toPath()),
				StandardCharsets.UTF_8);
		for (Object item : (List<Object>) Json.parse(text))
			activities.add((Map<String, Object>) item);
		server.route("/activityAction!queryAct.action", this::list);
		server.route("/activityAction!queryActDetail.action", this::detail);
	}

	/** One page (pageNum, from 1) of the activities whose title holds str, if given. */
	private String list(Call call) {
		String word = call.param("str");
		List<Json> found = new ArrayList<Json>();
		for (Map<String, Object> act : activities) {
			if (word == null || String.valueOf(act.get("title")).contains(word)) {
				Object[] kv = new Object[ITEM.length * 2];
				for (int i = 0; i < ITEM.length; i++) {
					kv[2 * i] = ITEM[i];
					kv[2 * i + 1] = act.get(ITEM[i]);
				}
				found.add(Json.obj(kv));
			}
		}
		int page = call.param("pageNum") == null ? 1 : Integer.parseInt(call.param("pageNum"));
		int allPage = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		int from = Math.min(found.size(), (page - 1) * PAGE_SIZE);
		List<Json> items = found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
		return Json.obj("code", "0", "message", "", "pageNum", page, "allPage", allPage, "activityList",
				Json.array(items)).toString();
	}

	private String detail(Call call) {
		for (Map<String, Object> act : activities) {
			if (act.get("aId").equals(call.param("activityId"))) {
				return Json.obj("aId", act.get("aId"), "title", act.get("title"), "address", act.get("address"),
						"startTime", act.get("startTime"), "endTime", act.get("endTime"), "note", act.get("note"),
						"signupSwitch", 0, "signcost", act.get("signcost"), "detailUrl", "").toString();
			}
		}
		return null;
	}
}
