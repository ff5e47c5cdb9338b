// Stand-in for the app's server: the methods of its one endpoint and the in-memory state they work on
// (accounts, members, tracker devices from devices.json, positions, settings, messages, files).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;

class Api {
	static final int OK = 1, PENDING = 4, E_PARAM = 102, E_CODE = 103, E_EXISTS = 104, E_NONE = 105, E_AUTH = 106;
	static final Set<Integer> PHONE_TYPES = Set.of(4, 5, 6, 10, 11, 13);
	static final Set<String> OPEN = Set.of("login", "reg", "regEmail", "getRegCode", "verifyRegCode", "getPwdCode",
			"verifyPwdCode", "getUpdateCode", "verifyUpdateCode", "resetPwd", "findPwd", "configUpdate", "appUpdateCheck", "errorLog", "flow", "pay");
	static final long DAY = 86400000L;
	static final Map<String, String> SWITCHES = Map.of("3", "gps_status", "5", "is_strange_call", "6", "is_strange_area_on", "7", "is_bluetooth_on", "11", "is_monitor_call");
	static final Map<String, String> CONTROLS = Map.of("3", "footprints_mode", "8", "shock", "12", "notice"); // deviceControl switches kept in the member data
	/** The last word of a method's name and what the method did, for the msg of its success reply. */
	static final Map<String, String> DONE = Map.of("Add", "added", "Dele", "removed", "Delete", "deleted", "Modify", "profile saved", "Mgr", "saved",
			"Fn", "switched", "Control", "control set", "Send", "sent", "Icon", "icon changed", "Update", "updated");
	static final Map<String, Object> ADV = Map.of("sos", Map.of("onoff", 0, "voice", 0), "status", 1, "yaoyao", 0, "kb_shake", 0, "kb_voice", 0,
			"lang", 0, "time_zone", 460, "time_format", 24, "timing", 1, "power_down", 1);

	static class Dev {
		int id;
		String pwd, sk;
		final Map<String, Object> j = new LinkedHashMap<>(); // the Device/Locator keys the app reads
		final Set<Integer> members = new LinkedHashSet<>();
		final Map<String, Object> st = new HashMap<>(); // per-feature state
		Map<String, Object> gps; // last position (GpsBean keys)
		final List<Map<String, Object>> track = new ArrayList<>();

		boolean user() {
			return PHONE_TYPES.contains(type());
		}

		int type() {
			return ((Number) j.get("device_type")).intValue();
		}

		String nick() {
			return String.valueOf(j.getOrDefault("nick_name", id));
		}
	}

	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final Map<Integer, Dev> devs = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>(), sent = new HashMap<>();
	private final Map<String, Integer> quick = new HashMap<>();
	private final Map<String, Long> seen = new HashMap<>();
	private final Map<String, Map<String, Object>> updates = new HashMap<>();
	private final List<Map<String, Object>> msgs = new ArrayList<>(), acts = new ArrayList<>(), requests = new ArrayList<>();
	private Map<String, Object> config;
	private int appBuild, nextId = 100001, seq;

	Api(StubServer srv, File data) {
		try {
			Map<String, Object> d = json(Files.readString(data.toPath(), StandardCharsets.UTF_8).replace("${server}", srv.url()));
			config = map(d, "config");
			appBuild = num(map(d, "app").get("build"));
			for (Object o : (List<?>) d.get("devices")) {
				Map<String, Object> e = new LinkedHashMap<>(cast(o));
				Dev t = new Dev();
				t.id = num(e.get("did"));
				t.pwd = String.valueOf(e.remove("password"));
				double lon = ((Number) e.remove("lon")).doubleValue(), lat = ((Number) e.remove("lat")).doubleValue();
				long now = System.currentTimeMillis();
				Map<String, Object> st = e.get("st") == null ? Map.of() : cast(e.remove("st"));
				for (Map.Entry<String, Object> s : st.entrySet()) { // seeded readings and records; "t" and "time" are minutes before the start
					if (s.getValue() instanceof List) for (Object x : (List<?>) s.getValue()) cast(x).replaceAll((k, v) -> k.equals("t") || k.equals("time") ? now - num(v) * 60000L : v);
					t.st.put(s.getKey(), s.getValue());
				}
				if (e.get("last_charge_time") != null) e.put("last_charge_time", now - num(e.get("last_charge_time")) * 60000L);
				e.put("power_time", now);
				t.j.putAll(e);
				Map<String, Object> features = cast(config.getOrDefault(String.valueOf(t.type()), Map.of()));
				if (num(cast(features.getOrDefault("ye", Map.of())).get("has")) == 1) t.j.put("ye", 1); // the SIM balance row, as the type's config has it
				t.j.put("did", t.id);
				t.j.put("device", t.id + "," + t.type());
				t.j.put("is_online", 1);
				t.j.putIfAbsent("name", e.get("nick_name"));
				t.j.put("admin", new ArrayList<>());
				devs.put(t.id, t);
				position(t, lon + "," + lat + ",10,0,0,0," + System.currentTimeMillis(), 1, 10);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + data, e);
		}
	}

	/** An app update offered to the account's next sign-ins (SoftUpdate keys). */
	synchronized void offerUpdate(String account, Map<String, Object> update) {
		updates.put(account, update);
	}

	synchronized String lastCode(String target) {
		return sent.get(target);
	}

