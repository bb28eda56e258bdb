/*
 * Part of the replacement of the app's server (see AppServer): the actions of ApiParser, each
 * answered from the records that earlier actions stored, in the reply shape that
 * ApiParser.createRequest parses for its code.
 */
package vrsport.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;

final class Api {
    /** Request params by name, as ApiParser.getParams gives them. */
    static final class P extends HashMap<String, String> {
        String s(String k) {
            String v = get(k);
            return v == null ? "" : v.trim();
        }

        boolean has(String k) {
            return !s(k).isEmpty();
        }

        double d(String k) {
            return parse(s(k));
        }

        int i(String k) {
            return (int) d(k);
        }

        String uid() {
            return has("userId") ? s("userId") : s("uesrId");
        }
    }

    final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<JsonObject>> db = new HashMap<>();
    private final Map<String, Integer> seq = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Function<P, JsonObject>> actions = new HashMap<>();
    private final Random random = new Random();
    private final List<String> videoLabels = new ArrayList<>();
    private JsonObject appVersion;

    Api(JsonObject catalogue) {
        if (catalogue != null) load(catalogue);
        accounts();
        sport();
        find();
        articlesAndMessages();
        dynamics();
        clubs();
        groups();
        health();
    }

    JsonObject call(String action, P p) {
        Function<P, JsonObject> f = actions.get(action);
        if (f == null) return fail("unknown action: " + action);
        try {
            return f.apply(p);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return fail(action + " failed: " + e);
        }
    }

    private void on(String action, Function<P, JsonObject> f) {
        actions.put(action, f);
    }

    // ---- catalogue ----

