// Part of the stand-in for the app's server: skin readings, the analysis computed from them, history, share page.
package com.jalnevo.xiaoxi.server;

import com.jalnevo.xiaoxi.server.UserApi.User;
import com.jalnevo.xiaoxi.server.XiaoxiServer.Failure;
import com.jalnevo.xiaoxi.server.XiaoxiServer.Reply;
import com.jalnevo.xiaoxi.server.XiaoxiServer.Req;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.jalnevo.xiaoxi.server.XiaoxiServer.html;
import static com.jalnevo.xiaoxi.server.XiaoxiServer.obj;

/**
 * The analysis rule. Regions: 1 cheek, 2 T-zone, 3 eye area (readings), 4 environment.
 * <ul>
 * <li>A face region's water and oil are the averages of its readings taken on the day of its
 * latest reading (the app shows them as "今日均值").</li>
 * <li>Healthy ranges, topped by the lines of the app's chart: water 40-65%; oil 15-26% on cheek
 * and eye area, 20-35% on the T-zone. Water below 40 is "缺水", oil above the range "油脂偏多",
 * below it "缺油"; none of these is "水油平衡".</li>
 * <li>Score (0-10, one decimal) = 10 - (points of water below 40 + points of oil outside its
 * range) / 3. A region scoring below 6 (the app's red ring) is flagged in redRegion.</li>
 * <li>win: the share of users with a score for that region whose score is lower.</li>
 * <li>Skin nature over the measured regions: all oily = 油性 (3); some oily = 混合性 (4);
 * else any dry (oil below range or water below 40) = 干性 (2); else 中性 (1).</li>
 * <li>Environment, from the latest reading: UV level 1-2, humidity 40-70%, temperature 18-28°C
 * are fine; score = 10 - 1.5 per UV level above 2 - humidity points outside / 5 - degrees
 * outside / 2.</li>
 * </ul>
 */
final class SkinApi {

	static final String[] REGIONS = { "", "脸颊", "T区", "眼周", "环境" };
	static final int WATER_LOW = 40;
	static final int[] OIL_LOW = { 0, 15, 20, 15 };
	static final int[] OIL_HIGH = { 0, 26, 35, 26 };
	static final int DAY_PAGE = 20;
	static final int MONTH_PAGE = 30;
	static final Map<String, String> ADVICE = new HashMap<String, String>();
	static {
		ADVICE.put("缺水", "肌肤缺水，建议多喝水，使用补水保湿的护肤品，少待在空调房。");
		ADVICE.put("油脂偏多", "油脂分泌偏多，建议用温和的洁面产品清洁，选择清爽控油的护肤品。");
		ADVICE.put("缺油", "皮脂偏少，建议使用滋润型乳液或面霜，减少去角质的次数。");
		ADVICE.put("水油平衡", "水油平衡，继续保持规律作息和日常护肤。");
		ADVICE.put("紫外线中等", "紫外线会加速肌肤老化，出门请做好防晒。");
		ADVICE.put("紫外线强", "紫外线强，尽量避免长时间外出，出门请涂防晒霜并遮阳。");
		ADVICE.put("空气干燥", "空气干燥，肌肤水分容易流失，注意及时补水。");
		ADVICE.put("空气潮湿", "空气潮湿，油脂分泌旺盛，注意清洁控油。");
		ADVICE.put("温度偏高", "温度偏高，出汗出油多，注意清洁和补水。");
		ADVICE.put("温度偏低", "温度偏低，皮脂分泌减少，注意滋润保湿。");
		ADVICE.put("环境适宜", "环境适宜，对肌肤没有明显伤害。");
	}

	static final class Reading {
		int region;
		int water;
		int oil;
		int temperature;
		int humidity;
		int uv;
		long time;
	}