	synchronized Object call(String m, Map<String, String> p, Map<String, String> f) {
		Dev me = OPEN.contains(m) ? null : devs.get(num(p.get("uid")));
		// Every method outside OPEN needs a uid whose session key equals sk. A device that never
		// signed in, or whose password was reset, has no key and gets E_AUTH.
		if (!OPEN.contains(m) && (me == null || me.sk == null || !me.sk.equals(p.get("sk")))) return r(E_AUTH);
		switch (m) {
		// accounts and verification codes
		case "getRegCode": return exists(p.get("mobile")) != null ? r(E_EXISTS) : sendCode("reg", p.get("mobile"));
		case "getPwdCode": return exists(p.get("mobile")) == null ? r(E_NONE) : sendCode("pwd", p.get("mobile"));
		case "getUpdateCode": return devs.get(num(p.get("did"))) == null ? r(E_NONE) : sendCode("update", p.get("mobile"));
		case "getNewNoCode": return exists(p.get("mobile")) != null ? r(E_EXISTS) : sendCode("newno", p.get("mobile"));
		case "verifyRegCode": return r(check("reg", p) ? OK : E_CODE);
		case "verifyPwdCode": return r(check("pwd", p) ? OK : E_CODE);
		case "verifyUpdateCode":
		case "verifyNewNoCode": {
			if (!check(m.equals("verifyUpdateCode") ? "update" : "newno", p)) return r(E_CODE);
			Dev u = me != null ? me : devs.get(num(p.get("did"))), o = exists(p.get("mobile"));
			if (u == null || o != null && o != u) return r(u == null ? E_NONE : E_EXISTS);
			u.j.put("mobile", p.get("mobile"));
			return r(OK);
		}
		case "phoneVerify": {
			if (!check("newno", p) && !check("update", p)) return r(E_CODE);
			me.j.put("mobile", p.get("mobile"));
			if (p.get("password") != null) me.pwd = p.get("password");
			return r(OK);
		}
		case "reg": {
			if (!check("reg", p)) return r(E_CODE);
			if (exists(p.get("mobile")) != null || exists(p.get("email")) != null) return r(E_EXISTS);
			Dev u = newUser(p);
			codes.remove("reg:" + p.get("mobile"));
			Map<String, Object> out = r(OK);
			out.put("type_id", 2);
			out.put("data", List.of(u.j));
			return out;
		}
		case "regEmail": {
			if (blank(p.get("email")) || blank(p.get("password"))) return r(E_PARAM);
			if (exists(p.get("email")) != null || exists(p.get("mobile")) != null) return r(E_EXISTS);
			Dev u = newUser(p);
			Map<String, Object> out = r(OK);
			out.put("type_id", 2);
			out.put("data", List.of(u.j));
			return out;
		}
		case "resetPwd": {
			Dev u = exists(p.get("mobile"));
			if (u == null) return r(E_NONE);
			if (!check("pwd", p)) return r(E_CODE);
			codes.remove("pwd:" + p.get("mobile"));
			u.pwd = p.get("password");
			u.sk = null;
			return r(OK);
		}
		case "findPwd": {
			Dev u = exists(p.get("account"));
			if (u == null) return r(E_NONE);
			String to = (String) (blank((String) u.j.get("email")) ? u.j.get("mobile") : u.j.get("email"));
			return sendCode("pwd", to);
		}
		case "login": return login(p);
		case "bindPhone": {
			Dev o = exists(p.get("mobile"));
			if (o != null && o != me) return r(E_EXISTS);
			me.j.put("mobile", p.get("mobile"));
			return r(OK);
		}
		case "bindQuickAccount": {
			quick.put(p.get("type") + ":" + p.get("account"), me.id);
			me.j.put(num(p.get("type")) == 1 ? "is_bind_wx" : "is_bind_qq", 1);
			return r(OK);
		}
		case "configUpdate": {
			Map<String, Object> out = r(OK);
			out.putAll(config);
			return out;
		}
		case "appUpdateCheck": {
			Map<String, Object> out = r(OK);
			// user_type is compared with the build read from the data file. An older build gets
			// newest 0, and the reply carries no download details.
			out.put("newest", num(p.get("user_type")) >= appBuild ? 1 : 0);
			if (num(p.get("user_type")) >= appBuild) out.put("msg", "You have the latest version");
			return out;
		}
		case "errorLog":
		case "feedback": {
			Map<String, Object> e = new LinkedHashMap<>(p);
			e.remove("sk");
			e.put("time", System.currentTimeMillis());
			// The report is printed to standard output without its sk and is not stored, so no
			// later call can read it back.
			System.out.println(m + ": " + e);
			return r(OK);
		}
		// members
		case "friends": {
			Map<String, Object> out = r(OK);
			out.put("self", me.j);
			out.put("data", pick(me, p.get("fids")).stream().map(d -> view(me, d)).collect(java.util.stream.Collectors.toList()));
			return out;
		}
		case "userInfo": {
			List<Dev> ts = matching(p.get("account"));
			if (ts.isEmpty()) return r(E_NONE);
			return data(jsons(ts));
		}
		case "recommend": {
			Set<Dev> out = new LinkedHashSet<>();
			for (int id : me.members) {
				for (int id2 : devs.get(id).members) {
					if (id2 != me.id && !me.members.contains(id2)) out.add(devs.get(id2));
				}
			}
			return data(jsons(out));
		}
		case "friendAdd": return friendAdd(me, p);
		case "friendRequest": return friendRequest(me, p);
		case "friendDele": {
			Dev t = devs.get(num(p.get("fid")));
			if (t == null || !me.members.remove(t.id)) return r(E_NONE);
			t.members.remove(me.id);
			List<Map<String, Object>> admin = list(t.j, "admin");
			if (admin.removeIf(a -> num(a.get("id")) == me.id)) {
				for (Dev u : devs.values()) if (u.members.contains(t.id) && admin.isEmpty()) admin.add(adminOf(u));
			}
			sys(t, me, me.nick() + " removed " + t.nick());
			return r(OK);
		}
		case "sendPwd": {
			Dev t = devs.get(num(p.get("fid"))); // also before it is added
			if (t == null) return r(E_NONE);
			System.out.println("SMS to " + t.j.get("mobile") + ": password of " + t.j.get("sn") + " is " + t.pwd);
			return r(OK);
		}
		// positions
		case "loc": {
			Dev t = own(me, p.getOrDefault("did", p.get("uid")));
			if (t == null) return r(E_NONE);
			int way = num(p.get("way"));
			if (!blank(p.get("ogps"))) {
				int acc = (int) part(p.get("ogps"), 2);
				position(t, p.get("ogps"), way == 2 ? 1 : blank(p.get("wifi")) ? 2 : 3, acc);
			}
			return r(OK);
		}
		case "friendsLoc": {
			long tm = lng(p.get("tm"));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Dev t : pick(me, p.get("fids"))) if (t.gps != null && lng(t.gps.get("time")) > tm) out.add(t.gps);
			if (me.gps != null && lng(me.gps.get("time")) > tm && blank(p.get("fids"))) out.add(me.gps);
			return data(out);
		}
		case "locDevice": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			if (t.gps == null) return r(E_NONE);
			// No tracker is contacted. answer stores the same fix again at once, which lies 0 m
			// from the last one, so it only extends that stop. It also logs the battery level the
			// device data already holds.
			if (!t.user()) answer(t);
			Map<String, Object> out = r(OK);
			out.put("data", t.gps);
			return out;
		}
		case "deviceLocation": {
			String[] s = String.valueOf(p.get("location")).split(",");
			if (s.length < 2) return r(E_PARAM);
			Map<String, Object> loc = new LinkedHashMap<>();
			loc.put("lon", Double.parseDouble(s[0]));
			loc.put("lat", Double.parseDouble(s[1]));
			loc.put("time", s.length > 6 ? lng(s[6]) : System.currentTimeMillis());
			loc.put("poi", nearest(Double.parseDouble(s[0]), Double.parseDouble(s[1])));
			Map<String, Object> out = r(OK);
			out.put("location", loc);
			return out;
		}
		case "trackLoc": {
			long tm = lng(p.get("tm"));
			List<String> dt = new ArrayList<>();
			int move = 0;
			for (String id : String.valueOf(p.get("fid")).split(",")) {
				Dev t = own(me, id);
				if (t == null) continue;
				t.st.put("tracking", 1);
				if (!t.user()) answer(t);
				for (Map<String, Object> g : t.track) {
					if (lng(g.get("time")) > tm) dt.add(t.id + "*" + g.get("loc_way") + "*" + g.get("gps") + "*" + g.get("times") + "*" + g.get("accuracy"));
				}
				if (t.gps != null) move = num(t.gps.get("move"));
			}
			Map<String, Object> out = r(OK);
			out.put("dt", dt);
			out.put("move", move);
			return out;
		}
		case "stopTrack":
		case "wake": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			if (m.equals("wake")) {
				t.j.put("sleep", 0);
				sys(t, me, t.nick() + " woken up");
			} else {
				t.st.remove("tracking");
			}
			return r(OK);
		}
		case "analyzeLoc": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			Map<String, Integer> count = new LinkedHashMap<>();
			Map<String, Object> way = new HashMap<>();
			for (Map<String, Object> g : t.track) {
				String k = String.format(Locale.ROOT, "%.3f,%.3f", part(g.get("gps"), 0), part(g.get("gps"), 1));
				count.merge(k, 1, Integer::sum);
				way.put(k, g.get("loc_way"));
			}
			List<Map<String, Object>> dt = new ArrayList<>();
			count.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(5).forEach(e -> {
				String[] ll = e.getKey().split(",");
				dt.add(obj("label", nearest(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])), "loc", e.getKey(), "loc_way", way.get(e.getKey())));
			});
			Map<String, Object> out = r(OK);
			out.put("tm", System.currentTimeMillis());
			out.put("dt", dt);
			if (t.gps != null) out.put("loc", obj("label", t.nick(), "loc", part(t.gps.get("gps"), 0) + "," + part(t.gps.get("gps"), 1), "loc_way", t.gps.get("loc_way")));
			return out;
		}
		case "traceDate": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			Set<Long> days = new TreeSet<>();
			for (Map<String, Object> g : t.track) days.add(dayStart(lng(g.get("time"))));
			return data(new ArrayList<>(days));
		}
		case "trace": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			long day = dayStart(p.get("tm") == null || lng(p.get("tm")) == 0 ? System.currentTimeMillis() : lng(p.get("tm")));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> g : t.track) if (lng(g.get("time")) >= day && lng(g.get("time")) < day + DAY) out.add(g);
			return data(out);
		}
		// profile of a device or member
		case "deviceModify": {
			Dev t = own(me, p.getOrDefault("fid", p.getOrDefault("did", p.get("uid"))));
			if (t == null) return r(E_NONE);
			if (p.get("password") != null) {
				if ((t.user() || p.get("old_password") != null) && !Objects.equals(p.get("old_password"), t.pwd)
						&& (t.user() || !Objects.equals(p.get("old_password"), md5(t.pwd)))) return r(E_AUTH); // a device's password may still be plain
				t.pwd = p.get("password");
			}
			for (String k : List.of("remark_name", "nick_name", "mobile", "mobile2", "email", "birthday")) if (p.get(k) != null) t.j.put(k, p.get(k));
			if (p.get("sex") != null) t.j.put("sex", num(p.get("sex")));
			if (p.get("district") != null) t.j.put("district", json(p.get("district")));
			if (t != me) sys(t, me, me.nick() + " changed the profile of " + t.nick());
			return r(OK);
		}
		case "deviceIcon": {
			Dev t = own(me, p.get("did"));
			if (t == null || f.get("image") == null) return r(t == null ? E_NONE : E_PARAM);
			t.j.put("head_icon", f.get("image"));
			Map<String, Object> out = r(OK);
			out.put("face", f.get("image"));
			return out;
		}
		case "face": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			Map<String, Object> out = r(OK);
			out.put("face", t.j.get("head_icon"));
			return out;
		}
		case "custombg": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			Map<String, Object> out = r(OK);
			out.put("url", t.st.get("bg"));
			return out;
		}
		// device settings and controls
		case "advancedControlV3": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			Map<String, Object> adv = map(t.st, "adv");
			if (!blank(p.get("advanced_control"))) adv.putAll(json(p.get("advanced_control")));
			if (f.get("pic_file") != null) {
				t.st.put("bg", f.get("pic_file"));
			}
			sys(t, me, me.nick() + " changed the settings of " + t.nick());
			return r(OK);
		}
		case "advSettings": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			Map<String, Object> out = r(OK);
			out.putAll(ADV); // what a watch has until it is changed
			out.putAll(map(t.st, "adv"));
			return out;
		}
		case "locatorControl":
		case "deviceControl": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			if (p.get("object_id") == null || p.get("status") == null) return r(E_PARAM);
			if (m.equals("deviceControl") && num(p.get("object_id")) == 13) { // factory reset: the device's password, then no members
				if (!Objects.equals(json(p.get("related")).get("password"), t.pwd)) return r(E_AUTH);
				for (Dev u : devs.values()) u.members.remove(t.id);
				list(t.j, "admin").clear();
				t.st.clear();
				return r(OK);
			}
			map(t.st, "controls").put(p.get("object_id"), num(p.get("status")));
			String key = blank(p.get("related")) ? (m.equals("locatorControl") ? SWITCHES : CONTROLS).get(p.get("object_id")) : null;
			if (key != null) t.j.put(key, num(p.get("status")));
			if (!blank(p.get("related"))) t.j.putAll(json(p.get("related")));
			sys(t, me, me.nick() + " set control " + p.get("object_id") + " of " + t.nick() + " to " + p.get("status"));
			Map<String, Object> out = r(OK);
			out.put("object_id", p.get("object_id"));
			out.put("status", p.get("status"));
			return out;
		}
		case "profile": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			Map<String, Object> out = r(OK);
			out.put("trace", t.j.getOrDefault("trace", 0));
			out.put("mode", t.j.getOrDefault("mode", 0));
			out.put("custom", list(t.st, "profiles"));
			Map<String, Object> guard = map(t.st, "guard");
			if (list(t.st, "school").isEmpty()) guard.remove("school"); // none yet: the app shows a placeholder period
			else guard.put("school", list(t.st, "school"));
			out.put("guard", guard);
			return out;
		}
		case "profileMgr": return profileMgr(me, p);
		case "scenes": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			Map<String, Object> out = r(OK);
			out.put("scene", t.j.getOrDefault("scene", 0));
			out.put("cycle", t.st.getOrDefault("cycle", 0));
			return out;
		}
		case "sceneMgr": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			if (p.get("scene") != null) t.j.put("scene", num(p.get("scene")));
			if (p.get("cycle") != null) t.st.put("cycle", num(p.get("cycle")));
			sys(t, me, me.nick() + " set the scene of " + t.nick());
			return r(OK);
		}
		case "dnd":
		case "dndMgr": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			Map<String, Object> dnd = map(t.st, "dnd");
			if (m.equals("dndMgr")) {
				for (String k : List.of("fn", "ranges", "ranges_switch")) if (p.get(k) != null) dnd.put(k, p.get(k));
				for (String k : List.of("status", "schedule")) if (p.get(k) != null) dnd.put(k, num(p.get(k)));
				if (dnd.get("status") != null) t.j.put("is_dnd", dnd.get("status"));
				sys(t, me, me.nick() + " changed do-not-disturb of " + t.nick());
			}
			Map<String, Object> out = r(OK);
			out.putAll(dnd);
			return out;
		}
		case "alarms": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			Map<String, Object> out = r(OK);
			out.put("tm", t.st.getOrDefault("alarms_tm", 0L));
			out.put("dt", list(t.st, "alarms"));
			return out;
		}
		case "alarmMode": {
			Dev t = own(me, p.get("did"));
			if (t == null) return r(E_NONE);
			Map<String, Object> item = blank(p.get("json_value")) ? new LinkedHashMap<>() : json(p.get("json_value"));
			List<Map<String, Object>> alarms = list(t.st, "alarms");
			Map<String, Object> old = find(alarms, "id", item.get("id"));
			if (old != null) alarms.remove(old);
			Object id = item.get("id") != null ? item.get("id") : String.valueOf(++seq);
			item.put("id", id);
			item.put("type", num(p.get("type")));
			alarms.add(item);
			t.st.put("alarms_tm", System.currentTimeMillis());
			Map<String, Object> out = r(OK);
			out.put("id", num(id));
			out.put("tm", t.st.get("alarms_tm"));
			return out;
		}
		case "getHr":
		case "detectionHr":
		case "hrs":
		case "hrMgr": return health(me, m, p);
		case "record": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			act(t, "record", "cycle " + p.get("cycle"), null, null);
			sys(t, me, me.nick() + " asked " + t.nick() + " to record");
			return r(OK);
		}
		case "sendSMS": {
			Dev t = own(me, p.get("fid"));
			if (t == null || blank(p.get("receiver"))) return r(t == null ? E_NONE : E_PARAM);
			// The message is only printed, then recorded in the "tc" list that flow counts;
			// nothing reaches the receiver.
			System.out.println("SMS from " + t.j.get("mobile") + " to " + p.get("receiver") + ": " + p.get("content"));
			list(t.st, "tc").add(obj("t", System.currentTimeMillis(), "addr", p.get("receiver"), "m", p.get("content"), "site", t.j.get("mobile")));
			act(t, "sms", p.get("content"), null, null);
			return r(OK);
		}
		case "getTC": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			Map<String, Object> out = r(OK);
			out.put("no", lng(String.valueOf(t.j.get("mobile")).replaceAll("\\D", "")));
			out.put("balance", t.st.getOrDefault("balance", 0.0));
			List<Map<String, Object>> tc = new ArrayList<>();
			for (Map<String, Object> x : list(t.st, "card")) if (lng(p.get("tm")) == 0 || lng(x.get("t")) < lng(p.get("tm"))) tc.add(0, x);
			out.put("data", tc); // the card records before tm, newest first
			return out;
		}
		case "getStep": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			List<Map<String, Object>> steps = list(t.st, "steps");
			Map<String, Object> out = r(OK);
			out.put("t", steps.isEmpty() ? 0L : steps.get(steps.size() - 1).get("t"));
			out.put("step", steps.isEmpty() ? 0 : steps.get(steps.size() - 1).get("step"));
			out.put("data", since(steps, "t", lng(p.get("tm"))));
			return out;
		}
		case "battery": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			long sync = lng(p.get("sync_time"));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> b : list(t.st, "battery")) {
				long tm = lng(b.get("time"));
				if (sync == 0 || (num(p.get("direction")) == 0 ? tm > sync : tm < sync)) out.add(0, b); // newest first, as the app's list
			}
			return data(out);
		}
		case "contact": return contact(me, p, f);
		// fences
		case "fence": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			int type = p.get("fence_type") == null ? -1 : num(p.get("fence_type"));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> fe : list(t.st, "fences")) if (type == -1 || num(fe.get("fence_type")) == type) out.add(fe);
			Map<String, Object> res = r(OK);
			res.put("fence", out);
			return res;
		}
		case "fenceMgr": return fenceMgr(me, p);
		case "fenceFn":
		case "fenceDele": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			List<Map<String, Object>> fences = list(t.st, "fences");
			Map<String, Object> fe = find(fences, "fence_id", p.get("fence_id"));
			if (fe == null) return r(E_NONE);
			if (m.equals("fenceDele")) fences.remove(fe);
			else fe.put("status", num(p.get("status")));
			sys(t, me, me.nick() + (m.equals("fenceDele") ? " deleted fence " : " switched fence ") + fe.get("name") + " of " + t.nick());
			return r(OK);
		}
		case "wifiCheckins": {
			Dev t = own(me, p.get("fid"));
			if (t == null) return r(E_NONE);
			Map<String, Object> out = r(OK);
			out.put("dt", list(t.st, "wifi"));
			List<Map<String, Object>> ms = new ArrayList<>();
			for (Map<String, Object> x : msgs) if (num(x.get("did")) == me.id && num(x.get("fid")) == t.id && "wifi".equals(x.get("cate")) && x.get("action") != null && lng(x.get("time")) > lng(p.get("tm"))) ms.add(x);
			out.put("msgs", ms);
			return out;
		}
		case "wifiCheckinMgr": {
			Dev t = own(me, p.get("fid"));
			if (t == null || blank(p.get("related"))) return r(t == null ? E_NONE : E_PARAM);
			Map<String, Object> item = json(p.get("related"));
			List<Map<String, Object>> wifi = list(t.st, "wifi");
			int sign = num(item.get("sign"));
			Map<String, Object> old = find(wifi, "id", item.get("id"));
			if (sign == 1 || old == null) {
				if (sign != 1) return r(E_NONE);
				item.put("id", String.valueOf(++seq));
				wifi.add(item);
			} else if (sign == 3) {
				wifi.remove(old);
			} else {
				old.putAll(item);
			}
			Map<String, Object> m2 = sys(t, me, me.nick() + " changed Wi-Fi check-in " + item.get("label") + " of " + t.nick());
			m2.put("cate", "wifi");
			Map<String, Object> out = r(OK);
			out.put("id", item.get("id"));
			return out;
		}
		// messages
		case "msgSend": {
			Dev t = devs.get(num(p.get("fid")));
			if (t == null) return r(E_NONE);
			Map<String, Object> x = msg(me.id, t.id);
			String file = f.get("content");
			int sec = num(p.get("sec"));
			x.put("type", file == null ? 1 : sec > 0 || file.matches(".*\\.(amr|mp3|aac|m4a|wav|3gp|ogg)$") ? 3 : 2);
			x.put("content", file == null ? p.get("contentText") : file);
			x.put("sec", sec);
			x.put("sender", me.nick());
			msgs.add(x);
			return data(List.of(x));
		}
		case "msgs": {
			int fid = num(p.get("fid"));
			long tm = lng(p.get("tm"));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> x : msgs) {
				boolean sys = num(x.get("type")) == 0 && num(x.get("did")) == me.id;
				boolean chat = num(x.get("type")) != 0 && (num(x.get("did")) == me.id && num(x.get("fid")) == fid || num(x.get("did")) == fid && num(x.get("fid")) == me.id);
				if ((fid == 0 ? sys : chat) && lng(x.get("time")) > tm) out.add(x);
			}
			seen.put(me.id + ":" + fid, System.currentTimeMillis());
			return data(out);
		}
		case "msgLatest": {
			Map<String, Object> out = r(OK);
			Map<Integer, Map<String, Object>> per = new LinkedHashMap<>();
			for (Map<String, Object> x : msgs) {
				if (num(x.get("type")) == 0) {
					if (num(x.get("did")) == me.id && lng(x.get("time")) > seen.getOrDefault(me.id + ":0", 0L)) out.put("sys", x); // only a newer one
					continue;
				}
				int other = num(x.get("did")) == me.id ? num(x.get("fid")) : num(x.get("fid")) == me.id ? num(x.get("did")) : -1;
				if (other < 0) continue;
				Map<String, Object> n = per.computeIfAbsent(other, k -> obj("id", k, "n", 1)); // n below 1: unread messages from other
				n.put("time", x.get("time"));
				n.put("type", x.get("type"));
				n.put("msg", x.get("content"));
				if (num(x.get("did")) == other && lng(x.get("time")) > seen.getOrDefault(me.id + ":" + other, 0L)) n.put("n", 0);
			}
			out.put("data", new ArrayList<>(per.values()));
			return out;
		}
		case "msgDelete": {
			// the message centre sends the kind as object_id: 1 the conversation with fid, 2 the system messages
			int fid = num(p.get("fid"));
			boolean sys = num(p.get("object_id")) == 2;
			msgs.removeIf(x -> sys ? num(x.get("type")) == 0 && num(x.get("did")) == me.id : num(x.get("type")) != 0
					&& (num(x.get("did")) == me.id && num(x.get("fid")) == fid || num(x.get("did")) == fid && num(x.get("fid")) == me.id));
			return r(OK);
		}
		// shared activities and comments
		case "checkInAdd": {
			Dev t = own(me, p.getOrDefault("did", p.get("uid")));
			if (t == null) return r(E_NONE);
			// type 1: a check-in, which can take comments; with a place the text reads "#place# text"
			String text = blank(p.get("loc")) ? p.get("text") : "#" + p.get("loc") + (blank(p.get("text")) ? "" : "# " + p.get("text"));
			return data(List.of(act(t, "1", text, f.get("image"), p.get("loc"))));
		}
		case "share":
		case "communications": {
			int fid = num(p.get("fid"));
			long tm = lng(p.get("tm"));
			List<Map<String, Object>> all = new ArrayList<>();
			for (Map<String, Object> a : acts) {
				int did = num(a.get("did"));
				boolean mine = fid == 0 ? did == me.id || me.members.contains(did) : did == fid && (fid == me.id || me.members.contains(fid));
				boolean kind = m.equals("share") == "1".equals(a.get("type"));
				if (mine && kind && (tm == 0 || lng(a.get("time")) < tm)) all.add(0, a);
			}
			Map<String, Object> out = r(OK);
			out.put("has_next", all.size() > 20 ? 1 : 0);
			out.put("data", all.subList(0, Math.min(20, all.size())));
			return out;
		}
		case "commentAdd": {
			Map<String, Object> a = find(acts, "id", p.get("related"));
			if (a == null) return r(E_NONE);
			long now = System.currentTimeMillis();
			list(a, "comments").add(obj("did", me.id, "time", now, "msg", p.get("text")));
			Map<String, Object> out = r(OK);
			out.put("time", now);
			return out;
		}
		case "commentDelete": {
			Map<String, Object> a = find(acts, "id", p.get("comment_id"));
			if (a == null) return r(E_NONE);
			long tm = lng(p.get("publish_time"));
			return r(list(a, "comments").removeIf(c -> lng(c.get("time")) == tm && num(c.get("did")) == me.id) ? OK : E_NONE);
		}
		case "landmark": {
			String gps = p.get("gps");
			if (blank(gps)) return r(E_PARAM);
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> a : acts) {
				if (a.get("lonlat") != null && dist(part(a.get("lonlat"), 0), part(a.get("lonlat"), 1), part(gps, 0), part(gps, 1)) < 2000) {
					out.add(obj("name", a.get("msg"), "lonlat", a.get("lonlat")));
				}
			}
			return data(out);
		}
		case "flow":
		case "pay": {
			Dev t = devs.get(num(p.get("fid")));
			// Both pages are built here. pay charges nothing and always reports that no payment
			// service is connected.
			if (t == null) return "<html><body><p>Unknown device</p></body></html>";
			return "<html><body><h3>" + t.nick() + " (" + t.j.get("mobile") + ")</h3><p>"
					+ (m.equals("flow") ? "Balance: " + t.st.getOrDefault("balance", 0.0) + ", messages sent: " + list(t.st, "tc").size()
					: "Not paid: no payment service is connected.") + "</p></body></html>";
		}
		default:
			Map<String, Object> out = r(E_PARAM);
			out.put("msg", "unknown method " + m);
			return out;
		}
	}

	// --- accounts

	private Map<String, Object> sendCode(String kind, String to) {
		if (blank(to)) return r(E_PARAM);
		// The code has four digits, from 1000 to 9999, and is printed and kept rather than
		// delivered. sent holds only the newest code per target, of any kind, for lastCode to hand
		// to a run.
		String code = String.valueOf(1000 + random.nextInt(9000));
		codes.put(kind + ":" + to, code);
		sent.put(to, code);
		System.out.println("verification code for " + to + ": " + code);
		return r(OK);
	}

	/**
	 * A successful check leaves the code in place. It verifies again until reg or resetPwd removes
	 * it, or a new code of the same kind for that number replaces it.
	 */
	private boolean check(String kind, Map<String, String> p) {
		String code = codes.get(kind + ":" + p.get("mobile"));
		return code != null && code.equals(p.get("code"));
	}

	/** The account or device that an id, SN, mobile number, e-mail address or account name names. */
	private Dev exists(String key) {
		List<Dev> ds = matching(key);
		return ds.isEmpty() ? null : ds.get(0);
	}

	/** Every account and device that the key names, in the order they were added. */
	private List<Dev> matching(String key) {
		List<Dev> out = new ArrayList<>();
		if (blank(key)) return out;
		for (Dev d : devs.values()) {
			if (key.equals(String.valueOf(d.id)) || key.equalsIgnoreCase(String.valueOf(d.j.get("sn"))) || key.equals(d.j.get("mobile"))
					|| key.equalsIgnoreCase(String.valueOf(d.j.get("email"))) || key.equals(d.j.get("account"))) out.add(d);
		}
		return out;
	}

	private Dev newUser(Map<String, String> p) {
		Dev u = new Dev();
		u.id = nextId++;
		u.pwd = p.get("password");
		u.j.put("did", u.id);
		u.j.put("device_type", 4);
		u.j.put("device", u.id + ",4");
		u.j.put("account", String.valueOf(u.id));
		for (String k : List.of("nick_name", "mobile", "email", "model")) if (!blank(p.get(k))) u.j.put(k, p.get(k));
		if (!u.j.containsKey("nick_name")) u.j.put("nick_name", p.getOrDefault("mobile", p.get("email")));
		devs.put(u.id, u);
		System.out.println("registered account " + u.id);
		return u;
	}

	private Map<String, Object> login(Map<String, String> p) {
		Integer q = quick.get(p.get("type") + ":" + p.get("account"));
		// The access token is not checked with WeChat or QQ. Any non-blank token, with type 1 or 2
		// and a password, opens an account on first use. Later sign-ins with a token reach that
		// account through quick, without a password comparison.
		if (q == null && !blank(p.get("access_token")) && (num(p.get("type")) == 1 || num(p.get("type")) == 2) && !blank(p.get("password"))) {
			q = newUser(Map.of("password", p.get("password"), "nick_name", p.get("account"))).id; // first WeChat/QQ sign-in opens an account
			quick.put(p.get("type") + ":" + p.get("account"), q);
		}
		Dev u = q != null && !blank(p.get("access_token")) ? devs.get(q) : exists(p.get("account"));
		if (u == null || !u.user() || (q == null && !Objects.equals(u.pwd, p.get("password")))) return r(E_AUTH);
		if (q == null && blank((String) u.j.get("mobile"))) { // an old account without a mobile number moves to one first
			Map<String, Object> out = r(107);
			out.put("account_did", u.id);
			return out;
		}
		// The key is two random longs in hex. It is kept across sign-ins until resetPwd clears it,
		// so a second sign-in returns the same key.
		if (u.sk == null) u.sk = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		u.j.put("is_online", 1);
		u.j.put("last_login_time", System.currentTimeMillis());
		Map<String, Object> out = r(OK);
		out.put("did", u.id);
		out.put("account_did", u.id);
		out.put("security_key", u.sk);
		// An update is offered only when a run has called offerUpdate with exactly the account
		// text this sign-in used.
		out.put("soft_update_flag", updates.containsKey(p.get("account")) ? 1 : 0);
		if (updates.containsKey(p.get("account"))) out.put("soft_update", updates.get(p.get("account")));
		out.put("config_update_flag", num(p.get("cfg_id")) < num(config.get("t")) ? 1 : 0);
		return out;
	}

	// --- members

	private Map<String, Object> adminOf(Dev u) {
		return obj("id", u.id, "name", u.nick(), "tx", u.j.get("head_icon"));
	}

	private Map<String, Object> friendAdd(Dev me, Map<String, String> p) {
		Dev t = num(p.get("fid")) > 0 ? devs.get(num(p.get("fid"))) : exists(p.get("sn"));
		if (t == null) return r(E_NONE);
		if (t == me) return r(E_PARAM);
		Map<String, Object> out = r(OK);
		if (me.members.contains(t.id)) {
			out.put("data", List.of(view(me, t)));
			return out;
		}
		if (!t.user() && !blank(t.pwd) && (num(p.get("admin_id")) == 0 || list(t.j, "admin").isEmpty()) && !t.pwd.equals(p.get("web_password")) && !t.pwd.equals(md5(p.get("web_password")))) return r(E_AUTH);
		List<Map<String, Object>> admin = list(t.j, "admin");
		if (t.user() ? !blank(t.pwd) : !admin.isEmpty()) {
			// an account, or a tracker that has a guardian already: the other side decides
			int decider = t.user() ? t.id : num(admin.get(0).get("id"));
			requests.removeIf(x -> num(x.get("from")) == me.id && num(x.get("target")) == t.id);
			requests.add(obj("from", me.id, "target", t.id, "to", decider));
			note(decider, t, me, me.nick() + " asks to add " + t.nick()).put("friend", String.valueOf(me.id));
			return t.user() ? out : r(PENDING);
		}
		me.members.add(t.id);
		if (t.user()) t.members.add(me.id);
		else admin.add(adminOf(me));
		sys(t, me, me.nick() + " added " + t.nick());
		out.put("data", List.of(view(me, t)));
		return out;
	}

	private Map<String, Object> friendRequest(Dev me, Map<String, String> p) {
		int from = num(p.get("fid")), target = p.get("target_id") == null ? me.id : num(p.get("target_id"));
		Map<String, Object> req = null;
		for (Map<String, Object> x : requests) if (num(x.get("from")) == from && num(x.get("target")) == target && num(x.get("to")) == me.id) req = x;
		if (req == null) return r(E_NONE);
		requests.remove(req);
		Dev u = devs.get(from), t = devs.get(target);
		boolean accept = p.get("active_type") == null || num(p.get("active_type")) == 1;
		if (accept) {
			u.members.add(t.id);
			if (t.user()) t.members.add(u.id);
		}
		sys(u, me, me.nick() + (accept ? " accepted " : " declined ") + u.nick() + " for " + t.nick());
		return r(OK);
	}

	/** A member as me sees it: a tracker also tells me's role, 1 its admin, 2 another guardian. */
	private Map<String, Object> view(Dev me, Dev t) {
		if (t.user()) return t.j;
		Map<String, Object> j = new LinkedHashMap<>(t.j);
		j.put("role", list(t.j, "admin").stream().anyMatch(a -> num(a.get("id")) == me.id) ? 1 : 2);
		return j;
	}

	/** The members named by a comma list of ids, or all members. */
	private List<Dev> pick(Dev me, String fids) {
		List<Dev> out = new ArrayList<>();
		if (blank(fids)) {
			for (int id : me.members) out.add(devs.get(id));
		} else {
			for (String id : fids.split(",")) if (own(me, id) != null) out.add(own(me, id));
		}
		return out;
	}

	/** The device with that id when it is the signed-in user or one of its members. */
	private Dev own(Dev me, String id) {
		int i = num(id);
		return i == me.id ? me : me.members.contains(i) ? devs.get(i) : null;
	}

	// --- positions

	/** Stores a fix "lon,lat,..."; a fix within 50 m of the last one extends its stop. */
	private void position(Dev t, String gps, int way, int accuracy) {
		long now = System.currentTimeMillis();
		double lon = part(gps, 0), lat = part(gps, 1);
		Map<String, Object> last = t.gps;
		if (last != null && dist(lon, lat, part(last.get("gps"), 0), part(last.get("gps"), 1)) < 50) {
			last.put("times", String.valueOf(last.get("times")).split(",")[0] + "," + now);
			last.put("time", now);
			last.put("move", 0);
		} else {
			t.gps = obj("did", t.id, "loc_way", way, "gps", gps, "times", now + "," + now, "accuracy", accuracy, "move", last == null ? 0 : 1, "time", now);
			t.track.add(t.gps);
		}
		t.j.put("lonlat", lon + "," + lat);
		t.j.put("loc_way", way);
		t.j.put("accuracy", accuracy);
	}

	/** A tracker answers a request with its stored position and its battery level. */
	private void answer(Dev t) {
		position(t, t.gps.get("gps").toString(), num(t.gps.get("loc_way")), num(t.gps.get("accuracy")));
		list(t.st, "battery").add(obj("time", System.currentTimeMillis(), "power", t.j.get("power")));
		t.j.put("power_time", System.currentTimeMillis());
	}

	/**
	 * Place names come from no geocoder. The label is the name of the closest fence centre of any
	 * device within 500 m, and empty when none is that close.
	 */
	private String nearest(double lon, double lat) {
		String best = "";
		double d = 500;
		for (Dev t : devs.values()) {
			for (Map<String, Object> fe : list(t.st, "fences")) {
				Map<String, Object> c = cast(fe.get("circle"));
				if (c == null) continue;
				double x = dist(lon, lat, ((Number) c.get("lon")).doubleValue(), ((Number) c.get("lat")).doubleValue());
				if (x < d) {
					d = x;
					best = String.valueOf(fe.get("name"));
				}
			}
		}
		return best;
	}

	static double dist(double lon1, double lat1, double lon2, double lat2) {
		double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)), y = Math.toRadians(lat2 - lat1);
		return Math.sqrt(x * x + y * y) * 6371000;
	}

	static long dayStart(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	// --- settings

	private Map<String, Object> profileMgr(Dev me, Map<String, String> p) {
		Dev t = own(me, p.get("fid"));
		if (t == null) return r(E_NONE);
		t.j.put("mode", num(p.get("mode")));
		if (p.get("trace") != null) t.j.put("trace", num(p.get("trace")));
		long id = 0;
		if (!blank(p.get("related"))) {
			Map<String, Object> rel = json(p.get("related"));
			int sign = num(rel.get("sign"));
			List<Map<String, Object>> profiles = list(t.st, num(p.get("mode")) == 6 ? "school" : "profiles"); // class times or custom periods
			Map<String, Object> old = find(profiles, "id", rel.get("id") == null ? null : num(rel.get("id")));
			rel.remove("sign");
			if (sign == 1 || sign == 2 && old == null && num(p.get("mode")) == 6) { // a school period is always saved with sign 2
				rel.put("id", id = ++seq);
				for (String k : List.of("mode", "schedule")) if (rel.get(k) != null) rel.put(k, num(rel.get(k)));
				profiles.add(rel);
			} else if (sign == 2 || sign == 3) {
				if (old == null) return r(E_NONE);
				id = num(old.get("id"));
				if (sign == 3) profiles.remove(old);
				else {
					rel.put("id", id);
					if (rel.get("schedule") != null) rel.put("schedule", num(rel.get("schedule")));
					old.putAll(rel);
				}
			} else if (sign == 4 || sign == 5) {
				map(t.st, "guard").put(sign == 4 ? "home" : "alert", sign == 4 ? rel.get("home") : (Object) num(rel.get("alert")));
			}
		}
		sys(t, me, me.nick() + " set the mode of " + t.nick() + " to " + p.get("mode"));
		Map<String, Object> out = r(OK);
		out.put("id", id);
		return out;
	}

	private Map<String, Object> fenceMgr(Dev me, Map<String, String> p) {
		Dev t = own(me, p.get("fid"));
		if (t == null) return r(E_NONE);
		List<Map<String, Object>> fences = list(t.st, "fences");
		Map<String, Object> fe = blank(p.get("fence_id")) ? null : find(fences, "fence_id", p.get("fence_id"));
		if (fe == null) {
			if (!blank(p.get("fence_id"))) return r(E_NONE);
			fe = obj("fence_id", String.valueOf(++seq), "fid", t.id);
			fences.add(fe);
		}
		if (p.get("name") != null) fe.put("name", p.get("name"));
		fe.put("status", p.get("status") == null ? fe.getOrDefault("status", 1) : num(p.get("status")));
		if (p.get("fence_type") != null) fe.put("fence_type", num(p.get("fence_type")));
		Map<String, Object> alarm = map(fe, "alarm");
		for (String k : List.of("alarm_type", "rate", "limit")) {
			String v = p.get(k.equals("alarm_type") ? k : "alarm_" + k);
			if (v != null) alarm.put(k, num(v));
		}
		for (String k : List.of("by_sms", "by_email", "by_call")) if (p.get("alarm_" + k) != null) alarm.put(k, p.get("alarm_" + k));
		if (!blank(p.get("circle_lonlat"))) {
			fe.put("circle", obj("lon", part(p.get("circle_lonlat"), 0), "lat", part(p.get("circle_lonlat"), 1),
					"radius", p.get("circle_radius") == null ? 200.0 : Double.parseDouble(p.get("circle_radius"))));
		}
		sys(t, me, me.nick() + " saved fence " + fe.get("name") + " of " + t.nick());
		Map<String, Object> out = r(OK);
		out.put("fence_id", fe.get("fence_id"));
		return out;
	}

	private Map<String, Object> health(Dev me, String m, Map<String, String> p) {
		Dev t = own(me, p.get("fid"));
		if (t == null) return r(E_NONE);
		List<Map<String, Object>> hrs = list(t.st, "hrs");
		Map<String, Object> out = r(OK);
		if (m.equals("hrMgr")) {
			if (!blank(p.get("related"))) map(t.st, "hr").putAll(json(p.get("related")));
			out.putAll(map(t.st, "hr"));
		} else if (m.equals("detectionHr")) {
			t.j.put("hr", 1);
			sys(t, me, me.nick() + " asked " + t.nick() + " to measure the heart rate");
		} else if (m.equals("hrs")) {
			out.put("data", since(hrs, "t", lng(p.get("tm"))));
		} else if (!hrs.isEmpty()) {
			out.putAll(hrs.get(hrs.size() - 1));
		}
		return out;
	}

	private Map<String, Object> contact(Dev me, Map<String, String> p, Map<String, String> f) {
		Dev t = own(me, p.get("fid"));
		if (t == null) return r(E_NONE);
		List<Map<String, Object>> list = list(t.st, "contacts");
		Map<String, Object> out = r(OK);
		int type = p.get("type") == null ? 0 : num(p.get("type"));
		if (type != 0) {
			if (!blank(p.get("contact_list"))) {
				list.clear();
				Object l = parse(p.get("contact_list"));
				if (!(l instanceof List)) return r(E_PARAM);
				for (Object o : (List<?>) l) list.add(withId(cast(o)));
			} else {
				Map<String, Object> c = blank(p.get("contact")) ? new LinkedHashMap<>() : json(p.get("contact"));
				Map<String, Object> old = find(list, "id", c.get("id"));
				if (type == 3) {
					if (old == null) return r(E_NONE);
					list.remove(old);
				} else {
					if (f.get("file") != null) c.put("photo", f.get("file"));
					if (old == null) list.add(withId(c));
					else old.putAll(c);
				}
				out.put("id", c.get("id"));
				out.put("face", c.get("photo"));
			}
			t.st.put("contacts_tm", System.currentTimeMillis());
			sys(t, me, me.nick() + " changed the contacts of " + t.nick());
		}
		for (Map<String, Object> c : list) {
			List<Dev> owners = matching(String.valueOf(c.get("mobile")));
			c.put("is_app_user", owners.stream().anyMatch(Dev::user) ? "1" : "0");
			c.put("is_admin", owners.stream().anyMatch(u -> list(t.j, "admin").stream().anyMatch(a -> num(a.get("id")) == u.id)) ? "1" : "0");
		}
		out.put("cid", t.id);
		out.put("tm", t.st.getOrDefault("contacts_tm", 0L));
		out.put("data", list);
		return out;
	}

	private Map<String, Object> withId(Map<String, Object> c) {
		if (blank((String) c.get("id"))) c.put("id", String.valueOf(++seq));
		Dev member = c.get("mobile") == null ? devs.get(num(c.get("cid"))) : null; // picked from the members: their name and number
		if (member != null) {
			c.put("name", member.nick());
			c.put("mobile", member.j.get("mobile"));
		}
		return c;
	}

	// --- messages and activities

	private Map<String, Object> msg(int did, int fid) {
		return obj("id", String.valueOf(++seq), "did", did, "fid", fid, "time", System.currentTimeMillis());
	}

	/** A system message about device t, done by actor, for every account that has t as a member (and t itself). */
	private Map<String, Object> sys(Dev t, Dev actor, String text) {
		Map<String, Object> last = new HashMap<>();
		for (Dev u : devs.values()) if (u.user() && (u == t || u.members.contains(t.id))) last = note(u.id, t, actor, text);
		return last;
	}

	private Map<String, Object> note(int to, Dev t, Dev actor, String text) {
		Map<String, Object> x = msg(to, t.id);
		x.put("type", 0);
		x.put("msg", text);
		x.put("operator", actor.id + "," + actor.nick());
		x.put("target", t.id + "," + t.nick());
		msgs.add(x);
		return x;
	}

	private Map<String, Object> act(Dev t, String type, String text, String file, String lonlat) {
		Map<String, Object> a = obj("id", String.valueOf(++seq), "did", t.id, "time", System.currentTimeMillis(), "type", type, "msg", text,
				"file", file, "lonlat", lonlat, "comments", new ArrayList<>());
		acts.add(a);
		return a;
	}

	// --- small helpers

	/** call's reply; a success gets as msg what method m did and to whom, such as "Fence switched: Watch M". */
	synchronized Object reply(String m, Map<String, String> p, Map<String, String> f) {
		Object out = call(m, p, f);
		if (!(out instanceof Map)) return out;
		Map<String, Object> o = cast(out);
		int code = num(o.get("code"));
		if ((code == OK || code == PENDING) && o.get("msg") == null) {
			Dev t = devs.get(num(p.getOrDefault("fid", p.getOrDefault("did", p.get("uid")))));
			// The msg is made from the method name. For example, fenceFn splits into "fence" and
			// "Fn", and DONE maps Fn to "switched", giving "Fence switched: " plus the nick of the
			// device named by fid. A last word missing from DONE gives "done", and PENDING gives
			// "requested".
			List<String> w = new ArrayList<>(List.of(m.split("(?=[A-Z])")));
			String verb = code == PENDING ? "requested" : DONE.containsKey(w.get(w.size() - 1)) ? DONE.get(w.remove(w.size() - 1)) : "done";
			String what = String.join(" ", w).toLowerCase() + " " + verb;
			o.put("msg", Character.toUpperCase(what.charAt(0)) + what.substring(1) + (t == null ? "" : ": " + t.nick()));
		}
		return o;
	}

	private static Map<String, Object> r(int code) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("code", code);
		return out;
	}

	private static Map<String, Object> data(Object list) {
		Map<String, Object> out = r(OK);
		out.put("data", list);
		return out;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static List<Map<String, Object>> jsons(Collection<Dev> ds) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Dev d : ds) out.add(d.j);
		return out;
	}

	private static List<Map<String, Object>> since(List<Map<String, Object>> list, String key, long tm) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> x : list) if (lng(x.get(key)) > tm) out.add(x);
		return out;
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
		if (value == null) return null;
		for (Map<String, Object> x : list) if (String.valueOf(value).equals(String.valueOf(x.get(key)))) return x;
		return null;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> cast(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Map<String, Object> m, String k) {
		return (List<Map<String, Object>>) m.computeIfAbsent(k, x -> new ArrayList<>());
	}

	static Map<String, Object> map(Map<String, Object> m, String k) {
		return cast(m.computeIfAbsent(k, x -> new LinkedHashMap<>()));
	}

	/** Lenient JSON (the app sends keys without quotes, e.g. {monitor_rate :30}); whole numbers stay whole. */
	private Object parse(String s) {
		try {
			JsonElement e = JsonParser.parseReader(new StringReader(s));
			return fix(gson.fromJson(e, new TypeToken<Object>() {}.getType()));
		} catch (JsonParseException e) {
			return null;
		}
	}

	private Map<String, Object> json(String s) {
		Object o = parse(s);
		return o instanceof Map ? cast(o) : new LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	private static Object fix(Object o) {
		if (o instanceof Double && (Double) o == Math.rint((Double) o) && Math.abs((Double) o) < 1e15) {
			double d = (Double) o;
			return Math.abs(d) <= Integer.MAX_VALUE ? (Object) (int) d : (Object) (long) d;
		}
		if (o instanceof Map) ((Map<String, Object>) o).replaceAll((k, v) -> fix(v));
		if (o instanceof List) ((List<Object>) o).replaceAll(Api::fix);
		return o;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static int num(Object o) {
		if (o instanceof Number) return ((Number) o).intValue();
		try {
			return o == null ? 0 : (int) Double.parseDouble(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static long lng(Object o) {
		if (o instanceof Number) return ((Number) o).longValue();
		try {
			return o == null ? 0 : Long.parseLong(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double part(Object gps, int i) {
		String[] s = String.valueOf(gps).split(",");
		try {
			return s.length > i ? Double.parseDouble(s[i]) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
