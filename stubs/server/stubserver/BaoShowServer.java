// Stand-in replacement of the app's backend server: the /b*.action API, the upload folders served back by GET, a
// geocoding stand-in at /maps/api/geocode/json and the raw resumable upload of com.talletia.modp's HttpUpload.
// Run: java stubs/server/stubserver/BaoShowServer.java <port> <dataDir>   (JDK 17 alone, no build step)
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BaoShowServer implements HttpHandler {
    private static final String[] USER_KEYS = {"UserId", "Telephone", "LoginType", "Nickname", "UserName", "AccessToken",
            "UserPassword", "ExpireIn", "ExpireTime", "UserHeadData", "DeviceToken"};
    private static final List<String> FILE_DIRS = List.of("UploadImage", "UploadAudio", "UploadCommentAudio", "UploadUserHead", "UploadBabyHead");
    private static final long VERIFY_CODE_LIFETIME_MS = 10 * 60 * 1000;
    // A resumable upload whose body stops arriving for this long is taken as paused: it keeps its bytes and is answered.
    private static final long UPLOAD_IDLE_MS = 3000;

    private final File dataDir;
    private final File dbFile;
    private final Map<String, Object> db;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Semaphore> uploadLocks = new HashMap<>();

    private record FilePart(String field, String fileName, byte[] data) {
    }

    private BaoShowServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.dbFile = new File(dataDir, "db.json");
        Files.createDirectories(dataDir.toPath());
        db = dbFile.exists() ? castMap(new JsonReader(Files.readString(dbFile.toPath(), UTF_8)).value()) : new LinkedHashMap<>();
    }

    /** Starts the server on the port (0 = any free port; read it from getAddress()), keeping its state in dataDir. */
    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new BaoShowServer(dataDir));
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "BaoShowServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "server-data");
        HttpServer server = start(port, dataDir);
        System.out.println("BaoShowServer on port " + server.getAddress().getPort() + ", data in " + dataDir.getAbsolutePath());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        try {
            if (path.equals("/ResumableUpload")) {
                resumableUpload(exchange);
            } else if (path.equals("/maps/api/geocode/json")) {
                sendJson(exchange, geocode(exchange.getRequestURI().getRawQuery()));
            } else if (method.equals("GET")) {
                serveFile(exchange, path);
            } else if (method.equals("POST")) {
                Map<String, Object> params = new HashMap<>();
                List<FilePart> files = new ArrayList<>();
                readRequest(exchange, params, files);
                Map<String, Object> reply;
                synchronized (this) {
                    reply = api(path, params, files, String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
                }
                if (reply == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    System.out.println("POST " + path + " -> " + reply.get("ReturnCode"));
                    sendJson(exchange, reply);
                }
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(exchange, reply(500));
        } finally {
            exchange.close();
        }
    }

    private Map<String, Object> api(String path, Map<String, Object> p, List<FilePart> files, String userAgent) throws IOException {
        switch (path) {
            case "/bGetVerifyCode.action": return reply(200, "VerifyCode", issueVerifyCode(userAgent));
            case "/bRegister.action": return register(p, userAgent);
            case "/bLogin.action": return login(p);
            case "/bUpdateUserInfo.action": return updateUserInfo(p);
            case "/bCreateNewBaby.action": return createBaby(p);
            case "/bUpdateBabyInfo.action": return updateBaby(p);
            case "/bDeleteOneBaby.action": return deleteBaby(p);
            case "/bGetBabyList.action": return babyList(p);
            case "/bGetBabyInfo.action": return babyInfo(p);
            case "/bCreateNewArt.action": return createArt(p);
            case "/bGetArtList.action": return artList(p);
            case "/bGetAllArtList.action": return allArtList(p);
            case "/bGetNearbyArtList.action": return nearbyArtList(p);
            case "/bFavorArt.action": return favorArt(p);
            case "/bCreateNewArtComment.action": return createComment(p);
            case "/bGetCommentList.action": return commentList(p);
            case "/bFeedback.action": return feedback(p);
            case "/FileUpload": case "/AudioFileUpload": case "/CommentAudioFileUpload":
            case "/UserHeadUpload": case "/BabyHeadUpload": case "/CrashReportUpload":
                return upload(path, p, files);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- users

    private String issueVerifyCode(String userAgent) throws IOException {
        long now = System.currentTimeMillis();
        table("VerifyCodes").removeIf(c -> number(c, "IssueTime", 0) + VERIFY_CODE_LIFETIME_MS < now);
        String code = String.format("%04d", random.nextInt(10000));
        table("VerifyCodes").add(map("VerifyCode", code, "UserAgent", userAgent, "IssueTime", now, "Used", false));
        save();
        return code;
    }

    private Map<String, Object> register(Map<String, Object> p, String userAgent) throws IOException {
        String userId = text(p, "UserId");
        String password = text(p, "UserPassword");
        if (!validSegment(userId) || password.isEmpty()) {
            return reply(606);
        }
        long now = System.currentTimeMillis();
        Map<String, Object> code = null;
        for (Map<String, Object> c : table("VerifyCodes")) {
            if (c.get("VerifyCode").equals(text(p, "VerifyCode")) && c.get("UserAgent").equals(userAgent)
                    && !Boolean.TRUE.equals(c.get("Used")) && number(c, "IssueTime", 0) + VERIFY_CODE_LIFETIME_MS >= now) {
                code = c;
            }
        }
        if (code == null) {
            return reply(603, "VerifyCode", issueVerifyCode(userAgent));
        }
        if (find("Users", "UserId", userId) != null) {
            return reply(601);
        }
        code.put("Used", true);
        Map<String, Object> user = newUser(userId, 0);
        user.put("Telephone", userId);
        user.put("UserPassword", password);
        putDeviceToken(user, p);
        save();
        return userReply(user);
    }

    private Map<String, Object> login(Map<String, Object> p) throws IOException {
        String userId = text(p, "UserId");
        long loginType = number(p, "LoginType", -1);
        Map<String, Object> user = find("Users", "UserId", userId);
        if (loginType == 0) {
            if (user == null || number(user, "LoginType", -1) != 0 || !user.get("UserPassword").equals(text(p, "UserPassword"))) {
                return reply(602);
            }
        } else if (loginType == 1 || loginType == 2) {
            // Sina (1) and Tencent (2) accounts never register: the first login creates them from what the login sends.
            if (!validSegment(userId)) {
                return reply(606);
            }
            if (user == null) {
                user = newUser(userId, loginType);
                for (String key : new String[] {"Telephone", "Nickname", "UserName", "UserPassword", "UserHeadData"}) {
                    user.put(key, text(p, key));
                }
            } else if (number(user, "LoginType", -1) != loginType) {
                return reply(602);
            }
            // Later logins refresh only the token; the profile is the one kept here (edited through bUpdateUserInfo).
            if (!text(p, "AccessToken").isEmpty()) {
                user.put("AccessToken", text(p, "AccessToken"));
            }
            for (String key : new String[] {"ExpireIn", "ExpireTime"}) {
                if (number(p, key, -1) >= 0) {
                    user.put(key, number(p, key, 0));
                }
            }
        } else {
            return reply(606);
        }
        putDeviceToken(user, p);
        save();
        return userReply(user);
    }

    private Map<String, Object> updateUserInfo(Map<String, Object> p) throws IOException {
        Map<String, Object> user = find("Users", "UserId", text(p, "UserId"));
        if (user == null) {
            return reply(604);
        }
        // UserId and LoginType stay as created; every other field sent overwrites the stored one.
        for (String key : new String[] {"Telephone", "Nickname", "UserName", "AccessToken", "UserPassword"}) {
            if (p.containsKey(key)) {
                user.put(key, text(p, key));
            }
        }
        for (String key : new String[] {"ExpireIn", "ExpireTime"}) {
            if (p.containsKey(key)) {
                user.put(key, number(p, key, 0));
            }
        }
        if (p.containsKey("UserHeadData")) {
            String head = text(p, "UserHeadData");
            user.put("UserHeadData", head.startsWith("http://") || head.startsWith("https://") ? head : baseName(head));
        }
        save();
        return userReply(user);
    }

    private Map<String, Object> newUser(String userId, long loginType) {
        Map<String, Object> user = new LinkedHashMap<>();
        for (String key : USER_KEYS) {
            user.put(key, key.equals("LoginType") || key.startsWith("Expire") ? (Object) 0L : "");
        }
        user.put("UserId", userId);
        user.put("LoginType", loginType);
        table("Users").add(user);
        return user;
    }

    private static void putDeviceToken(Map<String, Object> user, Map<String, Object> p) {
        if (!text(p, "DeviceToken").isEmpty()) {
            user.put("DeviceToken", text(p, "DeviceToken"));
        }
    }

    private static Map<String, Object> userReply(Map<String, Object> user) {
        Map<String, Object> reply = reply(200, user);
        reply.put("VerifyCode", "");
        return reply;
    }

    // ---------------------------------------------------------------- babies

    private Map<String, Object> createBaby(Map<String, Object> p) throws IOException {
        String owner = text(p, "UserId");
        if (find("Users", "UserId", owner) == null) {
            return reply(604);
        }
        Map<String, Object> baby = map("BabyId", 0L, "UserId", owner, "BabyName", "", "BabySex", 0L, "BabyBirthday", "", "BabyHeadData", "");
        putBabyFields(baby, p);
        if (!validBaby(baby)) {
            return reply(606);
        }
        baby.put("BabyId", nextId("LastBabyId"));
        table("Babies").add(baby);
        save();
        return reply(200, "BabyId", baby.get("BabyId"));
    }

    private Map<String, Object> updateBaby(Map<String, Object> p) throws IOException {
        Map<String, Object> baby = find("Babies", "BabyId", number(p, "BabyId", 0));
        if (baby == null) {
            return reply(604);
        }
        // The owner is kept: the app sends UserId from different fields depending on the edit.
        Map<String, Object> changed = new LinkedHashMap<>(baby);
        putBabyFields(changed, p);
        if (!validBaby(changed)) {
            return reply(606);
        }
        baby.putAll(changed);
        save();
        return reply(200, baby);
    }

    private static void putBabyFields(Map<String, Object> baby, Map<String, Object> p) {
        for (String key : new String[] {"BabyName", "BabyBirthday"}) {
            if (p.containsKey(key)) {
                baby.put(key, text(p, key));
            }
        }
        if (p.containsKey("BabySex")) {
            baby.put("BabySex", number(p, "BabySex", 0));
        }
        if (p.containsKey("BabyHeadData")) {
            baby.put("BabyHeadData", baseName(text(p, "BabyHeadData")));
        }
    }

    /** A baby needs a name and a yyyy-MM-dd birthday: the app splits the birthday on '-' and parses each part. */
    private static boolean validBaby(Map<String, Object> baby) {
        return !text(baby, "BabyName").isEmpty() && text(baby, "BabyBirthday").matches("\\d{4,}-\\d{2}-\\d{2}");
    }

    private Map<String, Object> deleteBaby(Map<String, Object> p) throws IOException {
        Map<String, Object> baby = find("Babies", "BabyId", number(p, "BabyId", 0));
        if (baby == null) {
            return reply(604);
        }
        table("Babies").remove(baby);
        for (Map<String, Object> art : rows("Arts", "BabyId", baby.get("BabyId"))) {
            table("Arts").remove(art);
            table("Comments").removeAll(rows("Comments", "ArtId", art.get("ArtId")));
            table("Favors").removeAll(rows("Favors", "ArtId", art.get("ArtId")));
        }
        save();
        return reply(200);
    }

    private Map<String, Object> babyList(Map<String, Object> p) {
        List<Map<String, Object>> babies = rows("Babies", "UserId", text(p, "UserId"));
        babies.sort(Comparator.comparingLong(baby -> number(baby, "BabyId", 0)));
        return map("ReturnCode", babies.isEmpty() ? 605 : 200, "BabyList", babies);
    }

    private Map<String, Object> babyInfo(Map<String, Object> p) {
        Map<String, Object> baby = find("Babies", "BabyId", number(p, "BabyId", 0));
        return baby == null ? reply(604) : reply(200, baby);
    }

    // ---------------------------------------------------------------- arts

    private Map<String, Object> createArt(Map<String, Object> p) throws IOException {
        Map<String, Object> baby = find("Babies", "BabyId", number(p, "BabyId", 0));
        if (baby == null) {
            return reply(604);
        }
        // The art belongs to its baby's owner; the app may leave UserId out.
        String owner = (String) baby.get("UserId");
        String image = baseName(text(p, "ArtData"));
        if (!(text(p, "UserId").isEmpty() || text(p, "UserId").equals(owner)) || image.isEmpty()) {
            return reply(606);
        }
        String time = text(p, "ArtTime");
        Map<String, Object> art = map("ArtId", nextId("LastArtId"), "UserId", owner, "BabyId", baby.get("BabyId"),
                "ArtName", text(p, "ArtName"), "ArtDescription", text(p, "ArtDescription"), "ArtTime", time.isEmpty() ? now() : time,
                "ArtData", image, "ArtDataThumb", image, "ArtAudioData", baseName(text(p, "ArtAudioData")),
                "Latitude", text(p, "Latitude"), "Longitude", text(p, "Longitude"));
        table("Arts").add(art);
        save();
        return reply(200, artView(art, ""));
    }

    private Map<String, Object> artList(Map<String, Object> p) {
        long babyId = number(p, "BabyId", 0);
        List<Map<String, Object>> views = new ArrayList<>();
        for (Map<String, Object> art : newestFirst(rows("Arts", "UserId", text(p, "UserId")))) {
            if (babyId <= 0 || number(art, "BabyId", 0) == babyId) {
                views.add(artView(art, ""));
            }
        }
        return page(609, "ArtList", views, p);
    }

    private Map<String, Object> allArtList(Map<String, Object> p) {
        List<Map<String, Object>> views = new ArrayList<>();
        for (Map<String, Object> art : newestFirst(table("Arts"))) {
            views.add(artView(art, ""));
        }
        return page(200, "ArtList", views, p);
    }

    private Map<String, Object> nearbyArtList(Map<String, Object> p) {
        double[] here = coordinates(text(p, "Latitude"), text(p, "Longitude"));
        if (here == null) {
            return reply(606);
        }
        List<Map<String, Object>> views = new ArrayList<>();
        for (Map<String, Object> art : newestFirst(table("Arts"))) {
            double[] there = coordinates(text(art, "Latitude"), text(art, "Longitude"));
            if (there != null && (there[0] != 0 || there[1] != 0)) {
                views.add(artView(art, String.valueOf(Math.round(distanceMetres(here, there)))));
            }
        }
        views.sort(Comparator.comparingLong(view -> Long.parseLong((String) view.get("Distance"))));
        return page(609, "ArtList", views, p);
    }

    private static double[] coordinates(String latitude, String longitude) {
        try {
            double lat = Double.parseDouble(latitude);
            double lon = Double.parseDouble(longitude);
            return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 ? new double[] {lat, lon} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle (haversine) distance in metres. */
    private static double distanceMetres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private Map<String, Object> artView(Map<String, Object> art, String distance) {
        Map<String, Object> view = new LinkedHashMap<>(art);
        Map<String, Object> baby = find("Babies", "BabyId", art.get("BabyId"));
        view.put("CommentCount", rows("Comments", "ArtId", art.get("ArtId")).size());
        view.put("FavoriteCount", rows("Favors", "ArtId", art.get("ArtId")).size());
        view.put("BabyName", baby == null ? "" : baby.get("BabyName"));
        view.put("BabyHeadData", baby == null ? "" : baby.get("BabyHeadData"));
        view.put("Distance", distance);
        return view;
    }

    private Map<String, Object> favorArt(Map<String, Object> p) throws IOException {
        Map<String, Object> art = find("Arts", "ArtId", number(p, "ArtId", 0));
        String userId = text(p, "UserId");
        if (art == null || find("Users", "UserId", userId) == null) {
            return reply(604);
        }
        boolean favored = false;
        for (Map<String, Object> favor : rows("Favors", "ArtId", art.get("ArtId"))) {
            favored |= favor.get("UserId").equals(userId);
        }
        if (!favored) {
            table("Favors").add(map("UserId", userId, "ArtId", art.get("ArtId"), "BabyId", art.get("BabyId")));
            save();
        }
        return map("ReturnCode", favored ? 612 : 200, "UserId", userId, "BabyId", art.get("BabyId"), "ArtId", art.get("ArtId"),
                "FavoriteCount", rows("Favors", "ArtId", art.get("ArtId")).size());
    }

    // ---------------------------------------------------------------- comments and feedback

    private Map<String, Object> createComment(Map<String, Object> p) throws IOException {
        Map<String, Object> art = find("Arts", "ArtId", number(p, "ArtId", 0));
        String userId = text(p, "UserId");
        if (art == null || find("Users", "UserId", userId) == null) {
            return reply(604);
        }
        String content = text(p, "CommentContent");
        String audio = baseName(text(p, "CommentAudio"));
        if (content.isEmpty() && audio.isEmpty()) {
            return reply(606);
        }
        String time = text(p, "CommentTime");
        table("Comments").add(map("CommentId", nextId("LastCommentId"), "ArtId", art.get("ArtId"), "BabyId", art.get("BabyId"),
                "UserId", userId, "CommentContent", content, "CommentAudio", audio, "CommentTime", time.isEmpty() ? now() : time));
        save();
        return reply(200);
    }

    private Map<String, Object> commentList(Map<String, Object> p) {
        List<Map<String, Object>> views = new ArrayList<>();
        for (Map<String, Object> comment : newestFirst(rows("Comments", "ArtId", number(p, "ArtId", 0)))) {
            Map<String, Object> view = new LinkedHashMap<>(comment);
            Map<String, Object> user = find("Users", "UserId", comment.get("UserId"));
            for (String key : new String[] {"Telephone", "Nickname", "UserName", "UserHeadData"}) {
                view.put(key, user == null ? "" : user.get(key));
            }
            views.add(view);
        }
        return page(607, "CommentList", views, p);
    }

    private Map<String, Object> feedback(Map<String, Object> p) throws IOException {
        if (text(p, "Feedback").isEmpty()) {
            return reply(606);
        }
        table("Feedbacks").add(map("UserId", text(p, "UserId"), "Feedback", text(p, "Feedback"), "Time", now()));
        save();
        return reply(200);
    }

    // ---------------------------------------------------------------- uploaded files

    private Map<String, Object> upload(String path, Map<String, Object> p, List<FilePart> files) throws IOException {
        if (files.isEmpty()) {
            return reply(606);
        }
        FilePart file = files.get(0);
        String userId = text(p, "UserId");
        String name = baseName(firstNonEmpty(text(p, "UploadFileName"), text(p, "UploadAudioFileName"), file.fileName(), file.field()));
        List<String> dir;
        switch (path) {
            case "/FileUpload": dir = List.of("UploadImage", userId); break;
            case "/AudioFileUpload": dir = List.of("UploadAudio", userId); break;
            case "/CommentAudioFileUpload": dir = List.of("UploadCommentAudio", text(p, "ArtId"), userId); break;
            case "/UserHeadUpload":
                dir = List.of("UploadUserHead", userId);
                name = announcedName(name, rows("Users", "UserId", userId), "UserHeadData");
                break;
            case "/BabyHeadUpload":
                dir = List.of("UploadBabyHead", userId);
                name = announcedName(name, rows("Babies", "UserId", userId), "BabyHeadData");
                break;
            default: dir = userId.isEmpty() ? List.of("CrashReport") : List.of("CrashReport", userId);
        }
        File target = dataDir;
        for (String segment : dir) {
            target = new File(target, segment);
        }
        if (!validSegment(name) || !dir.stream().allMatch(BaoShowServer::validSegment)) {
            return reply(606);
        }
        Files.createDirectories(target.toPath());
        Files.write(new File(target, name).toPath(), file.data());
        return reply(200);
    }

    /**
     * Head uploads carry their name only in the multipart headers, where every non-ASCII character arrives as '?': take
     * the exact name that the user or baby record announced for it.
     */
    private static String announcedName(String name, List<Map<String, Object>> records, String key) {
        for (Map<String, Object> record : records) {
            String announced = text(record, key);
            if (announced.replaceAll("[^\\x00-\\x7F]", "?").equals(name)) {
                return announced;
            }
        }
        return name;
    }

    private void serveFile(HttpExchange exchange, String rawPath) throws IOException {
        List<String> segments = Arrays.asList(percentDecode(rawPath).substring(1).split("/", -1));
        File file = dataDir;
        for (String segment : segments) {
            file = new File(file, segment);
        }
        if (!FILE_DIRS.contains(segments.get(0)) || !segments.stream().allMatch(BaoShowServer::validSegment) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /** URLs are built by plain concatenation, so a path may hold raw UTF-8 bytes as well as %XX escapes. */
    private static String percentDecode(String rawPath) {
        byte[] raw = rawPath.getBytes(ISO_8859_1);
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length; i++) {
            if (raw[i] == '%' && i + 2 < raw.length && rawPath.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                decoded.write(Integer.parseInt(rawPath.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                decoded.write(raw[i]);
            }
        }
        return decoded.toString(UTF_8);
    }

    private static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "amr": return "audio/amr";
            case "mp3": return "audio/mpeg";
            case "3gp": return "audio/3gpp";
            case "aac": case "m4a": return "audio/mp4";
            case "wav": return "audio/wav";
            case "txt": case "log": return "text/plain; charset=UTF-8";
            default: return "application/octet-stream";
        }
    }

    // ---------------------------------------------------------------- geocoding stand-in

    /** Answers like the Google geocoder with an address written from the coordinates themselves. */
    private static Map<String, Object> geocode(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(rawQuery).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), percentDecode(pair.substring(equals + 1)));
            }
        }
        String[] latlng = String.valueOf(query.get("latlng")).split(",");
        double[] point = latlng.length == 2 ? coordinates(latlng[0].trim(), latlng[1].trim()) : null;
        if (point == null) {
            return map("status", "INVALID_REQUEST", "results", List.of());
        }
        // The app always asks for language=zh-CN.
        String address = String.format(Locale.ROOT, "%s%.5f° %s%.5f°", point[0] < 0 ? "南纬" : "北纬", Math.abs(point[0]),
                point[1] < 0 ? "西经" : "东经", Math.abs(point[1]));
        // Results carry only formatted_address, and the language parameter is never read; Google's
        // geocoder also returns address_components, geometry and place_id, and answers in the
        // requested language.
        return map("status", "OK", "results", List.of(map("formatted_address", address)));
    }

    // ---------------------------------------------------------------- resumable raw upload (com.talletia.modp HttpUpload)

    /**
     * POST with uploadfilestate beginupload (start the file anew) or continueupload (append) and uploadfilename; the body
     * is the raw file from the client's offset, Content-Length bytes long. HEAD with
     * uploadfilestate getuploadfilesize is answered by the header uploadedfilesize.
     */
    private void resumableUpload(HttpExchange exchange) throws IOException, InterruptedException {
        Headers headers = exchange.getRequestHeaders();
        String state = String.valueOf(headers.getFirst("uploadfilestate"));
        String name = baseName(String.valueOf(headers.getFirst("uploadfilename")));
        File file = new File(new File(dataDir, "ResumableUpload"), name);
        boolean append = state.equals("continueupload");
        if (!validSegment(name)) {
            sendJson(exchange, reply(606));
            return;
        }
        Semaphore lock;
        synchronized (uploadLocks) {
            lock = uploadLocks.computeIfAbsent(name, key -> new Semaphore(1));
        }
        if (exchange.getRequestMethod().equals("HEAD") || state.equals("getuploadfilesize")) {
            lock.acquire();
            exchange.getResponseHeaders().set("uploadedfilesize", String.valueOf(file.length()));
            lock.release();
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        if (!exchange.getRequestMethod().equals("POST") || !(append || state.equals("beginupload"))) {
            sendJson(exchange, reply(606));
            return;
        }
        String contentLength = headers.getFirst("Content-Length");
        long expected = contentLength == null ? Long.MAX_VALUE : Long.parseLong(contentLength.trim());
        AtomicLong received = new AtomicLong();
        Files.createDirectories(file.getParentFile().toPath());
        lock.acquire();
        // The body is read on its own thread: a paused client stops sending but waits for an answer, which this thread
        // gives once nothing has arrived for UPLOAD_IDLE_MS. The bytes received so far stay in the file.
        Thread reader = new Thread(() -> {
            InputStream in = exchange.getRequestBody();
            try (OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int count;
                while (received.get() < expected && (count = in.read(buffer, 0, (int) Math.min(buffer.length, expected - received.get()))) > 0) {
                    out.write(buffer, 0, count);
                    received.addAndGet(count);
                }
            } catch (IOException e) {
                System.out.println("ResumableUpload " + name + ": body ended early (" + e.getMessage() + ")");
            } finally {
                lock.release();
            }
        }, "ResumableUpload " + name);
        reader.setDaemon(true);
        reader.start();
        long seen = -1;
        long lastArrival = 0;
        while (reader.isAlive()) {
            if (received.get() != seen) {
                seen = received.get();
                lastArrival = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastArrival >= UPLOAD_IDLE_MS) {
                break;
            }
            reader.join(100);
        }
        System.out.println("ResumableUpload " + name + " " + state + ": " + received.get() + " bytes");
        exchange.getResponseHeaders().set("uploadedfilesize", String.valueOf(file.length()));
        sendJson(exchange, reply(200));
    }

    // ---------------------------------------------------------------- tables

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> table(String name) {
        return (List<Map<String, Object>>) db.computeIfAbsent(name, key -> new ArrayList<>());
    }

    private List<Map<String, Object>> rows(String table, String key, Object value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private Map<String, Object> find(String table, String key, Object value) {
        List<Map<String, Object>> rows = rows(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> copy = new ArrayList<>(rows);
        Collections.reverse(copy);
        return copy;
    }

    private long nextId(String counter) {
        long id = number(db, counter, 0) + 1;
        db.put(counter, id);
        return id;
    }

    private void save() throws IOException {
        File temp = new File(dataDir, "db.json.tmp");
        Files.writeString(temp.toPath(), json(db), UTF_8);
        Files.move(temp.toPath(), dbFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    // ---------------------------------------------------------------- requests and replies

    /** Multipart bodies (text parts decoded by their own charset, file parts kept as bytes), else a UTF-8 JSON object. */
    private static void readRequest(HttpExchange exchange, Map<String, Object> params, List<FilePart> files) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = exchange.getRequestBody().readAllBytes();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && boundary.find()) {
            byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(ISO_8859_1);
            int position = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
            while (position >= 0) {
                int start = position + delimiter.length - 2;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
                int end = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
                if (end < 0) {
                    break;
                }
                String partHeaders = new String(body, start, headersEnd - start, ISO_8859_1);
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
                String name = headerParameter(partHeaders, "name");
                String fileName = headerParameter(partHeaders, "filename");
                if (fileName != null) {
                    files.add(new FilePart(name, fileName, content));
                } else if (name != null) {
                    String charset = headerParameter(partHeaders, "charset");
                    params.put(name, new String(content, charset == null ? UTF_8 : Charset.forName(charset)));
                }
                position = end + 2;
            }
        } else if (body.length > 0) {
            try {
                Object value = new JsonReader(new String(body, UTF_8)).value();
                if (value instanceof Map) {
                    params.putAll(castMap(value));
                }
            } catch (RuntimeException e) {
                System.out.println("unreadable JSON body: " + e);
            }
        }
    }

    private static String headerParameter(String headers, String key) {
        Matcher matcher = Pattern.compile("(?i)\\b" + key + "=(?:\"([^\"]*)\"|([^;\\s]+))").matcher(headers);
        return matcher.find() ? (matcher.group(1) != null ? matcher.group(1) : matcher.group(2)) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A parameter as text; absent, JSON null and the literal "null" (how the client sends a null value) are "". */
    private static String text(Map<String, Object> params, String key) {
        String value = String.valueOf(params.get(key));
        return value.equals("null") ? "" : value;
    }

    private static long number(Map<String, Object> params, String key, long fallback) {
        try {
            return new BigDecimal(text(params, key).trim()).longValue();
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    private static String baseName(String path) {
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    private static boolean validSegment(String segment) {
        return !segment.isEmpty() && !segment.contains("..") && !segment.contains("/") && !segment.contains("\\");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> reply(int code, Object... keysAndValues) {
        Map<String, Object> reply = map("ReturnCode", code);
        reply.putAll(map(keysAndValues));
        return reply;
    }

    private static Map<String, Object> reply(int code, Map<String, Object> record) {
        Map<String, Object> reply = reply(code);
        reply.putAll(record);
        return reply;
    }

    private static Map<String, Object> page(int emptyCode, String listKey, List<Map<String, Object>> rows, Map<String, Object> p) {
        long pageSize = number(p, "PageSize", 10) > 0 ? number(p, "PageSize", 10) : 10;
        long first = Math.max(0, number(p, "PageIndex", 0)) * pageSize;
        List<Map<String, Object>> list = new ArrayList<>();
        for (long i = first; i < rows.size() && i < first + pageSize; i++) {
            list.add(rows.get((int) i));
        }
        return map("ReturnCode", rows.isEmpty() ? emptyCode : 200, "TotalCount", rows.size(), "PageSize", pageSize, listKey, list);
    }

    private static void sendJson(HttpExchange exchange, Map<String, Object> reply) throws IOException {
        byte[] body = json(reply).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- JSON

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    /** Writes maps, collections, numbers, booleans and text; a null is written as "" because the app reads no JSON null. */
    private static String json(Object value) {
        StringBuilder out = new StringBuilder();
        writeJson(out, value);
        return out.toString();
    }

    private static void writeJson(StringBuilder out, Object value) {
        if (value instanceof Map<?, ?> map) {
            out.append('{');
            String separator = "";
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                out.append(separator);
                writeJson(out, String.valueOf(entry.getKey()));
                out.append(':');
                writeJson(out, entry.getValue());
                separator = ",";
            }
            out.append('}');
        } else if (value instanceof Collection<?> list) {
            out.append('[');
            String separator = "";
            for (Object item : list) {
                out.append(separator);
                writeJson(out, item);
                separator = ",";
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            String text = value == null ? "" : value.toString();
            out.append('"');
            for (char c : text.toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }

    /** A small JSON parser: objects become LinkedHashMaps, arrays ArrayLists, whole numbers Longs, others Doubles. */
    private static final class JsonReader {
        private final String text;
        private int position;

        JsonReader(String text) {
            this.text = text;
        }

        Object value() {
            skipSpace();
            char c = text.charAt(position);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                position++;
                while (next() != '}') {
                    String key = string();
                    expect(':');
                    map.put(key, value());
                    if (next() == ',') {
                        position++;
                    }
                }
                position++;
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                position++;
                while (next() != ']') {
                    list.add(value());
                    if (next() == ',') {
                        position++;
                    }
                }
                position++;
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (text.startsWith(word, position)) {
                    position += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = position;
            while (position < text.length() && "+-0123456789.eE".indexOf(text.charAt(position)) >= 0) {
                position++;
            }
            String number = text.substring(start, position);
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c = text.charAt(position++); c != '"'; c = text.charAt(position++)) {
                if (c == '\\') {
                    char escaped = text.charAt(position++);
                    switch (escaped) {
                        case 'n': out.append('\n'); break;
                        case 't': out.append('\t'); break;
                        case 'r': out.append('\r'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u': out.append((char) Integer.parseInt(text.substring(position, position + 4), 16)); position += 4; break;
                        default: out.append(escaped);
                    }
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }

        private char next() {
            skipSpace();
            return text.charAt(position);
        }

        private void expect(char c) {
            if (next() != c) {
                throw new IllegalArgumentException("expected '" + c + "' at " + position);
            }
            position++;
        }

        private void skipSpace() {
            while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
                position++;
            }
        }
    }
}