	private final XiaoxiServer server;
	private final Map<String, List<Reading>> readings = new HashMap<String, List<Reading>>();
	/** share id -> {user id, analysis JSON} */
	private final Map<Integer, String[]> shares = new HashMap<Integer, String[]>();
	private int shareSeq;

	SkinApi(XiaoxiServer server) {
		this.server = server;
	}

	Reply handle(String path, Req req) {
		if (path.equals("skin/batchSave")) {
			return save(req.me(), req.need("results", "没有检测数据"));
		} else if (path.equals("skin/newAnalysis")) {
			return Reply.ok(analysis(measured(req.me())));
		} else if (path.equals("skin/view")) {
			return Reply.ok(overview(measured(req.me())));
		} else if (path.equals("skin/advise")) {
			return advise(req.me(), req);
		} else if (path.equals("skin/saveAnalysis")) {
			User me = req.me();
			String data = req.need("data", "没有可以分享的数据");
			if (!(parse(data) instanceof Map)) {
				throw new Failure("分享数据格式错误");
			}
			shares.put(++shareSeq, new String[] { me.id, data });
			return Reply.ok(String.valueOf(shareSeq));
		} else if (path.equals("page/shareAnalysis")) {
			return sharePage(req);
		}
		return null;
	}

	/** results: JSON array of TestResult; a reading with the same region and time replaces the stored one. */
	private Reply save(User me, String results) {
		Object parsed = parse(results);
		if (!(parsed instanceof List)) {
			throw new Failure("检测数据格式错误");
		}
		List<Reading> mine = readings.get(me.id);
		if (mine == null) {
			mine = new ArrayList<Reading>();
			readings.put(me.id, mine);
		}
		int count = 0;
		for (Object item : (List<?>) parsed) {
			if (!(item instanceof Map)) {
				throw new Failure("检测数据格式错误");
			}
			Map<?, ?> m = (Map<?, ?>) item;
			Reading r = new Reading();
			r.region = (int) number(m, "region");
			r.water = (int) number(m, "water_value");
			r.oil = (int) number(m, "oil_value");
			r.temperature = (int) number(m, "temperature");
			r.humidity = (int) number(m, "humidity");
			r.uv = (int) number(m, "uv");
			r.time = number(m, "exam_time");
			if (r.region < 1 || r.region > 3) {
				throw new Failure("检测部位错误：" + r.region);
			}
			for (int i = mine.size() - 1; i >= 0; i--) {
				if (mine.get(i).region == r.region && mine.get(i).time == r.time) {
					mine.remove(i);
				}
			}
			mine.add(r);
			count++;
		}
		Collections.sort(mine, new Comparator<Reading>() {
			@Override
			public int compare(Reading a, Reading b) {
				return Long.compare(a.time, b.time);
			}
		});
		return Reply.ok(obj("count", count));
	}

	/** data SkinTestResult: {skinNature, natureId, redRegion ["0"/"1" x3], trick: 4 SkinAnalysisData in region order} */
	private Map<String, Object> analysis(List<Reading> mine) {
		String[] nature = nature(mine);
		Reading env = mine.get(mine.size() - 1);
		List<Object> trick = new ArrayList<Object>();
		List<Object> red = new ArrayList<Object>();
		for (int region = 1; region <= 3; region++) {
			int[] avg = dayAverage(mine, region);
			Map<String, Object> row = obj("region", String.valueOf(region), "action_text", "未测试", "score", "",
					"water", "", "oil", "", "win", "", "hurt", "", "advice", "");
			double score = 10;
			if (avg != null) {
				score = score(region, avg[0], avg[1]);
				String problems = problems(region, avg[0], avg[1]);
				row.put("action_text", problems);
				row.put("score", format(score));
				row.put("water", String.valueOf(avg[0]));
				row.put("oil", String.valueOf(avg[1]));
				row.put("win", "击败了" + beaten(region, score) + "%的用户");
				row.put("advice", advice(problems));
			}
			red.add(score < 6 ? "1" : "0");
			trick.add(withEnvironment(row, env, nature[0]));
		}
		String problems = envProblems(env);
		trick.add(withEnvironment(obj("region", "4", "action_text", problems, "score", format(envScore(env)),
				"water", "", "oil", "", "win", "", "hurt", advice(problems), "advice", advice(problems)), env, nature[0]));
		return obj("skinNature", nature[1], "natureId", nature[0], "redRegion", red, "trick", trick);
	}