    private void load(JsonObject c) {
        String[][] kinds = {{"vrTypes", "vrType", "typeId"}, {"vrScenes", "vrScene", "vrId"},
                {"twoScenes", "twoScene", "scenesId"}, {"gameLevels", "game", "gameLevelId"},
                {"articles", "article", "themeId"}, {"videos", "video", "tutorialVideoId"},
                {"questions", "question", "id"}, {"medals", "medal", "id"}, {"pushMessages", "push", "id"},
                {"clubs", "club", "clubId"}};
        for (String[] k : kinds) {
            if (!c.has(k[0])) continue;
            for (JsonElement e : c.getAsJsonArray(k[0])) {
                JsonObject r = add(k[1], k[2], e.getAsJsonObject().deepCopy());
                String file = str(r, "fileLocation");
                if (!file.isEmpty() && !r.has("fileLocationFileName"))
                    r.addProperty("fileLocationFileName", file.substring(file.lastIndexOf('/') + 1));
            }
        }
        for (JsonObject club : all("club")) member("clubMember", "clubId", str(club, "clubId"), str(club, "clubCreaterUserId"), "clubRole", "0");
        if (c.has("appVersion")) appVersion = c.getAsJsonObject("appVersion");
        if (c.has("videoLabels")) for (JsonElement e : c.getAsJsonArray("videoLabels")) videoLabels.add(e.getAsString());
        if (c.has("files")) {
            for (Map.Entry<String, JsonElement> f : c.getAsJsonObject("files").entrySet()) {
                String v = f.getValue().getAsString();
                files.put(f.getKey(), v.startsWith("base64:") ? Base64.getMimeDecoder().decode(v.substring(7)) : v.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // ---- records ----

    private List<JsonObject> all(String kind) {
        return db.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** The records of a kind whose fields equal the given values (field, value, field, value...). */
    private List<JsonObject> where(String kind, String... fieldValues) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : all(kind)) {
            boolean match = true;
            for (int i = 0; i < fieldValues.length && match; i += 2) match = str(r, fieldValues[i]).equals(fieldValues[i + 1]);
            if (match) out.add(r);
        }
        return out;
    }

    private JsonObject first(String kind, String... fieldValues) {
        List<JsonObject> found = where(kind, fieldValues);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Stores a record, giving it the next id of its kind under idKey unless it has one. */
    private JsonObject add(String kind, String idKey, JsonObject r) {
        if (idKey != null) {
            int id = r.has(idKey) ? (int) parse(str(r, idKey)) : seq.getOrDefault(kind, 0) + 1;
            seq.merge(kind, id, Math::max);
            if (!r.has(idKey)) r.addProperty(idKey, String.valueOf(id));
        }
        r.addProperty("created", System.currentTimeMillis());
        all(kind).add(r);
        return r;
    }

    /** Stores the record, replacing the one of the same user and key fields if there is one. */
    private JsonObject upsert(String kind, JsonObject r, String... keys) {
        List<JsonObject> list = all(kind);
        for (int i = 0; i < list.size(); i++) {
            boolean same = str(list.get(i), "userId").equals(str(r, "userId"));
            for (String k : keys) same &= str(list.get(i), k).equals(str(r, k));
            if (same) {
                r.add("created", list.get(i).get("created"));
                list.set(i, r);
                return r;
            }
        }
        return add(kind, null, r);
    }

    private JsonObject member(String kind, String groupKey, String groupId, String userId, String roleKey, String role) {
        JsonObject m = new JsonObject();
        m.addProperty(groupKey, groupId);
        m.addProperty("userId", userId);
        m.addProperty(roleKey, role);
        return add(kind, null, m);
    }

    private static JsonObject rec(P p, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) r.addProperty(k, p.s(k));
        return r;
    }

    /** Copies the params that were sent non-empty: a modify leaves the other fields as they were. */
    private static void update(JsonObject r, P p, String... keys) {
        for (String k : keys) if (p.has(k)) r.addProperty(k, p.s(k));
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static double num(JsonObject o, String k) {
        return parse(str(o, k));
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long created(JsonObject r) {
        return r.get("created").getAsLong();
    }

    private static <T> List<T> rev(List<T> list) {
        List<T> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }

    private static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static <T> List<JsonObject> map(List<T> items, Function<T, JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        for (T t : items) {
            JsonObject v = f.apply(t);
            if (v != null) out.add(v);
        }
        return out;
    }

    private static List<JsonObject> filter(List<JsonObject> items, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) if (keep.test(o)) out.add(o);
        return out;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ---- replies ----

    private static JsonObject reply(boolean success, JsonElement msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", success ? "success" : "fail");
        o.add("msg", msg);
        if (success) o.add("userMsg", msg);
        return o;
    }

    private static JsonObject ok(JsonElement msg) {
        return reply(true, msg);
    }

    private static JsonObject ok(String text) {
        return reply(true, new JsonPrimitive(text));
    }

    private static JsonObject fail(String text) {
        return reply(false, new JsonPrimitive(text));
    }

    private static JsonObject one(JsonObject item, String missing) {
        return item == null ? fail(missing) : ok(item);
    }

    private static JsonObject withGrowth(JsonObject reply, int growth) {
        reply.addProperty("growth", String.valueOf(growth));
        return reply;
    }

    /** The page that pageNum (from 1) and pageSize ask for; all items when no size is sent. */
    private static JsonObject list(List<JsonObject> items, P p) {
        int size = p.has("pageSize") ? p.i("pageSize") : p.i("pageSiz");
        int from = size > 0 ? (Math.max(1, p.i("pageNum")) - 1) * size : 0;
        JsonArray page = new JsonArray();
        for (int i = from; i < items.size() && (size <= 0 || i < from + size); i++) page.add(items.get(i));
        return ok(page);
    }

    // ---- dates ----

    private static JsonObject myDate(long time) {
        JsonObject d = new JsonObject();
        d.addProperty("time", time);
        return d;
    }

    private static long time(String s) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(s).getTime();
            } catch (ParseException ignored) {
            }
        }
        return (long) parse(s);
    }

    private static String fmt(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(time);
    }

    private static String today() {
        return fmt(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    /** Whether a date (yyyy-MM-dd...) falls in the day, week or month of day; any other period is all. */
    private static boolean inPeriod(String date, String day, String period) {
        LocalDate a = day(date), b = day(day);
        if (a == null || b == null) return !period.matches("1|2|day|week|month");
        switch (period) {
            case "1": case "day": return a.equals(b);
            case "2": case "week": return a.get(IsoFields.WEEK_BASED_YEAR) == b.get(IsoFields.WEEK_BASED_YEAR)
                    && a.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) == b.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
            case "month": return a.getYear() == b.getYear() && a.getMonth() == b.getMonth();
            default: return true;
        }
    }

    private static LocalDate day(String date) {
        try {
            return LocalDate.parse(date.substring(0, 10));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The distance in km between the caller's position and a record's, "" when either is unknown. */
    private static String distance(P p, String lon, String lat) {
        String myLon = p.has("longitude") ? p.s("longitude") : p.has("Longitude") ? p.s("Longitude") : p.s("userLongitude");
        String myLat = p.has("latitude") ? p.s("latitude") : p.has("Latitude") ? p.s("Latitude") : p.s("userLatitude");
        if (parse(myLon) == 0 && parse(myLat) == 0 || parse(lon) == 0 && parse(lat) == 0) return "";
        double la1 = Math.toRadians(parse(myLat)), la2 = Math.toRadians(parse(lat));
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
                + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(parse(lon) - parse(myLon)) / 2), 2);
        return String.format(Locale.US, "%.2f", 12742 * Math.asin(Math.sqrt(h)));
    }

    // ---- users ----

    private JsonObject user(String id) {
        return id.isEmpty() ? null : first("user", "userId", id);
    }

    private JsonObject account(String phone, String mail) {
        JsonObject u = phone.isEmpty() ? null : first("user", "userPhone", phone);
        return u != null || mail.isEmpty() ? u : first("user", "userMailbox", mail);
    }

    private String checkCode(String account) {
        return codes.containsKey(account) ? null : "no verification code was sent to " + account;
    }

    private JsonObject code(String account, boolean valid) {
        if (!valid) return fail("not a valid phone number or e-mail address: " + account);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, code);
        return ok(code);
    }

    private int growth(String uid) {
        int total = 0;
        for (JsonObject g : where("growth", "userId", uid)) total += (int) num(g, "incomeValue");
        return total;
    }

    /** Adds growth value to a user for an event and gives back the value added. */
    private int grow(String uid, String event, int value) {
        if (value <= 0) return 0;
        JsonObject g = new JsonObject();
        g.addProperty("userId", uid);
        g.addProperty("growthEvent", event);
        g.addProperty("incomeValue", value);
        g.addProperty("newGrowthValue", growth(uid) + value);
        add("growth", null, g);
        return value;
    }

    /** km, calories, seconds and count of a user's sport records in the period of day. */
    private double[] sport(String uid, String day, String period) {
        double[] t = new double[4];
        for (JsonObject r : where("sport", "userId", uid)) {
            if (!inPeriod(str(r, "endDateFormat"), day, period)) continue;
            t[0] += num(r, "cyclingDistance");
            t[1] += num(r, "consumptionCalories");
            t[2] += num(r, "time") / 1000;
            t[3]++;
        }
        return t;
    }

    private int steps(String uid, String day, String period) {
        int n = 0;
        for (JsonObject s : where("step", "userId", uid)) if (inPeriod(str(s, "stepDate"), day, period)) n += (int) num(s, "userStepCount");
        return n;
    }

    /** UserInfo: the stored profile with the level, growth and riding figures computed. */
    private JsonObject userView(JsonObject u) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"userId", "userNickName", "userPhone", "userMailbox", "userLogo", "userSex",
                "userAge", "userBirthDay", "userSignature", "userHeight", "userWeight"}) v.addProperty(k, str(u, k));
        String id = str(u, "userId");
        v.addProperty("userName", str(u, "userNickName"));
        if (str(u, "userAge").isEmpty() && time(str(u, "userBirthDay")) != 0)
            v.addProperty("userAge", String.valueOf(day(today()).getYear() - Integer.parseInt(fmt(time(str(u, "userBirthDay")), "yyyy"))));
        int g = growth(id), level = g / 100 + 1;
        v.addProperty("userGrowthValue", g);
        v.addProperty("levelId", level);
        v.addProperty("levelName", "Lv" + level);
        v.addProperty("nextLevelExp", level * 100 - g);
        double[] total = sport(id, "", "all");
        v.addProperty("today", String.format(Locale.US, "%.1f", sport(id, today(), "day")[0]));
        v.addProperty("total", String.format(Locale.US, "%.1f", total[0]));
        v.addProperty("totalKm", round(total[0]));
        v.addProperty("totalCal", round(total[1]));
        v.addProperty("totalTime", Math.round(total[2]));
        return v;
    }

    /** Adds the nickname and logo of a user to a view. */
    private JsonObject named(JsonObject v, String uid) {
        JsonObject u = user(uid);
        v.addProperty("userNickName", str(u, "userNickName"));
        v.addProperty("userLogo", str(u, "userLogo"));
        return v;
    }

    /** A row of a ranking with a user's name, logo and sex under the bean's own field names. */
    private JsonObject person(JsonObject u, String nameKey) {
        JsonObject r = new JsonObject();
        r.addProperty("userId", str(u, "userId"));
        r.addProperty(nameKey, str(u, "userNickName"));
        r.addProperty("userLogo", str(u, "userLogo"));
        r.addProperty("userSex", str(u, "userSex"));
        return r;
    }

    /** Rows best first by score, numbered from 1 under rankKey; rows scoring 0 only when kept. */
    private static List<JsonObject> ranked(List<JsonObject> rows, String scoreKey, String rankKey, boolean keepZero) {
        List<JsonObject> out = filter(rows, r -> keepZero || num(r, scoreKey) > 0);
        out.sort(Comparator.comparingDouble((JsonObject r) -> num(r, scoreKey)).reversed());
        for (int i = 0; i < out.size(); i++) out.get(i).addProperty(rankKey, i + 1);
        return out;
    }

    private static JsonObject own(List<JsonObject> rows, String uid) {
        for (JsonObject r : rows) if (str(r, "userId").equals(uid)) return r;
        return null;
    }

    private String upload(P p) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(p.s("base64Img").replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length == 0) return null;
        boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        String path = "/upload/" + seq.merge("upload", 1, Integer::sum) + (png ? ".png" : ".jpg");
        files.put(path, bytes);
        return path;
    }

    private JsonObject uploaded(P p, String suffix) {
        String path = upload(p);
        return path == null ? fail("no image was sent") : ok(path + suffix);
    }

    // ---- accounts (1-10, 21-24) ----

    private void accounts() {
        on("app!smsVerification", p -> code(p.s("userPhone"), p.s("userPhone").matches("1\\d{10}")));
        on("app!mailboxVerification", p -> code(p.s("userMailbox"), p.s("userMailbox").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")));
        String[] device = {"userLongitude", "userLatitude", "userAppVersion", "userAppVersionNumber", "userPhoneBrands", "userPhoneModel"};
        on("app!register", p -> {
            String phone = p.s("userPhone"), mail = p.s("userMailbox"), account = phone.isEmpty() ? mail : phone;
            if (account.isEmpty() || !p.has("userPassword")) return fail("an account and a password are required");
            if (account(phone, mail) != null) return fail(account + " is already registered");
            String bad = checkCode(account);
            if (bad != null) return fail(bad);
            codes.remove(account);
            JsonObject u = add("user", "userId", rec(p, "userPhone", "userMailbox", "userPassword"));
            update(u, p, device);
            u.addProperty("userNickName", phone.isEmpty() ? mail.substring(0, mail.indexOf('@')) : phone);
            return ok(userView(u));
        });
        on("app!login", p -> {
            JsonObject u = account(p.s("userPhone"), p.s("userMailbox"));
            if (u == null) return fail("the account does not exist");
            if (!str(u, "userPassword").equals(p.s("userPassword"))) return fail("wrong password");
            update(u, p, device);
            return ok(userView(u));
        });
        on("app!thirdRegister", p -> {
            String key = p.has("weixin") ? "weixin" : "qq";
            if (!p.has(key)) return fail("no third-party account was sent");
            JsonObject u = first("user", key, p.s(key));
            if (u == null) {
                u = add("user", "userId", rec(p, key));
                u.addProperty("userNickName", p.s("nickName"));
                u.addProperty("userLogo", p.s("userLogo"));
                u.addProperty("userSex", p.s("sex"));
            }
            update(u, p, device);
            return ok(userView(u));
        });
        on("app!modify", p -> {
            String mode = p.s("mode"), phone = p.s("userPhone"), mail = p.s("userMailbox");
            JsonObject u = p.has("userId") ? user(p.s("userId")) : "2".equals(mode) ? account(phone, mail) : null;
            if (u == null) return fail("the user does not exist");
            String uid = str(u, "userId"), account = phone.isEmpty() ? mail : phone;
            int growth = 0;
            switch (mode) {
                case "1":
                    update(u, p, "userNickName", "userLogo", "userWeight", "userHeight", "userSex", "userAge", "userSignature", "userBirthDay");
                    boolean complete = true;
                    for (String k : new String[]{"userNickName", "userSex", "userBirthDay", "userHeight", "userWeight"}) complete &= !str(u, k).isEmpty();
                    if (complete && first("growth", "userId", uid, "growthEvent", "complete the profile") == null)
                        growth = grow(uid, "complete the profile", 10);
                    break;
                case "2":
                    if (account.isEmpty() || !account.equals(str(u, "userPhone")) && !account.equals(str(u, "userMailbox")))
                        return fail("the phone number or e-mail address is not this account's");
                    if (!p.has("userPassword")) return fail("the new password is empty");
                    if (checkCode(account) != null) return fail(checkCode(account));
                    u.addProperty("userPassword", p.s("userPassword"));
                    codes.remove(account);
                    break;
                case "3":
                case "4":
                    String key = "3".equals(mode) ? "userPhone" : "userMailbox";
                    if (!p.has(key)) return fail("the new phone number or e-mail address is empty");
                    JsonObject other = first("user", key, p.s(key));
                    if (other != null && other != u) return fail(p.s(key) + " is already registered");
                    if (checkCode(p.s(key)) != null) return fail(checkCode(p.s(key)));
                    u.addProperty(key, p.s(key));
                    codes.remove(p.s(key));
                    break;
                default:
                    return fail("unknown modify mode: " + mode);
            }
            JsonObject reply = ok(userView(u));
            return growth > 0 ? withGrowth(reply, growth) : reply;
        });
        Function<P, JsonObject> userMsg = p -> {
            JsonObject u = user(p.s("userId"));
            return u == null ? fail("the user does not exist") : ok(userView(u));
        };
        on("app!userMsg", userMsg);
        on("dynamic!personalInfo", p -> {
            JsonObject reply = userMsg.apply(p);
            String uid = p.s("userId");
            if (!reply.get("result").getAsString().equals("success")) return reply;
            double[] t = sport(uid, "", "all");
            reply.addProperty("totalKm", round(t[0]));
            reply.addProperty("totalMileage", round(t[0]));
            reply.addProperty("totalCal", round(t[1]));
            reply.addProperty("totalCalorie", round(t[1]));
            reply.addProperty("totalTime", Math.round(t[2]));
            reply.addProperty("medals", where("medalGot", "userId", uid).size());
            reply.add("communityMsg", arr(map(rev(where("dynamic", "dynamicUserId", uid)), d -> dynamicView(d, new P()))));
            reply.add("clubMsg", arr(map(where("clubMember", "userId", uid), m -> clubView(first("club", "clubId", str(m, "clubId")), p))));
            return reply;
        });
        on("app!uploadImg", p -> uploaded(p, ""));
        on("appPhaseII!getVersionNumber", p -> one(appVersion, "no version information"));
        on("app!blueRecord", p -> {
            add("blue", null, rec(p, "blueName", "blueMac", "userId", "recordType", "param", "latitude", "longitude"));
            JsonObject reply = ok("saved");
            reply.addProperty("param", p.s("param"));
            return reply;
        });
        // the device legitimacy (expiry) check stays in force: this replacement always refuses it
        on("app!checkBlue", p -> ok("false"));
        on("app!feedback", p -> {
            if (user(p.s("userId")) == null) return fail("the user does not exist");
            if (!p.has("content")) return fail("the feedback is empty");
            JsonObject f = add("feedback", "feedbackId", rec(p, "userId", "name", "phone", "model", "picOne", "picTwo", "picThree", "picFour", "picFive"));
            f.addProperty("feedbackContent", p.s("content"));
            JsonObject v = f.deepCopy();
            v.add("createDate", myDate(created(f)));
            return ok(v);
        });
    }

    // ---- sport records and rankings (25-32) ----

    private void sport() {
        Function<P, JsonObject> save = p -> {
            String uid = p.s("userId");
            if (user(uid) == null) return fail("the user does not exist");
            JsonObject r = rec(p, "time", "aveSpeed", "consumptionCalories", "cyclingDistance", "maximumSpeed", "userId", "type", "vrId",
                    "blueName", "blueMac", "client", "longitudeLatitude", "sportType");
            String end = p.s("endDate");
            for (int i = 0; i < 2 && end.contains("%"); i++) end = java.net.URLDecoder.decode(end, StandardCharsets.UTF_8);
            r.addProperty("endDate", end);
            r.addProperty("endDateFormat", time(end) > 0 ? fmt(time(end), "yyyy-MM-dd HH:mm:ss") : end);
            add("sport", "id", r);
            double km = num(r, "cyclingDistance");
            return withGrowth(ok(r.deepCopy()), grow(uid, "sport", km < 1 ? 1 : (int) Math.floor(km) * 3));
        };
        on("app!saveOfflineRecord", save);
        on("app!saveOnceRecord", save);
        Function<P, JsonObject> records = p -> list(map(rev(where("sport", "userId", p.s("userId"))), this::exploit), p);
        on("center!myRecord", records);
        on("center!myRecordInfo", p -> ok(arr(map(filter(rev(where("sport", "userId", p.s("userId"))),
                r -> str(r, "endDateFormat").startsWith(p.s("date")) && (!p.has("type") || str(r, "type").equals(p.s("type")))), this::exploit))));
        on("app!getAthleticRecord", p -> {
            String[] keys = {"totalKm", "totalCal", "totalTime"};
            String key = keys[Math.max(0, Math.min(2, p.i("type") - 1))], uid = p.s("userId");
            List<JsonObject> rows = map(all("user"), u -> {
                double[] t = sport(str(u, "userId"), p.s("nowDate"), p.s("dateType"));
                if (t[3] == 0) return null;
                JsonObject r = person(u, "userName");
                r.addProperty("totalKm", round(t[0]));
                r.addProperty("totalCal", round(t[1]));
                r.addProperty("totalTime", Math.round(t[2]));
                return r;
            });
            rows = ranked(rows, key, "rowNum", true);
            JsonObject reply = list(rows, p), mine = own(rows, uid);
            if (mine != null) {
                JsonObject me = userView(user(uid));
                for (String k : new String[]{"rowNum", "totalKm", "totalCal", "totalTime"}) me.add(k, mine.get(k));
                reply.add("user", me);
                reply.add("totalKm", mine.get("totalKm"));
                reply.add("totalCal", mine.get("totalCal"));
            }
            return reply;
        });
    }

    /** A sport record for my exploits (MilitaryExploits, and for one day MilitaryExploitsNew): seconds, a MyDate end. */
    private JsonObject exploit(JsonObject r) {
        JsonObject v = r.deepCopy();
        String end = str(r, "endDateFormat");
        long seconds = Math.round(num(r, "time") / 1000);
        v.add("endDate", myDate(time(end)));
        v.addProperty("date", end.substring(0, Math.min(10, end.length())));
        v.addProperty("time", seconds);
        v.addProperty("totalTime", seconds);
        v.addProperty("totalKm", num(r, "cyclingDistance"));
        v.addProperty("totalCal", num(r, "consumptionCalories"));
        return v;
    }

    // ---- find: scenes, games, check-in, quiz, PK, medals, growth, videos (61-70, 121-153) ----

    private int metric(String uid, String metric) {
        switch (metric) {
            case "km": return (int) sport(uid, "", "all")[0];
            case "sport": return where("sport", "userId", uid).size();
            case "checkIn": return where("checkIn", "userId", uid).size();
            case "growth": return growth(uid);
            case "quiz": return (int) where("quiz", "userId", uid).stream().mapToDouble(q -> num(q, "right")).sum();
            case "pk": return where("pk", "userA", uid, "result", "1").size();
            default: return 0;
        }
    }

    /** The levels of a game that the user has unlocked (66, 67: GameOneInfo/GameTwoInfo). */
    private JsonObject games(String game, String uid) {
        List<JsonObject> levels = where("game", "game", game);
        return ok(arr(filter(levels, l -> l == levels.get(0)
                || first("unlock", "userId", uid, "game", game, "gameLevelId", str(l, "gameLevelId")) != null)));
    }

    private JsonObject unlock(String game, P p) {
        if (user(p.s("userId")) == null) return fail("the user does not exist");
        if (first("game", "game", game, "gameLevelId", p.s("gameLevelId")) == null) return fail("no such " + game + " level: " + p.s("gameLevelId"));
        JsonObject u = rec(p, "userId", "gameLevelId");
        u.addProperty("game", game);
        upsert("unlock", u, "game", "gameLevelId");
        return ok("level unlocked");
    }

    private void find() {
        on("app!getVrType", p -> ok(arr(all("vrType"))));
        on("app!typeVrScenes", p -> ok(arr(where("vrScene", "vrType", p.s("vrType")))));
        on("app!heatTwoScenes", p -> {
            List<JsonObject> scenes = new ArrayList<>(all("twoScene"));
            scenes.sort(Comparator.comparingDouble((JsonObject s) -> num(s, "traffic")).reversed());
            return ok(arr(scenes));
        });
        on("app!queryUserGame", p -> games("racing", p.s("userId")));
        on("app!queryUserGoldGame", p -> games("shooting", p.s("userId")));
        on("app!updateUserGame", p -> unlock("racing", p));
        on("app!updateUserGoldGame", p -> unlock("shooting", p));

        on("check!checkIn", p -> {
            String uid = p.s("userId");
            if (user(uid) == null) return fail("the user does not exist");
            if (first("checkIn", "userId", uid, "date", today()) != null) return fail("already checked in today");
            JsonObject c = rec(p, "userId");
            c.addProperty("message", p.s("msg"));
            c.addProperty("date", today());
            add("checkIn", null, c);
            return withGrowth(ok("checked in"), grow(uid, "check-in", 2));
        });
        on("check!getCheckedList", p -> {
            List<JsonObject> ins = where("checkIn", "userId", p.s("userId"));
            String month = p.s("year") + "-" + (p.s("mon").length() == 1 ? "0" : "") + p.s("mon");
            JsonObject info = new JsonObject();
            info.addProperty("total", ins.size());
            LocalDate day = day(today());
            if (first("checkIn", "userId", p.s("userId"), "date", day.toString()) == null) day = day.minusDays(1);
            int streak = 0;
            while (first("checkIn", "userId", p.s("userId"), "date", day.toString()) != null) {
                streak++;
                day = day.minusDays(1);
            }
            info.addProperty("constant", streak);
            info.add("checkedDay", arr(map(filter(ins, c -> str(c, "date").startsWith(month)), c -> {
                JsonObject d = new JsonObject();
                d.add("createDate", myDate(created(c)));
                d.addProperty("day", Integer.parseInt(str(c, "date").substring(8)));
                d.addProperty("message", str(c, "message"));
                return d;
            })));
            return ok(info);
        });
        on("check!getCheckedRankList", p -> {
            List<JsonObject> rows = ranked(map(all("user"), u -> {
                JsonObject r = person(u, "userNickname");
                r.addProperty("total", where("checkIn", "userId", str(u, "userId")).size());
                return r;
            }), "total", "rank", false);
            JsonObject reply = list(rows, p), mine = own(rows, p.s("userId"));
            if (mine == null) {
                mine = person(user(p.s("userId")), "userNickname");
                mine.addProperty("total", 0);
                mine.addProperty("rank", "-");
            }
            reply.add("checkOwner", mine);
            return reply;
        });
        on("ask!getAskList", p -> {
            List<JsonObject> questions = new ArrayList<>(all("question"));
            Collections.shuffle(questions, random);
            return ok(arr(questions.subList(0, Math.min(10, questions.size()))));
        });
        on("ask!submitAsk", p -> {
            String uid = p.s("userId");
            if (user(uid) == null) return fail("the user does not exist");
            int right = p.has("rightAsk") ? p.s("rightAsk").split(",").length : 0, wrong = p.has("wrongAsk") ? p.s("wrongAsk").split(",").length : 0;
            if (right + wrong == 0) return fail("no answers were sent");
            int growth = grow(uid, "health quiz", right - 5);
            JsonObject q = rec(p, "userId", "rightAsk", "wrongAsk");
            q.addProperty("right", right);
            q.addProperty("wrong", wrong);
            q.addProperty("income", growth);
            add("quiz", null, q);
            return withGrowth(ok("answers submitted"), growth);
        });
        on("ask!getAskRankList", p -> {
            List<JsonObject> rows = ranked(map(all("user"), u -> {
                List<JsonObject> quizzes = where("quiz", "userId", str(u, "userId"));
                if (quizzes.isEmpty()) return null;
                JsonObject r = person(u, "userNickname");
                r.addProperty("rightAskTotal", (int) quizzes.stream().mapToDouble(q -> num(q, "right")).sum());
                r.addProperty("total", (int) quizzes.stream().mapToDouble(q -> num(q, "right") + num(q, "wrong")).sum());
                r.addProperty("incomeTotal", (int) quizzes.stream().mapToDouble(q -> num(q, "income")).sum());
                return r;
            }), "rightAskTotal", "rank", true);
            JsonObject reply = list(rows, p), mine = own(rows, p.s("userId"));
            if (mine != null) reply.add("askOwner", mine);
            return reply;
        });
        on("pk!getPkUserList", p -> {
            List<JsonObject> others = filter(all("user"), u -> !str(u, "userId").equals(p.s("userId")));
            Collections.shuffle(others, random);
            return ok(arr(map(others.subList(0, Math.min(10, others.size())), this::userView)));
        });
        on("pk!fateBattle", p -> {
            JsonObject a = user(p.s("userA")), b = user(p.s("userB"));
            if (a == null || b == null || a == b) return fail("two different users are needed");
            double va = round(sport(p.s("userA"), "", "all")[0]), vb = round(sport(p.s("userB"), "", "all")[0]);
            JsonObject pk = rec(p, "userA", "userB");
            pk.addProperty("userALogo", str(a, "userLogo"));
            pk.addProperty("userANickname", str(a, "userNickName"));
            pk.addProperty("userAValue", va);
            pk.addProperty("userBLogo", str(b, "userLogo"));
            pk.addProperty("userBNickname", str(b, "userNickName"));
            pk.addProperty("userBValue", vb);
            pk.addProperty("result", va > vb ? 1 : va < vb ? 0 : 2);
            return ok(add("pk", "id", pk).deepCopy());
        });
        on("pk!getBattleList", p -> list(rev(where("pk", "userA", p.s("userId"))), p));
        on("medal!getMedalList", p -> ok(arr(map(all("medal"), m -> {
            JsonObject v = m.deepCopy();
            v.addProperty("medalStatus", medalStatus(p.s("userId"), m));
            return v;
        }))));
        on("medal!receiveMedal", p -> {
            JsonObject m = first("medal", "id", p.s("medalId"));
            if (m == null || user(p.s("userId")) == null) return fail("no such user or medal");
            String status = medalStatus(p.s("userId"), m);
            if (!status.equals("1")) return fail(status.equals("2") ? "the medal was already received" : "the medal is not reached yet");
            add("medalGot", null, rec(p, "userId", "medalId"));
            return ok("medal received");
        });
        on("incomeRecord!getIncomeRecord", p -> list(map(rev(where("growth", "userId", p.s("userId"))), g -> {
            JsonObject v = g.deepCopy();
            v.add("createDate", myDate(created(g)));
            return v;
        }), p));
        on("center!getTutorialVideoList", p -> list(filter(all("video"), v -> (!p.has("label") || str(v, "label").equals(p.s("label")))
                && (!p.has("type") || str(v, "type").equals(p.s("type")))), p));
        on("center!getTutorialVideoLabelType", p -> {
            List<String> labels = new ArrayList<>(videoLabels);
            for (JsonObject v : all("video")) if (!str(v, "label").isEmpty() && !labels.contains(str(v, "label"))) labels.add(str(v, "label"));
            JsonArray a = new JsonArray();
            labels.forEach(a::add);
            return ok(a);
        });
        on("center!addTimesWatched", p -> {
            JsonObject v = first("video", "tutorialVideoId", p.s("id"));
            if (v == null) return fail("no such video");
            v.addProperty("timesWatched", (int) num(v, "timesWatched") + 1);
            return ok(str(v, "timesWatched"));
        });
    }

    private String medalStatus(String uid, JsonObject m) {
        if (first("medalGot", "userId", uid, "medalId", str(m, "id")) != null) return "2";
        return metric(uid, str(m, "metric")) >= num(m, "goal") ? "1" : "3";
    }

    // ---- articles (84-91) and messages (111-119) ----

    private JsonObject articleView(JsonObject a) {
        JsonObject v = a.deepCopy();
        String id = str(a, "themeId");
        v.addProperty("praiseAmount", where("articleLike", "themeId", id).size());
        v.addProperty("commentCt", String.valueOf(where("articleComment", "themeId", id).size()));
        v.addProperty("clickAmount", (int) num(a, "clickAmount"));
        if (a.has("createTime") && a.get("createTime").isJsonPrimitive()) v.add("createTime", myDate(time(str(a, "createTime"))));
        return v;
    }

    private JsonObject commentView(JsonObject c) {
        JsonObject v = named(c.deepCopy(), str(c, "userId"));
        v.add("commentsTime", myDate(created(c)));
        return v;
    }

    /** Comments made to a user (on the user's dynamics or answering the user's comments) that are unread. */
    private List<JsonObject> unreadComments(String uid) {
        return filter(all("review"), r -> str(r, "toUserId").equals(uid) && !str(r, "reviewUserId").equals(uid) && !str(r, "read").equals("1"));
    }

    private void articlesAndMessages() {
        on("app!getAllCommunity", p -> list(map(filter(all("article"), a -> !p.has("type") || str(a, "themeType").equals(p.s("type"))),
                this::articleView), p));
        on("app!addThemeComment", p -> {
            if (first("article", "themeId", p.s("themeId")) == null || user(p.s("userId")) == null) return fail("no such user or article");
            if (!p.has("content")) return fail("the comment is empty");
            return ok(commentView(add("articleComment", "themeCommentId", rec(p, "themeId", "userId", "content"))));
        });
        on("app!getThemeComments", p -> ok(arr(map(rev(where("articleComment", "themeId", p.s("themeId"))), this::commentView))));
        on("app!clickLike", p -> {
            String kind = p.has("themeId") ? "articleLike" : "upvote", key = p.has("themeId") ? "themeId" : "dynamicId";
            String id = p.has("themeId") ? p.s("themeId") : p.s("messageId");
            if (user(p.s("userId")) == null || first(p.has("themeId") ? "article" : "dynamic", key, id) == null) return fail("no such user or item");
            if (first(kind, "userId", p.s("userId"), key, id) != null) return fail("already liked");
            JsonObject like = rec(p, "userId");
            like.addProperty(key, id);
            add(kind, null, like);
            return ok("liked");
        });
        on("app!ThemeContext", p -> {
            JsonObject a = first("article", "themeId", p.s("themeId"));
            if (a == null) return fail("no such article");
            a.addProperty("clickAmount", (int) num(a, "clickAmount") + 1);
            return ok(str(a, "clickAmount"));
        });
        on("dynamic!dynamicForwardNewsList", p -> ok(arr(map(rev(unreadComments(p.s("userId"))), r -> {
            JsonObject v = new JsonObject(), from = user(str(r, "reviewUserId"));
            v.addProperty("reviewId", str(r, "reviewId"));
            v.addProperty("dynamicId", str(r, "dynamicId"));
            v.addProperty("commentContent", str(r, "reviewContent"));
            v.addProperty("dynamicContent", str(first("dynamic", "dynamicId", str(r, "dynamicId")), "dynamicContent"));
            v.add("createDate", myDate(created(r)));
            v.addProperty("userId", str(from, "userId"));
            v.addProperty("userNickName", str(from, "userNickName"));
            v.addProperty("headPath", str(from, "userLogo"));
            return v;
        }))));
        Function<String, JsonObject> readComment = id -> {
            JsonObject r = first("review", "reviewId", id);
            if (r == null) return fail("no such message");
            r.addProperty("read", "1");
            return ok("marked as read");
        };
        on("dynamic!modifydynamicForwardNews", p -> readComment.apply(p.s("reviewId")));
        on("center!modifyMsgStatu", p -> readComment.apply(p.s("commentId")));
        // no screen of the app answers feedback, so there are replies only when a record holds one
        on("center!getUnreadReplyMsgs", p -> ok(arr(map(filter(where("feedbackReply", "userId", p.s("userId")), r -> !str(r, "read").equals("1")), r -> {
            JsonObject v = r.deepCopy();
            v.add("replyTime", myDate(created(r)));
            return v;
        }))));
        on("center!modifyReplyMsgStatu", p -> {
            JsonObject r = first("feedbackReply", "userId", p.s("userId"), "replyId", p.s("replyId"));
            if (r == null) return fail("no such message");
            r.addProperty("read", "1");
            return ok("marked as read");
        });
        on("cmsAction!getCMSPushMsgList", p -> list(rev(map(all("push"), m -> {
            JsonObject v = m.deepCopy();
            v.addProperty("review", first("pushRead", "id", str(m, "id")) == null ? 0 : 1);
            v.add("pushDate", myDate(time(str(m, "pushDate"))));
            return v;
        })), p));
        on("cmsAction!pushMsgReview", p -> {
            if (first("push", "id", p.s("id")) == null) return fail("no such message");
            if (first("pushRead", "id", p.s("id")) == null) add("pushRead", null, rec(p, "id"));
            return ok("marked as read");
        });
        on("center!getAllUnreadMsg", p -> {
            String uid = p.s("userId");
            JsonObject count = new JsonObject();
            int pushes = all("push").size() - all("pushRead").size();
            int replies = filter(where("feedbackReply", "userId", uid), r -> !str(r, "read").equals("1")).size();
            count.addProperty("sumCount", unreadComments(uid).size() + replies + pushes);
            return ok(count);
        });
    }

    // ---- dynamics (400-412) ----

    private JsonObject dynamicView(JsonObject d, P p) {
        JsonObject v = named(d.deepCopy(), str(d, "dynamicUserId"));
        String id = str(d, "dynamicId"), viewer = p.s("userId"), lal = str(d, "dynamicLal");
        v.addProperty("dynamicUpvoteNum", where("upvote", "dynamicId", id).size());
        v.addProperty("dynamicReviewNum", where("review", "dynamicId", id).size());
        v.addProperty("whetherUpvote", first("upvote", "dynamicId", id, "userId", viewer) == null ? 0 : 1);
        v.addProperty("whetherDelete", viewer.equals(str(d, "dynamicUserId")) ? 1 : 0);
        v.addProperty("distance", lal.contains(",") ? distance(p, lal.split(",", 2)[0], lal.split(",", 2)[1]) : "");
        v.add("createDate", myDate(created(d)));
        return v;
    }

    private JsonObject likeView(JsonObject like) {
        JsonObject v = named(new JsonObject(), str(like, "userId"));
        v.addProperty("dynamicId", str(like, "dynamicId"));
        v.addProperty("upvoteUserId", str(like, "userId"));
        v.add("createDate", myDate(created(like)));
        return v;
    }

    private JsonObject reviewView(JsonObject r, P p) {
        JsonObject v = r.deepCopy(), u = user(str(r, "reviewUserId")), prev = first("review", "reviewId", str(r, "reviewPreviousId"));
        v.addProperty("reviewUserNickName", str(u, "userNickName"));
        v.addProperty("reviewUserLogo", str(u, "userLogo"));
        v.addProperty("reviewNum", where("review", "reviewIdLevelOne", str(r, "reviewId")).size());
        v.addProperty("reviewPreviousNickName", str(user(str(prev, "reviewUserId")), "userNickName"));
        v.addProperty("reviewPreviousContent", str(prev, "reviewContent"));
        v.addProperty("distance", distance(p, str(r, "longitude"), str(r, "latitude")));
        v.add("createDate", myDate(created(r)));
        return v;
    }

    private void dynamics() {
        on("dynamic!dynamicUploadImg", p -> uploaded(p, "@" + p.s("length") + "@" + p.s("width")));
        on("dynamic!releaseDynamicInfo", p -> {
            if (user(p.s("userId")) == null) return fail("the user does not exist");
            if (!p.has("content") && !p.has("dynamicImg")) return fail("the dynamic is empty");
            JsonObject d = rec(p, "dynamicLal", "dynamicVideo", "dynamicImg", "appVersion", "appVersionNumber");
            d.addProperty("dynamicUserId", p.s("userId"));
            d.addProperty("dynamicContent", p.s("content"));
            JsonObject club = first("club", "clubId", p.s("clubId")), group = first("group", "groupId", p.s("groupId"));
            d.addProperty("dynamicClub", club == null ? "" : str(club, "clubId") + "@" + str(club, "clubName"));
            d.addProperty("dynamicGroup", group == null ? "" : str(group, "groupId") + "@" + str(group, "groupName"));
            add("dynamic", "dynamicId", d);
            return ok("published");
        });
        on("dynamic!dynamicInfoList", p -> list(map(rev(filter(all("dynamic"),
                d -> (!p.has("clubId") || str(d, "dynamicClub").startsWith(p.s("clubId") + "@"))
                        && (!p.has("groupId") || str(d, "dynamicGroup").startsWith(p.s("groupId") + "@")))), d -> dynamicView(d, p)), p));
        on("dynamic!myDynamicInfo", p -> list(map(rev(where("dynamic", "dynamicUserId", p.s("userId"))), d -> dynamicView(d, p)), p));
        on("dynamic!dynamicInfoForId", p -> {
            JsonObject d = first("dynamic", "dynamicId", p.s("dynamicId"));
            return d == null ? fail("the dynamic does not exist") : ok(dynamicView(d, p));
        });
        on("dynamic!dynamicUpvote", p -> {
            if (user(p.s("userId")) == null || first("dynamic", "dynamicId", p.s("dynamicId")) == null) return fail("no such user or dynamic");
            if (first("upvote", "dynamicId", p.s("dynamicId"), "userId", p.s("userId")) != null) return fail("already liked");
            return ok(likeView(add("upvote", null, rec(p, "userId", "dynamicId"))));
        });
        on("dynamic!dynamicUpvoteCancel", p -> {
            JsonObject like = first("upvote", "dynamicId", p.s("dynamicId"), "userId", p.s("userId"));
            if (like == null) return fail("not liked");
            all("upvote").remove(like);
            return ok("like cancelled");
        });
        on("dynamic!dynamicUpvoteList", p -> list(map(rev(where("upvote", "dynamicId", p.s("dynamicId"))), this::likeView), p));
        on("dynamic!dynamicReview", p -> {
            JsonObject d = first("dynamic", "dynamicId", p.s("dynamicId"));
            if (d == null || user(p.s("userId")) == null) return fail("no such user or dynamic");
            if (!p.has("content")) return fail("the comment is empty");
            String mode = p.has("mode") ? p.s("mode") : "1";
            JsonObject r = rec(p, "dynamicId", "longitude", "latitude");
            r.addProperty("reviewUserId", p.s("userId"));
            r.addProperty("reviewContent", p.s("content"));
            r.addProperty("reviewLevel", mode);
            String to = str(d, "dynamicUserId");
            if (!mode.equals("1")) {
                JsonObject one = first("review", "reviewId", p.s("reviewIdLevelOne"));
                JsonObject prev = mode.equals("3") ? first("review", "reviewId", p.s("reviewIdLevelTwoOrThree")) : one;
                if (one == null || prev == null) return fail("the comment answered does not exist");
                r.addProperty("reviewIdLevelOne", str(one, "reviewId"));
                r.addProperty("reviewPreviousId", str(prev, "reviewId"));
                to = str(prev, "reviewUserId");
            }
            r.addProperty("toUserId", to);
            return ok(reviewView(add("review", "reviewId", r), p));
        });
        on("dynamic!dynamicReviewList", p -> list(map(rev(filter(where("review", "dynamicId", p.s("dynamicId")), r -> str(r, "reviewLevel").equals("1"))),
                r -> reviewView(r, p)), p));
        on("dynamic!dynamicReviewLowList", p -> list(map(p.has("reviewId") ? where("review", "reviewIdLevelOne", p.s("reviewId")) : List.of(), r -> reviewView(r, p)), p));
    }

    // ---- clubs (161-191) ----

    private int role(String kind, String groupKey, String groupId, String uid, String roleKey) {
        JsonObject m = first(kind, groupKey, groupId, "userId", uid);
        return m == null || user(uid) == null ? -1 : (int) num(m, roleKey);
    }

    private int clubRole(String clubId, String uid) {
        return role("clubMember", "clubId", clubId, uid, "clubRole");
    }

    private List<JsonObject> clubMembers(String clubId) {
        List<JsonObject> members = filter(where("clubMember", "clubId", clubId), m -> user(str(m, "userId")) != null);
        members.sort(Comparator.comparingDouble(m -> num(m, "clubRole")));
        return members;
    }

    private JsonObject clubView(JsonObject c, P p) {
        if (c == null) return null;
        JsonObject v = c.deepCopy();
        v.addProperty("clubNum", String.valueOf(clubMembers(str(c, "clubId")).size()));
        v.addProperty("distance", distance(p, str(c, "clubLongitude"), str(c, "clubLatitude")));
        v.addProperty("userId", p.s("userId"));
        return v;
    }

    private JsonObject memberView(JsonObject m) {
        JsonObject u = user(str(m, "userId")), v = person(u, "userName");
        v.addProperty("clubId", str(m, "clubId"));
        v.addProperty("clubRole", (int) num(m, "clubRole"));
        v.addProperty("summary", str(m, "summary"));
        v.addProperty("userAge", str(userView(u), "userAge"));
        v.add("joinDate", myDate(created(m)));
        return v;
    }

    private List<JsonObject> users(String kind, String key, String id) {
        return map(where(kind, key, id), j -> user(str(j, "userId")) == null ? null : userView(user(str(j, "userId"))));
    }

    /** A club's course (ClubCourseInfo) with its trainer, bookings and the caller's booking. */
    private JsonObject courseView(JsonObject c, String uid) {
        JsonObject v = c.deepCopy(), t = user(str(c, "trainerUserId"));
        String id = str(c, "courseId");
        v.addProperty("trainerName", str(t, "userNickName"));
        v.addProperty("trainerSex", str(t, "userSex"));
        v.addProperty("trainerLogo", str(t, "userLogo"));
        v.addProperty("trainerAge", t == null ? "" : str(userView(t), "userAge"));
        v.addProperty("hasJoinNum", String.valueOf(where("booking", "courseId", id).size()));
        v.addProperty("userStatus", first("booking", "courseId", id, "userId", uid) == null ? 0 : 1);
        v.add("courseStartDate", myDate(time(str(c, "courseStartDate"))));
        v.add("courseEndDate", myDate(time(str(c, "courseEndDate"))));
        v.add("createDate", myDate(created(c)));
        return v;
    }

    /** A club or group activity (ClubPartyInfo, GroupParty) with its author, joins and the caller's join. */
    private JsonObject partyView(JsonObject a, String joins, String uid) {
        JsonObject v = a.deepCopy(), au = user(str(a, "activityAuthor").isEmpty() ? str(a, "userId") : str(a, "activityAuthor"));
        String id = str(a, "activityId");
        v.addProperty("authorName", str(au, "userNickName"));
        v.addProperty("authorLogo", str(au, "userLogo"));
        v.addProperty("authorSex", str(au, "userSex"));
        v.addProperty("authorAge", au == null ? "" : str(userView(au), "userAge"));
        v.addProperty("hasJoinNum", String.valueOf(where(joins, "activityId", id).size()));
        // 1 taking part, 2 took part in one that has ended
        v.addProperty("userStatus", first(joins, "activityId", id, "userId", uid) == null ? 0
                : time(str(a, "activityEndDate")) < System.currentTimeMillis() ? 2 : 1);
        if (a.has("activityDuration")) v.addProperty("activityDuration", (int) Math.min(num(a, "activityDuration"), Integer.MAX_VALUE));
        v.add("activityStartDate", myDate(time(str(a, "activityStartDate"))));
        v.add("activityEndDate", myDate(time(str(a, "activityEndDate"))));
        v.add("createDate", myDate(created(a)));
        return v;
    }

    private static final String[] ACTIVITY = {"activityLogo", "activityName", "activityLabel", "activityStartDate", "activityEndDate",
            "activityDuration", "activityLongitude", "activityLatitude", "activityLocation", "activitySummary", "activityImage", "activityAuthor"};

    /** Add (1), delete (2) or modify (3) an activity of a club or group; managers may change others'. */
    private JsonObject operateActivity(P p, String kind, String joins, String groupKey, int role, boolean manager) {
        if (role < 0) return fail("only members can do this");
        JsonObject a = first(kind, "activityId", p.s("activityId"), groupKey, p.s(groupKey));
        boolean mine = a != null && (str(a, "userId").equals(p.s("userId")) || manager);
        switch (p.s("mode")) {
            case "1":
                if (!p.has("activityName")) return fail("the activity needs a name");
                a = rec(p, groupKey, "userId");
                update(a, p, ACTIVITY);
                a.addProperty("isReview", manager || kind.equals("gparty") ? "1" : "0");
                add(kind, "activityId", a);
                return ok("activity released");
            case "2":
                if (!mine) return fail("no such activity of this user");
                all(kind).remove(a);
                all(joins).removeIf(j -> str(j, "activityId").equals(p.s("activityId")));
                return ok("activity cancelled");
            case "3":
                if (!mine || p.has("isReview") && !manager) return fail("no such activity of this user");
                update(a, p, ACTIVITY);
                update(a, p, "isReview");
                return ok("activity updated");
            default:
                return fail("unknown mode: " + p.s("mode"));
        }
    }

    /** Join (1) or quit (0) an activity; the answers are the texts that the app compares. */
    private JsonObject joinActivity(P p, String kind, String joins, int role, String joined, String quit) {
        JsonObject a = first(kind, "activityId", p.s("activityId"));
        if (a == null) return fail("the activity does not exist");
        if (role < 0) return fail("join first to take part");
        JsonObject j = first(joins, "activityId", p.s("activityId"), "userId", p.s("userId"));
        if ("1".equals(p.s("mode"))) {
            if (j != null) return fail("already taking part");
            add(joins, null, rec(p, "activityId", "userId"));
            return ok(joined);
        }
        if (j == null) return fail("not taking part");
        all(joins).remove(j);
        return ok(quit);
    }

    private void clubs() {
        on("pubClub!getClubList", p -> {
            List<JsonObject> clubs = p.has("clubId") ? where("club", "clubId", p.s("clubId"))
                    : p.has("clubName") ? filter(all("club"), c -> str(c, "clubName").contains(p.s("clubName")))
                    : p.has("userId") ? filter(all("club"), c -> clubRole(str(c, "clubId"), p.s("userId")) >= 0) : all("club");
            return list(map(clubs, c -> clubView(c, p)), p);
        });
        on("pubClub!getClubRecomList", p -> {
            List<JsonObject> clubs = map(all("club"), c -> clubView(c, p));
            clubs.sort(Comparator.comparingDouble((JsonObject c) -> str(c, "distance").isEmpty() ? Double.MAX_VALUE : num(c, "distance"))
                    .thenComparing(c -> -num(c, "clubNum")));
            return list(clubs, p);
        });
        on("perClub!operateClubUser", p -> {
            String club = p.s("clubId"), target = p.s("targetUserId");
            if (first("club", "clubId", club) == null) return fail("the club does not exist");
            boolean admin = clubRole(club, p.s("userId")) == 0;
            JsonObject m = first("clubMember", "clubId", club, "userId", target);
            switch (p.s("mode")) {
                case "1":
                    if (!admin || m != null || user(target) == null) return fail("only the administrator can add a user who is not a member");
                    member("clubMember", "clubId", club, target, "clubRole", p.has("targetUserRole") ? p.s("targetUserRole") : "11");
                    return ok("member added");
                case "2":
                    if (m == null || !admin && !target.equals(p.s("userId"))) return fail("not a member, or no permission");
                    if (num(m, "clubRole") == 0) return fail("the administrator cannot leave the club");
                    all("clubMember").remove(m);
                    return ok("left the club");
                case "3":
                    if (!admin || m == null || !p.has("targetUserRole")) return fail("only the administrator can change a member's role");
                    m.addProperty("clubRole", p.s("targetUserRole"));
                    update(m, p, "summary");
                    return ok("role changed");
                default:
                    return fail("unknown mode: " + p.s("mode"));
            }
        });
        on("pubClub!getUserRoleList", p -> list(map(filter(clubMembers(p.s("clubId")),
                m -> (!p.has("userRole") || str(m, "clubRole").equals(p.s("userRole")))
                        && str(user(str(m, "userId")), "userNickName").contains(p.s("userName"))), this::memberView), p));
        // The club's administrator first, then the asking member, as the members page reads them.
        on("pubClub!getOneClubUserById", p -> ok(arr(map(filter(clubMembers(p.s("clubId")),
                m -> num(m, "clubRole") == 0 || str(m, "userId").equals(p.s("userId"))), this::memberView))));
        on("pubClub!checkClubHasJoin", p -> {
            int role = clubRole(p.s("clubId"), p.s("userId"));
            JsonObject j = new JsonObject();
            j.addProperty("Role", role);
            j.addProperty("isJoin", role >= 0);
            return ok(j);
        });
        on("pubClub!applyForClub", p -> {
            String club = p.s("clubId"), uid = p.s("userId"), role = p.has("userRole") ? p.s("userRole") : "11";
            if (first("club", "clubId", club) == null || user(uid) == null) return fail("no such user or club");
            int now = clubRole(club, uid);
            if (role.equals("11")) {
                if (now >= 0) return fail("already a member of this club");
                member("clubMember", "clubId", club, uid, "clubRole", "11");
                return ok("加入俱乐部成功");
            }
            if (String.valueOf(now).equals(role)) return fail("already in this role");
            if (first("clubReview", "clubId", club, "userId", uid, "msgReview", "0") != null) return fail("an application is already waiting");
            JsonObject a = rec(p, "clubId", "userId", "msgPhone", "msgName", "msgNumber");
            a.addProperty("msgRole", role);
            a.addProperty("msgRead", "0");
            a.addProperty("msgReview", "0");
            add("clubReview", null, a);
            return ok("application submitted");
        });
        Function<JsonObject, JsonObject> application = a -> {
            JsonObject u = user(str(a, "userId")), v = a.deepCopy();
            v.addProperty("userName", str(u, "userNickName"));
            v.addProperty("userSex", str(u, "userSex"));
            v.addProperty("userLogo", str(u, "userLogo"));
            v.addProperty("userAge", str(userView(u), "userAge"));
            v.add("msgAskDate", myDate(created(a)));
            return v;
        };
        on("pubClub!getClubReviewList", p -> list(map(rev(where("clubReview", "clubId", p.s("clubId"), "msgReview", "0")), application), p));
        on("perClub!updateClubReview", p -> {
            String club = p.s("clubId"), target = p.s("targetUserId"), review = p.s("isReview");
            if (clubRole(club, p.s("userId")) != 0) return fail("only the administrator can review applications");
            JsonObject a = first("clubReview", "clubId", club, "userId", target, "msgReview", "0");
            if (a == null || !review.matches("[12]")) return fail("no application waiting, or no decision");
            a.addProperty("msgReview", review);
            a.addProperty("msgRead", "1");
            if (review.equals("1")) {
                JsonObject m = first("clubMember", "clubId", club, "userId", target);
                if (m == null) member("clubMember", "clubId", club, target, "clubRole", str(a, "msgRole"));
                else m.addProperty("clubRole", str(a, "msgRole"));
            }
            return ok(arr(map(rev(where("clubReview", "clubId", club, "msgReview", "0")), application)));
        });
        on("clubRanking!clubRanking", p -> {
            String key = "2".equals(p.s("mode")) ? "userRidingCount" : "userStepCount", uid = p.s("userId");
            List<JsonObject> rows = ranked(map(clubMembers(p.s("clubId")), m -> {
                JsonObject r = person(user(str(m, "userId")), "userNickName");
                r.addProperty("userStepCount", steps(str(m, "userId"), "", "all"));
                r.addProperty("userRidingCount", round(sport(str(m, "userId"), "", "all")[0]));
                return r;
            }), key, "ranking", true);
            JsonObject reply = list(rows, p), mine = own(rows, uid);
            reply.add("userMsg", mine == null ? new JsonArray() : arr(List.of(mine)));
            reply.addProperty("stepCount", steps(uid, "", "all"));
            reply.addProperty("ridingKm", round(sport(uid, "", "all")[0]));
            return reply;
        });
        on("perClub!uploadImg", p -> uploaded(p, ""));

        on("perClub!operateClubCourse", p -> {
            String club = p.s("clubId");
            int role = clubRole(club, p.s("userId"));
            if (role != 0 && role != 1) return fail("only the administrator or a coach can manage courses");
            String[] fields = {"trainerUserId", "courseName", "courseLogo", "courseShowImage", "courseSummary", "courseNummber",
                    "courseStartDate", "courseEndDate", "courseDuration"};
            JsonObject c = first("course", "courseId", p.s("courseId"), "clubId", club);
            switch (p.s("mode")) {
                case "1":
                    if (!p.has("courseName") || clubRole(club, p.s("trainerUserId")) < 0) return fail("the course needs a name and a coach of the club");
                    c = rec(p, "clubId", "userId", "courseLogo", "courseShowImage", "courseSummary");
                    update(c, p, fields);
                    add("course", "courseId", c);
                    return ok("course released");
                case "2":
                    if (c == null) return fail("the course does not exist");
                    all("course").remove(c);
                    all("booking").removeIf(b -> str(b, "courseId").equals(p.s("courseId")));
                    return ok("course deleted");
                case "3":
                    if (c == null) return fail("the course does not exist");
                    update(c, p, fields);
                    return ok("course updated");
                default:
                    return fail("unknown mode: " + p.s("mode"));
            }
        });
        on("pubClub!getClubCourseList", p -> list(map(rev(where("course", "clubId", p.s("clubId"))), c -> courseView(c, p.s("userId"))), p));
        on("pubClub!joinClubCourse", p -> {
            JsonObject c = first("course", "courseId", p.s("courseId"));
            if (c == null) return fail("the course does not exist");
            if (clubRole(str(c, "clubId"), p.s("userId")) < 0) return fail("join the club first");
            JsonObject b = first("booking", "courseId", p.s("courseId"), "userId", p.s("userId"));
            if ("1".equals(p.s("mode"))) {
                if (b != null) return fail("already booked");
                if (num(c, "courseNummber") > 0 && where("booking", "courseId", p.s("courseId")).size() >= num(c, "courseNummber")) return fail("the course is full");
                add("booking", null, rec(p, "courseId", "userId"));
                return ok("预约成功");
            }
            if (b == null) return fail("not booked");
            all("booking").remove(b);
            return ok("预约取消成功");
        });
        on("pubClub!getCourseUserList", p -> list(users("booking", "courseId", p.s("courseId")), p));

        on("perClub!operateClubActivity", p -> {
            int role = clubRole(p.s("clubId"), p.s("userId"));
            return operateActivity(p, "activity", "activityUser", "clubId", role, role == 0);
        });
        on("pubClub!joinClubActivity", p -> joinActivity(p, "activity", "activityUser", clubRole(p.s("clubId"), p.s("userId")), "参加活动成功", "退出活动成功"));
        on("pubClub!getClubActivityList", p -> list(map(rev(where("activity", "clubId", p.s("clubId"), "isReview", "1")),
                a -> partyView(a, "activityUser", p.s("userId"))), p));
        on("pubClub!getMyClubActivityList", p -> {
            String mode = p.s("mode");
            long now = System.currentTimeMillis();
            Predicate<JsonObject> show = p.has("review") ? a -> str(a, "isReview").equals(p.s("review"))
                    : "3".equals(mode) ? a -> time(str(a, "activityEndDate")) < now
                    : "2".equals(mode) ? a -> str(a, "isReview").equals("1") : a -> str(a, "isReview").equals("0");
            return list(map(rev(filter(where("activity", "clubId", p.s("clubId")), show)), a -> partyView(a, "activityUser", p.s("userId"))), p);
        });
        on("pubClub!getAllMyClubActivityList", p -> list(map(rev(filter(where("activity", "clubId", p.s("clubId")),
                a -> str(a, "userId").equals(p.s("userId")) || first("activityUser", "activityId", str(a, "activityId"), "userId", p.s("userId")) != null)),
                a -> partyView(a, "activityUser", p.s("userId"))), p));
        on("pubClub!getActivityUserList", p -> list(users("activityUser", "activityId", p.s("activityId")), p));
    }

    // ---- groups (350-373) ----

    private int groupRole(String groupId, String uid) {
        return role("groupMember", "groupId", groupId, uid, "groupRole");
    }

    private static final List<String> ROLE_ORDER = List.of("0", "1", "11", "10");
    private static final String[] GROUP = {"groupName", "groupLogo", "groupType", "groupStatus", "groupLongitude", "groupLatitude",
            "groupLocation", "groupSummary", "groupKey", "groupMeas", "groupImages"};

    private List<JsonObject> groupMembers(String groupId) {
        List<JsonObject> members = filter(where("groupMember", "groupId", groupId), m -> user(str(m, "userId")) != null);
        members.sort(Comparator.comparingInt(m -> ROLE_ORDER.indexOf(str(m, "groupRole"))));
        return members;
    }

    private JsonObject groupView(JsonObject g, P p, String uid) {
        JsonObject v = g.deepCopy();
        String id = str(g, "groupId");
        int role = groupRole(id, uid);
        v.addProperty("hasJoinNum", String.valueOf(groupMembers(id).size()));
        v.addProperty("userRole", role < 0 ? "" : String.valueOf(role));
        v.addProperty("reviewNum", String.valueOf(where("groupApply", "groupId", id, "review", "0").size()));
        v.addProperty("distance", distance(p, str(g, "groupLongitude"), str(g, "groupLatitude")));
        v.addProperty("groupProve", first("licence", "groupId", id, "approved", "1") == null ? 0 : 1);
        return v;
    }

    private List<JsonObject> groups(P p, Predicate<JsonObject> keep) {
        List<JsonObject> gs = filter(all("group"), g -> !str(g, "groupStatus").equals("0") && keep.test(g)
                && str(g, "groupName").contains(p.s("groupName")) && (!p.has("groupType") || str(g, "groupType").equals(p.s("groupType"))));
        return map(rev(gs), g -> groupView(g, p, p.s("userId")));
    }

    private JsonObject placardView(JsonObject pl) {
        JsonObject v = pl.deepCopy();
        v.addProperty("commentNums", where("placardComment", "placardId", str(pl, "id")).size());
        v.add("createDate", myDate(created(pl)));
        return v;
    }

    private void groups() {
        on("group!createGroup", p -> {
            String uid = p.s("groupCreater");
            if (user(uid) == null) return fail("the user does not exist");
            if (!p.has("groupName") || first("group", "groupName", p.s("groupName")) != null) return fail("the group name is empty or taken");
            JsonObject g = rec(p, GROUP);
            g.addProperty("groupCreater", uid);
            if (!p.has("groupStatus")) g.addProperty("groupStatus", "1");
            add("group", "groupId", g);
            g.addProperty("groupCode", "G" + (100000 + (int) num(g, "groupId")));
            member("groupMember", "groupId", str(g, "groupId"), uid, "groupRole", "0");
            return ok(groupView(g, p, uid));
        });
        on("group!joinGroup", p -> {
            String gid = p.s("groupId"), uid = p.s("userId");
            JsonObject g = first("group", "groupId", gid);
            if (g == null || str(g, "groupStatus").equals("0") || user(uid) == null) return fail("no such user or group");
            if (groupRole(gid, uid) >= 0) return fail("already a member of this group");
            if (num(g, "groupMeas") > 0 && groupMembers(gid).size() >= num(g, "groupMeas")) return fail("the group is full");
            switch (str(g, "groupStatus")) {
                case "2":
                    if (first("groupApply", "groupId", gid, "userId", uid, "review", "0") != null) return fail("an application is already waiting");
                    JsonObject a = rec(p, "groupId", "userId");
                    a.addProperty("review", "0");
                    add("groupApply", "id", a);
                    return ok("application submitted");
                case "3":
                    if (!str(g, "groupKey").equals(p.s("key"))) return fail("wrong group key");
                default:
                    member("groupMember", "groupId", gid, uid, "groupRole", "10");
                    return ok("joined the group");
            }
        });
        on("group!operaGroupUser", p -> {
            String gid = p.s("groupId"), role = p.s("role");
            int op = groupRole(gid, p.s("operaterId"));
            JsonObject m = first("groupMember", "groupId", gid, "userId", p.s("userId"));
            if (op < 0 || op > 1 || m == null || m == first("groupMember", "groupId", gid, "userId", p.s("operaterId")))
                return fail("no permission, or not a member");
            int target = (int) num(m, "groupRole");
            if ("1".equals(p.s("mode"))) {
                if (target <= op) return fail("no permission");
                all("groupMember").remove(m);
                return ok("member removed");
            }
            if (!"0".equals(p.s("mode")) || role.isEmpty() || target == 0 || role.equals("0") && op != 0) return fail("no permission, or no role");
            if (role.equals("0")) first("groupMember", "groupId", gid, "userId", p.s("operaterId")).addProperty("groupRole", "10");
            m.addProperty("groupRole", role);
            return ok("role changed");
        });
        on("group!getGroupList", p -> {
            List<JsonObject> gs = groups(p, g -> !p.has("groupId") || str(g, "groupId").equals(p.s("groupId")));
            if ("2".equals(p.s("mode"))) gs.sort(Comparator.comparingDouble(g -> str(g, "distance").isEmpty() ? Double.MAX_VALUE : num(g, "distance")));
            if ("3".equals(p.s("mode"))) gs.sort(Comparator.comparingDouble(g -> -num(g, "hasJoinNum")));
            return list(gs, p);
        });
        on("group!getMyGroups", p -> list(groups(p, g -> groupRole(str(g, "groupId"), p.s("userId")) >= 0), p));
        on("group!getUserRoleList", p -> list(map(filter(groupMembers(p.s("groupId")),
                m -> (!p.has("groupRole") || str(m, "groupRole").equals(p.s("groupRole")))
                        && str(user(str(m, "userId")), "userNickName").contains(p.s("userName"))), m -> {
            JsonObject u = user(str(m, "userId")), v = person(u, "userNickname");
            v.addProperty("groupId", str(m, "groupId"));
            v.addProperty("groupRole", (int) num(m, "groupRole"));
            v.addProperty("userAge", str(userView(u), "userAge"));
            return v;
        }), p));
        on("group!getUserReviewList", p -> list(map(where("groupApply", "groupId", p.s("groupId"), "review", "0"), a -> {
            JsonObject v = named(a.deepCopy(), str(a, "userId"));
            v.add("createDate", myDate(created(a)));
            return v;
        }), p));
        on("group!operaGroupReview", p -> {
            String gid = p.s("groupId");
            int op = groupRole(gid, p.s("operaterId"));
            JsonObject a = first("groupApply", "groupId", gid, "id", p.s("reviewId"), "review", "0");
            if (op < 0 || op > 1 || a == null || !p.s("review").matches("[12]")) return fail("no permission, or no application waiting");
            a.addProperty("review", p.s("review"));
            if (p.s("review").equals("1") && groupRole(gid, str(a, "userId")) < 0) member("groupMember", "groupId", gid, str(a, "userId"), "groupRole", "10");
            // the texts that the review list compares: success1 passed, success2 refused
            return ok("success" + p.s("review"));
        });
        on("group!operaGroup", p -> {
            JsonObject g = first("group", "groupId", p.s("groupId"));
            int op = groupRole(p.s("groupId"), p.s("operaterId"));
            if (g == null || op < 0 || op > 1) return fail("no such group, or no permission");
            update(g, p, GROUP);
            if ("clear".equals(p.s("groupImages"))) g.addProperty("groupImages", "");
            return ok(groupView(g, p, p.s("operaterId")));
        });
        on("group!uploadImgGroup", p -> uploaded(p, ""));
        on("group!submitLicense", p -> {
            int role = groupRole(p.s("groupId"), p.s("userId"));
            if (role != 0) return fail("only the group leader can apply");
            if (!p.has("licenseImage") || !p.has("companyName")) return fail("the licence image and the company name are required");
            JsonObject l = rec(p, "groupId", "userId", "licenseImage", "companyName", "contactsName", "contactsPhone", "contactsQQ");
            l.addProperty("approved", "0");
            upsert("licence", l, "groupId");
            return ok("application submitted");
        });
        on("group!addOrDelPlacard", p -> {
            int role = groupRole(p.s("groupId"), p.s("userId"));
            if (role < 0 || role > 1) return fail("only the group's managers can do this");
            if ("1".equals(p.s("mode"))) {
                JsonObject pl = first("placard", "id", p.s("id"), "groupId", p.s("groupId"));
                if (pl == null) return fail("the placard does not exist");
                all("placard").remove(pl);
                return ok("placard deleted");
            }
            if (!p.has("placardContent")) return fail("the placard is empty");
            add("placard", "id", rec(p, "groupId", "userId", "placardContent"));
            return ok("placard released");
        });
        on("group!placardList", p -> list(map(rev(where("placard", "groupId", p.s("groupId"))), this::placardView), p));
        on("group!getPlacardComments", p -> ok(arr(map(where("placardComment", "placardId", p.s("id")), c -> {
            JsonObject v = named(c.deepCopy(), str(c, "userId"));
            v.add("createDate", myDate(created(c)));
            return v;
        }))));
        on("group!addOrDelComment", p -> {
            if ("1".equals(p.s("mode"))) {
                JsonObject c = first("placardComment", "id", p.s("id"), "userId", p.s("userId"));
                if (c == null) return fail("no such comment of this user");
                all("placardComment").remove(c);
                return ok("comment deleted");
            }
            if (first("placard", "id", p.s("placardId")) == null || user(p.s("userId")) == null || !p.has("comment")) return fail("no such placard or user, or an empty comment");
            add("placardComment", "id", rec(p, "placardId", "groupId", "userId", "comment"));
            return ok("comment released");
        });
        on("group!operateGroupActivity", p -> {
            JsonObject a = first("gparty", "activityId", p.s("activityId"));
            String gid = p.has("groupId") ? p.s("groupId") : str(a, "groupId");
            p.put("groupId", gid);
            int role = groupRole(gid, p.s("userId"));
            return operateActivity(p, "gparty", "gpartyUser", "groupId", role, role == 0 || role == 1);
        });
        on("group!joinGroupActivity", p -> joinActivity(p, "gparty", "gpartyUser", groupRole(p.s("groupId"), p.s("userId")), "joined the activity", "quit the activity"));
        on("group!getGroupActivityList", p -> list(map(rev(where("gparty", "groupId", p.s("groupId"))), a -> partyView(a, "gpartyUser", p.s("userId"))), p));
        on("group!getGroupActivityUserList", p -> list(users("gpartyUser", "activityId", p.s("activityId")), p));
        on("group!getUserGroupActivityList", p -> list(map(rev(filter(where("gparty", "groupId", p.s("groupId")),
                a -> str(a, "userId").equals(p.s("userId")) || first("gpartyUser", "activityId", str(a, "activityId"), "userId", p.s("userId")) != null)),
                a -> partyView(a, "gpartyUser", p.s("userId"))), p));
        on("group!getGroupMsg", p -> {
            JsonObject both = new JsonObject();
            List<JsonObject> placards = where("placard", "groupId", p.s("groupId")), parties = where("gparty", "groupId", p.s("groupId"));
            both.add("groupPlacard", placards.isEmpty() ? new JsonObject() : placardView(placards.get(placards.size() - 1)));
            both.add("groupActivity", parties.isEmpty() ? new JsonObject() : partyView(parties.get(parties.size() - 1), "gpartyUser", ""));
            return ok(both);
        });
        on("runSensor!groupTypeRank", p -> {
            String key = "1".equals(p.s("rankType")) ? "stepCount" : "totalKm", day = p.has("nowDate") ? p.s("nowDate") : today();
            List<JsonObject> rows = ranked(map(groupMembers(p.s("groupId")), m -> {
                JsonObject r = person(user(str(m, "userId")), "userNickName");
                r.addProperty("stepCount", steps(str(m, "userId"), day, p.s("type")));
                r.addProperty("totalKm", round(sport(str(m, "userId"), day, p.s("type"))[0]));
                return r;
            }), key, "rowNum", true);
            JsonObject reply = list(rows, p), mine = own(rows, p.s("userId"));
            if (mine != null) {
                reply.add("stepCount", mine.get("stepCount"));
                reply.add("ridingKm", mine.get("totalKm"));
            }
            return reply;
        });
    }

    // ---- health (211-222) ----

    /** A user's records whose date starts with the month or day sent; this month when none is sent. */
    private List<JsonObject> days(String kind, P p, String dateKey) {
        String prefix = p.has(dateKey) ? p.s(dateKey) : today().substring(0, 7);
        List<JsonObject> out = filter(where(kind, "userId", p.uid()), r -> str(r, dateKey).startsWith(prefix));
        out.sort(Comparator.comparing(r -> str(r, dateKey)));
        return out;
    }

    private static String dayBefore(String date) {
        LocalDate d = day(date);
        return d == null ? "" : d.minusDays(1).toString();
    }

    /** Stores the user's record of a day (replacing that day's); null when the user or a value is missing. */
    private JsonObject health(P p, String kind, String[] keys, String... unique) {
        if (user(p.uid()) == null) return null;
        for (String k : keys) if (!p.has(k) && !k.equals("time") && !k.equals("detailedData")) return null;
        JsonObject r = rec(p, keys);
        r.addProperty("userId", p.uid());
        return upsert(kind, r, unique);
    }

    private static JsonObject saved(JsonObject r) {
        return r == null ? fail("the user or a required value is missing") : ok("saved");
    }

    private JsonObject weightView(JsonObject w) {
        JsonObject v = w.deepCopy(), before = first("weight", "userId", str(w, "userId"), "recordDate", dayBefore(str(w, "recordDate")));
        v.addProperty("differFromYesterday", before == null ? "" : String.format(Locale.US, "%+.1f", num(w, "bodyWeight") - num(before, "bodyWeight")));
        return v;
    }

    private void health() {
        on("appPhaseII!addHeartRate", p -> saved(health(p, "heart", new String[]{"recordDate", "byteCode"}, "recordDate")));
        on("appPhaseII!getHeartDate", p -> ok(arr(rev(days("heart", p, "recordDate")))));
        on("appPhaseII!addUserSleepData", p -> saved(health(p, "sleep",
                new String[]{"recordDate", "depthSleep", "shallowSleep", "wideAwake", "detailedData"}, "recordDate")));
        on("appPhaseII!getUserSleep", p -> ok(arr(map(days("sleep", p, "recordDate"), s -> {
            JsonObject v = s.deepCopy();
            v.remove("detailedData");
            v.addProperty("veinRate", (int) num(first("pulse", "userId", str(s, "userId"), "recordDate", str(s, "recordDate")), "veinRate"));
            JsonArray detail = new JsonArray();
            try {
                for (JsonElement e : JsonParser.parseString(str(s, "detailedData")).getAsJsonObject().getAsJsonArray("segments")) {
                    JsonObject seg = e.getAsJsonObject(), d = new JsonObject();
                    d.add("type", seg.get("type"));
                    d.add("totalTime", seg.get("duration"));
                    d.add("startTime", seg.get("startTime"));
                    d.add("endTime", seg.get("endTime"));
                    detail.add(d);
                }
            } catch (RuntimeException ignored) {
                // detail that is not the app's sleep JSON leaves the list empty
            }
            v.add("detailedList", detail);
            return v;
        }))));
        on("appPhaseII!addMorningVeinsData", p -> saved(health(p, "pulse", new String[]{"recordDate", "veinRate"}, "recordDate")));
        on("appPhaseII!getMorningVeins", p -> ok(arr(days("pulse", p, "recordDate"))));
        on("appPhaseII!addWeightData", p -> {
            if (health(p, "weight", new String[]{"recordDate", "bodyWeight", "time"}, "recordDate") == null) return saved(null);
            p.put("recordDate", p.s("recordDate").substring(0, Math.min(7, p.s("recordDate").length())));
            return ok(arr(map(days("weight", p, "recordDate"), this::weightView)));
        });
        on("appPhaseII!getBodyWeight", p -> ok(arr(map(days("weight", p, "recordDate"), this::weightView))));
        on("appPhaseII!addUserStep", p -> saved(health(p, "step", new String[]{"userStepCount", "userCalories", "userKm", "stepDate"}, "stepDate")));
        on("appPhaseII!getUserStep", p -> ok(arr(map(days("step", p, "stepDate"), s -> {
            JsonObject v = s.deepCopy(), before = first("step", "userId", str(s, "userId"), "stepDate", dayBefore(str(s, "stepDate")));
            double was = num(before, "userStepCount");
            v.addProperty("differFromYesterday", was > 0 ? String.format(Locale.US, "%+.0f%%", (num(s, "userStepCount") - was) * 100 / was) : "");
            return v;
        }))));
        on("appPhaseII!addBloodDate", p -> {
            JsonObject r = health(p, "blood", new String[]{"sbp", "dbp", "recordDate", "time"}, "recordDate", "time");
            return r == null ? saved(null) : ok(r.deepCopy());
        });
        on("appPhaseII!getBloodData", p -> list(rev(where("blood", "userId", p.uid())), p));
    }
}
