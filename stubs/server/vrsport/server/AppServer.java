/*
 * Replacement of the app's server (www.vrsport.example and its image, page and file hosts), which
 * can't be had. It is not part of the app: the tests and the start command start it on 127.0.0.1 at
 * a free port and point the JVM's http.proxyHost/http.proxyPort at it, so the app's URLs stay as
 * written (https:// ones through https.proxyHost/https.proxyPort and TlsTunnel). Every action keeps
 * what the app sends in memory and answers from it (see Api).
 *
 * Catalogue: content that no screen of the app creates comes from a JSON file named at start
 * (null: all of it empty). Each list holds the app's bean fields as given; the server adds what it
 * computes (counts, statuses, the caller's own state). Keys, all optional:
 *   "appVersion":   AppVersionInfo object (id, type, versionLevel, versionNumber, recommendVersion*)
 *   "vrTypes":      [VRSceneType]  (typeId, typeName, typeLogo)
 *   "vrScenes":     [VRSceneInfo]  (vrId, vrType = a typeId, vrName, vrFileLocation, ...)
 *   "twoScenes":    [TwoSceneInfo] (scenesId, scenesName, type, traffic, fileSize, fileLocation, ...)
 *   "gameLevels":   [{"game": "racing"|"shooting", "gameLevelId", "fileLocation", ...}]; the first
 *                   level of a game is open to everyone, requests 69/70 open the others per user
 *   "articles":     [DynamicOld article fields] (themeId, themeType, passageTitle, picUrl, ...,
 *                   "createTime": "yyyy-MM-dd HH:mm:ss")
 *   "videos":       [TrainCourseInfo] (tutorialVideoId, label, type, tutorialVideoPath, ...)
 *   "videoLabels":  ["label", ...]
 *   "questions":    [AskInfo] (id, question, optionA..optionD, rightAsk "A".."D"); 10 at random
 *                   are asked, and the app shows a quiz only when it gets 10
 *   "medals":       [MedalInfo without medalStatus, plus "metric": "km"|"checkIn"|"sport"|"growth"|
 *                   "quiz"|"pk" and "goal": the metric value from which the medal can be received]
 *   "pushMessages": [NoReadPushMsgInfo] (id, gymName, gymLogo, msg, "pushDate": "yyyy-MM-dd HH:mm")
 *   "clubs":        [ClubInfo] (clubId, clubName, ..., clubCreaterUserId: the administrator's user
 *                   id; users get the ids 1, 2, ... in the order in which they register)
 *   "files":        {"/path/name.ext": "text" or "base64:..."}: the bytes a GET on any host gets when
 *                   its path ends with the key (scene and APK files, images, share pages); uploaded
 *                   images are served the same way under the path that the upload answered
 */
package vrsport.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public final class AppServer {
    private static final Pattern ACTION = Pattern.compile(".*/([^/]+)\\.action$");
    /** Number-typed bean fields that an empty param must not reach (Gson can't read "" as a number). */
    private static final Set<String> NUMBERS = Set.of("userHeight", "userWeight", "courseNummber",
            "courseDuration", "activityDuration", "groupMeas", "groupStatus", "sbp", "dbp", "userCalories",
            "userKm", "userStepCount", "depthSleep", "shallowSleep", "wideAwake", "veinRate", "clubMeas");

    private final HttpServer http;
    private final Api api;
    private final String port;
    private final TlsTunnel tunnel;

    private AppServer(HttpServer http, Api api) throws IOException {
        this.http = http;
        this.api = api;
        this.port = String.valueOf(http.getAddress().getPort());
        this.tunnel = new TlsTunnel(http.getAddress().getPort());
    }

    /** Starts the server on a free port of 127.0.0.1 and routes the JVM's HTTP requests to it. */
    public static AppServer start(String catalogueJsonPath) {
        try {
            JsonObject catalogue = null;
            if (catalogueJsonPath != null) {
                try (Reader in = Files.newBufferedReader(Paths.get(catalogueJsonPath), StandardCharsets.UTF_8)) {
                    catalogue = JsonParser.parseReader(in).getAsJsonObject();
                }
            }
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            AppServer server = new AppServer(http, new Api(catalogue));
            http.createContext("/", server::handle);
            http.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", server.port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.tunnel.port()));
            HttpsURLConnection.setDefaultSSLSocketFactory(TlsTunnel.context().getSocketFactory());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the app's server replacement", e);
        }
    }

    /** Stops the server and clears the proxy properties that point at it. */
    public void stop() {
        http.stop(0);
        tunnel.stop();
        if (port.equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            Matcher m = ACTION.matcher(uri.getPath());
            if (m.matches()) {
                Api.P params = new Api.P();
                parse(uri.getRawQuery(), params);
                parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
                JsonObject reply = api.call(m.group(1), params).deepCopy();
                clean(reply);
                send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (Map.Entry<String, byte[]> file : api.files.entrySet()) {
                if (uri.getPath().endsWith(file.getKey())) {
                    send(exchange, 200, type(file.getKey()), "HEAD".equals(exchange.getRequestMethod()) ? new byte[0] : file.getValue());
                    return;
                }
            }
            send(exchange, 404, "text/plain", ("not found: " + uri.getPath()).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Reads a query or form body; values are URL-decoded, or kept as sent where they aren't encoded. */
    private static void parse(String text, Api.P params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException ignored) {
            }
            params.put(pair.substring(0, eq), value);
        }
    }

    private static void clean(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement item : (JsonArray) e) clean(item);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            o.remove("created");
            o.entrySet().removeIf(f -> NUMBERS.contains(f.getKey()) && f.getValue().isJsonPrimitive()
                    && f.getValue().getAsString().trim().isEmpty());
            for (Map.Entry<String, JsonElement> f : o.entrySet()) clean(f.getValue());
        }
    }

    private static String type(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "html": return "text/html; charset=UTF-8";
            case "mp4": return "video/mp4";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