	/** temp, humid, uv of the latest reading and the skin nature go on every row. */
	private static Map<String, Object> withEnvironment(Map<String, Object> row, Reading env, String natureId) {
		row.put("temp", String.valueOf(env.temperature));
		row.put("humid", String.valueOf(env.humidity));
		row.put("uv", String.valueOf(env.uv));
		row.put("natureId", natureId);
		return row;
	}

	/** data for skin/view (AnalysisActivity): {skinNature, natureId, trick [text], redRegion [int x3], exp {...}, latestExam} */
	private Map<String, Object> overview(List<Reading> mine) {
		String[] nature = nature(mine);
		List<Object> trick = new ArrayList<Object>();
		List<Object> red = new ArrayList<Object>();
		for (int region = 1; region <= 3; region++) {
			int[] avg = dayAverage(mine, region);
			red.add(avg != null && score(region, avg[0], avg[1]) < 6 ? 1 : 0);
			if (avg != null) {
				String problems = problems(region, avg[0], avg[1]);
				trick.add(REGIONS[region] + "：" + problems + "。" + advice(problems));
			}
		}
		Reading last = mine.get(mine.size() - 1);
		String env = envProblems(last);
		trick.add(REGIONS[4] + "：" + env + "。" + advice(env));
		String water = last.water < WATER_LOW ? "缺水" : "水分充足";
		String oil = last.oil > OIL_HIGH[last.region] ? "油脂偏多" : last.oil < OIL_LOW[last.region] ? "缺油" : "油脂适中";
		Map<String, Object> exp = obj("temp", part(env, "温度", "温度适宜"), "humid", part(env, "空气", "湿度适宜"),
				"uv", part(env, "紫外线", "紫外线弱"), "water", water, "oil", oil);
		return obj("skinNature", nature[1], "natureId", nature[0], "trick", trick, "redRegion", red, "exp", exp,
				"latestExam", json(last));
	}

	/** The problem of the list that starts with prefix, or the fine text. */
	private static String part(String problems, String prefix, String fine) {
		for (String p : problems.split("，")) {
			if (p.startsWith(prefix)) {
				return p;
			}
		}
		return fine;
	}

	/** data: [TestResult] newest first, of the region (4: all), older than end_time; MONTH: one average per day. */
	private Reply advise(User me, Req req) {
		int region = req.intParam("region");
		if (region < 1 || region > 4) {
			throw new Failure("检测部位错误：" + region);
		}
		long end = Long.MAX_VALUE;
		String endTime = req.param("end_time");
		if (endTime != null && endTime.trim().length() > 0) {
			try {
				end = Long.parseLong(endTime.trim());
			} catch (NumberFormatException e) {
				throw new Failure("参数错误：end_time");
			}
		}
		boolean month = "MONTH".equalsIgnoreCase(req.param("time_dimension"));
		List<Reading> source = new ArrayList<Reading>();
		for (Reading r : list(me.id)) {
			if (region == 4 || r.region == region) {
				source.add(r);
			}
		}
		if (month) {
			source = dailyAverages(source, region);
		}
		List<Object> page = new ArrayList<Object>();
		for (int i = source.size() - 1; i >= 0 && page.size() < (month ? MONTH_PAGE : DAY_PAGE); i--) {
			if (source.get(i).time < end) {
				page.add(json(source.get(i)));
			}
		}
		return Reply.ok(page);
	}

	private static List<Reading> dailyAverages(List<Reading> source, int region) {
		Map<LocalDate, List<Reading>> days = new LinkedHashMap<LocalDate, List<Reading>>();
		for (Reading r : source) {
			LocalDate day = day(r.time);
			if (!days.containsKey(day)) {
				days.put(day, new ArrayList<Reading>());
			}
			days.get(day).add(r);
		}
		List<Reading> averages = new ArrayList<Reading>();
		for (Map.Entry<LocalDate, List<Reading>> e : days.entrySet()) {
			List<Reading> list = e.getValue();
			Reading avg = new Reading();
			avg.region = region;
			avg.time = e.getKey().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
			for (Reading r : list) {
				avg.water += r.water;
				avg.oil += r.oil;
				avg.temperature += r.temperature;
				avg.humidity += r.humidity;
				avg.uv += r.uv;
			}
			avg.water = Math.round((float) avg.water / list.size());
			avg.oil = Math.round((float) avg.oil / list.size());
			avg.temperature = Math.round((float) avg.temperature / list.size());
			avg.humidity = Math.round((float) avg.humidity / list.size());
			avg.uv = Math.round((float) avg.uv / list.size());
			averages.add(avg);
		}
		return averages;
	}

	/** The shared analysis as a small web page. */
	private Reply sharePage(Req req) {
		String[] share;
		try {
			share = shares.get(req.intParam("id"));
		} catch (Failure f) {
			share = null;
		}
		if (share == null) {
			return Reply.page(404, "分享不存在");
		}
		Map<?, ?> data = (Map<?, ?>) parse(share[1]);
		User user = server.users.users.get(share[0]);
		String title = user.nickname + "的肤质分析";
		StringBuilder body = new StringBuilder("<h2>" + html(title) + "</h2><p>" + html(text(data.get("skinNature"))) + "</p><table>");
		Object trick = data.get("trick");
		if (trick instanceof List) {
			for (Object item : (List<?>) trick) {
				if (item instanceof Map) {
					Map<?, ?> row = (Map<?, ?>) item;
					String region = text(row.get("region"));
					String name = region.matches("[1-4]") ? REGIONS[Integer.parseInt(region)] : region;
					body.append("<tr><td>").append(html(name)).append("</td><td>").append(html(text(row.get("action_text"))));
					if (text(row.get("score")).length() > 0) {
						body.append("</td><td>").append(html(text(row.get("score")))).append(" 分</td><td>")
								.append(html(region.equals("4") ? text(row.get("hurt"))
										: "水份 " + text(row.get("water")) + "% 油份 " + text(row.get("oil")) + "%"));
					}
					body.append("</td></tr>");
				}
			}
		}
		return Reply.page(200, XiaoxiServer.htmlPage(title, body.append("</table>").toString()));
	}

	// ---- the rule ----

	private static double score(int region, int water, int oil) {
		double points = Math.max(0, WATER_LOW - water) + Math.max(0, oil - OIL_HIGH[region]) + Math.max(0, OIL_LOW[region] - oil);
		return Math.round(Math.max(0, 10 - points / 3) * 10) / 10.0;
	}

	private static String problems(int region, int water, int oil) {
		List<String> list = new ArrayList<String>();
		if (water < WATER_LOW) {
			list.add("缺水");
		}
		if (oil > OIL_HIGH[region]) {
			list.add("油脂偏多");
		} else if (oil < OIL_LOW[region]) {
			list.add("缺油");
		}
		return list.isEmpty() ? "水油平衡" : String.join("，", list);
	}

	private static String envProblems(Reading r) {
		List<String> list = new ArrayList<String>();
		if (r.uv >= 4) {
			list.add("紫外线强");
		} else if (r.uv == 3) {
			list.add("紫外线中等");
		}
		if (r.humidity < 40) {
			list.add("空气干燥");
		} else if (r.humidity > 70) {
			list.add("空气潮湿");
		}
		if (r.temperature > 28) {
			list.add("温度偏高");
		} else if (r.temperature < 18) {
			list.add("温度偏低");
		}
		return list.isEmpty() ? "环境适宜" : String.join("，", list);
	}

	private static double envScore(Reading r) {
		double points = Math.max(0, r.uv - 2) * 1.5 + Math.max(0, Math.max(40 - r.humidity, r.humidity - 70)) / 5.0
				+ Math.max(0, Math.max(18 - r.temperature, r.temperature - 28)) / 2.0;
		return Math.round(Math.max(0, 10 - points) * 10) / 10.0;
	}

	private static String advice(String problems) {
		StringBuilder out = new StringBuilder();
		for (String p : problems.split("，")) {
			out.append(ADVICE.get(p));
		}
		return out.toString();
	}

	/** {natureId, skinNature} over the measured face regions. */
	private static String[] nature(List<Reading> mine) {
		int measured = 0;
		int oily = 0;
		int dry = 0;
		for (int region = 1; region <= 3; region++) {
			int[] avg = dayAverage(mine, region);
			if (avg != null) {
				measured++;
				if (avg[1] > OIL_HIGH[region]) {
					oily++;
				} else if (avg[1] < OIL_LOW[region] || avg[0] < WATER_LOW) {
					dry++;
				}
			}
		}
		if (oily > 0) {
			return oily == measured ? new String[] { "3", "油性肌肤" } : new String[] { "4", "混合性肌肤" };
		}
		return dry > 0 ? new String[] { "2", "干性肌肤" } : new String[] { "1", "中性肌肤" };
	}

	/** {water, oil}: averages of the region's readings on the day of its latest reading; null if never measured. */
	private static int[] dayAverage(List<Reading> mine, int region) {
		LocalDate latest = null;
		for (Reading r : mine) {
			if (r.region == region) {
				latest = day(r.time);
			}
		}
		if (latest == null) {
			return null;
		}
		int water = 0;
		int oil = 0;
		int n = 0;
		for (Reading r : mine) {
			if (r.region == region && day(r.time).equals(latest)) {
				water += r.water;
				oil += r.oil;
				n++;
			}
		}
		return new int[] { Math.round((float) water / n), Math.round((float) oil / n) };
	}

	/** Percentage of the users with a score for the region whose score is below this one. */
	private int beaten(int region, double score) {
		int users = 0;
		int lower = 0;
		for (List<Reading> list : readings.values()) {
			int[] avg = dayAverage(list, region);
			if (avg != null) {
				users++;
				if (score(region, avg[0], avg[1]) < score) {
					lower++;
				}
			}
		}
		return users == 0 ? 0 : Math.round(100f * lower / users);
	}

	// ---- helpers ----

	private List<Reading> measured(User me) {
		List<Reading> mine = list(me.id);
		if (mine.isEmpty()) {
			throw new Failure("没有检测数据");
		}
		return mine;
	}

	private List<Reading> list(String userId) {
		List<Reading> mine = readings.get(userId);
		return mine == null ? new ArrayList<Reading>() : mine;
	}

	/** The bean TestResult. */
	private static Map<String, Object> json(Reading r) {
		return obj("region", r.region, "water_value", r.water, "oil_value", r.oil, "temperature", r.temperature,
				"humidity", r.humidity, "uv", r.uv, "exam_time", r.time);
	}

	private static String format(double score) {
		String s = String.valueOf(score);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	private static LocalDate day(long millis) {
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static Object parse(String json) {
		try {
			return Json.parse(json);
		} catch (IllegalArgumentException e) {
			throw new Failure("数据格式错误");
		}
	}

	private static long number(Map<?, ?> m, String key) {
		Object v = m.get(key);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		try {
			return v == null ? 0 : Long.parseLong(v.toString().trim());
		} catch (NumberFormatException e) {
			throw new Failure("检测数据格式错误：" + key);
		}
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}
}
