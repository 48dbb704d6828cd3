/*
 * Requests reach handle on the HttpServer's pool of eight threads, which picks a handler by host
 * and path and turns any exception into a 500 reply carrying the exception text. For API calls,
 * the form or multipart body is parsed into text fields and files, and then dispatch runs while
 * holding the server's monitor, which guards all in-memory lists, maps and the id counter. On the
 * HTTPS port, tunnel reads past the CONNECT header and wraps the socket in server-side TLS. It
 * then opens a plain loopback connection to the HTTP port and records that connection's local port
 * in mTlsPorts, which is how handle tells that a request came over TLS. Paged lists skip ids at or
 * above the given last id, return up to one page and set pageState to 1 when more remain.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's server (XhyApi.do on service.example and app-server.example) and for its
 * media hosts, which cannot be had here. It listens on this machine only; the app reaches it as an
 * HTTP proxy (http.proxyHost/http.proxyPort), so requests come with absolute request lines and it
 * dispatches on host, path and action. The API is HTTPS: on the next port it is also the HTTPS
 * proxy (https.proxyHost/https.proxyPort), answering CONNECT, ending TLS with the certificate that
 * the build makes (target/standin.p12, for service.example) and passing the request on to itself;
 * service.example answers nothing that came without TLS. Its state (users, items, comments, lauds, votes, messages,
 * uploads) starts from seed.json beside this file and lives in memory. It is also the SMS gateway:
 * the codes it makes are printed and returned as the app expects.
 *
 * Run on its own: java standin.StandInServer [port] (see the README).
 */
public class StandInServer {
    private static final String[] MEDIA_HOSTS = {"media.app.example", "media.example", "app.example",
            "images.example", "app-server.example", "api.example"};
    private static final int MAIN_PAGE = 8;
    private static final int TOP_COUNT = 4;

    private final HttpServer mServer;
    private final ServerSocket mTunnel;
    private final SSLContext mTls;
    // local ports of the relays from the HTTPS proxy: the requests that came over TLS
    private final java.util.Set<Integer> mTlsPorts = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final java.util.concurrent.ExecutorService mPool;
    private final Random mRandom = new Random();
    private final List<JSONObject> mUsers = new ArrayList<JSONObject>();
    private final List<JSONObject> mItems = new ArrayList<JSONObject>();
    private final List<JSONObject> mComments = new ArrayList<JSONObject>();
    private final List<JSONObject> mMessages = new ArrayList<JSONObject>();
    private final Map<String, String> mCodes = new HashMap<String, String>();
    private final Map<String, byte[]> mUploads = new HashMap<String, byte[]>();
    private final Map<String, String> mTokens = new LinkedHashMap<String, String>();
    private final JSONObject mVersion;
    private int mNextId = 1000;

    public StandInServer(int port) throws Exception {
        JSONObject seed = new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            mUsers.add(users.getJSONObject(i));
        }
        JSONArray items = seed.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            item.put("lauds", new JSONArray());
            mItems.add(item);
        }
        JSONArray comments = seed.getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            mComments.add(comments.getJSONObject(i).put("zans", new JSONArray()));
        }
        JSONArray messages = seed.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            mMessages.add(messages.getJSONObject(i).put("read", false));
        }
        mVersion = seed.getJSONObject("version");
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        mServer.createContext("/", exchange -> handle(exchange));
        mPool = java.util.concurrent.Executors.newFixedThreadPool(8);
        mServer.setExecutor(mPool);
        mTunnel = new ServerSocket(port == 0 ? 0 : port + 1, 50, InetAddress.getLoopbackAddress());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = "standin".toCharArray();
        try (InputStream in = new java.io.FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        mTls = SSLContext.getInstance("TLS");
        mTls.init(managers.getKeyManagers(), null, null);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        server.start();
        System.out.println("Stand-in server on 127.0.0.1:" + server.getPort() + ", its HTTPS proxy on " + server.getTlsPort());
    }

    public void start() {
        mServer.start();
        daemon(() -> {
            while (!mTunnel.isClosed()) {
                try {
                    Socket client = mTunnel.accept();
                    daemon(() -> tunnel(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    public void stop() {
        mServer.stop(0);
        mPool.shutdownNow();
        try {
            mTunnel.close();
        } catch (IOException ignored) {
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public int getTlsPort() {
        return mTunnel.getLocalPort();
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Answers the CONNECT request, ends TLS on its socket and relays the plain request to the
     * HTTP side, both ways, until either end closes.
     */
    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            int matched = 0; // of the \r\n\r\n that ends the CONNECT request
            while (matched < 4) {
                int c = in.read();
                if (c < 0) {
                    client.close();
                    return;
                }
                matched = c == "\r\n\r\n".charAt(matched) ? matched + 1 : c == '\r' ? 1 : 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket tls = (SSLSocket) mTls.getSocketFactory().createSocket(client, null, client.getPort(), true);
            tls.setUseClientMode(false);
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), getPort());
            mTlsPorts.add(plain.getLocalPort());
            daemon(() -> relay(tls, plain));
            relay(plain, tls);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void relay(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            int len;
            while ((len = from.getInputStream().read(buf)) > 0) {
                to.getOutputStream().write(buf, 0, len);
                to.getOutputStream().flush();
            }
        } catch (IOException ignored) {
        } finally {
            try {
                to.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The push token each user last sent, as the server keeps it.
     */
    public synchronized String getToken(String userId) {
        return mTokens.get(userId);
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        return readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.contains(":")) {
                host = host.substring(0, host.indexOf(':'));
            }
            byte[] body = readAll(exchange.getRequestBody());
            if ("service.example".equals(host) && !mTlsPorts.contains(exchange.getRemoteAddress().getPort())) {
                send(exchange, 403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
            } else if ("/XhyApi.do".equals(uri.getPath())
                    && ("service.example".equals(host) || "app-server.example".equals(host))) {
                api(exchange, uri.getRawQuery(), body);
            } else if (isMediaHost(host) && "GET".equals(exchange.getRequestMethod())) {
                media(exchange, uri.getPath().replaceAll("^/+", ""));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean isMediaHost(String host) {
        for (String media : MEDIA_HOSTS) {
            if (media.equals(host)) {
                return true;
            }
        }
        return false;
    }

    protected static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    /**
     * Serves a seed or uploaded file, whole or the byte range asked for.
     */
    private void media(HttpExchange exchange, String path) throws IOException {
        byte[] data;
        synchronized (this) {
            data = mUploads.get(path);
        }
        if (data == null && !path.contains("..")) {
            data = resource("media/" + path);
        }
        if (data == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                : path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".pdf") ? "application/pdf"
                : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            int start = Integer.parseInt(bounds[0]);
            int end = bounds[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(bounds[1]), data.length - 1);
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(exchange, 416, type, new byte[0]);
                return;
            }
            byte[] part = new byte[end - start + 1];
            System.arraycopy(data, start, part, 0, part.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            send(exchange, 206, type, part);
        } else {
            send(exchange, 200, type, data);
        }
    }

    protected void api(HttpExchange exchange, String action, byte[] body) throws Exception {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> p = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), p, files);
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        JSONObject reply;
        synchronized (this) {
            reply = dispatch(action == null ? "" : action, p, files);
        }
        if (reply == null) {
            send(exchange, 404, "text/plain", ("unknown action " + action).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files)
            throws Exception {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4, part.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static int num(Map<String, String> p, String key, int otherwise) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    /**
     * Text that the client sent URL-encoded once more than the form itself.
     */
    private static String decoded(Map<String, String> p, String key) throws Exception {
        return p.get(key) == null ? "" : URLDecoder.decode(p.get(key), "UTF-8");
    }

    /**
     * Text that the client decodes twice.
     */
    static String twice(String text) throws Exception {
        return URLEncoder.encode(URLEncoder.encode(text, "UTF-8"), "UTF-8");
    }

    private static JSONObject state(int state) throws Exception {
        return new JSONObject().put("state", state);
    }

    private static JSONObject refused(String msg) throws Exception {
        return state(0).put("msg", msg);
    }

    private JSONObject dispatch(String action, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        int userId = num(p, "userId", -1);
        switch (action) {
            case "smsMobileCheck": {
                String mobile = p.get("mobile");
                boolean taken = user("mobilePhone", mobile) != null;
                if (num(p, "type", 1) == 1 && taken) {
                    return refused("该手机号已注册");
                }
                if (num(p, "type", 1) == 2 && !taken) {
                    return refused("该手机号尚未注册");
                }
                String code = String.format("%06d", mRandom.nextInt(1000000));
                mCodes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": " + code);
                return state(1).put("code", code);
            }
            case "xhyClientReg": {
                if (user("mobilePhone", p.get("mobile")) != null) {
                    return refused("该手机号已注册");
                }
                JSONObject user = new JSONObject().put("userId", mNextId++).put("mobilePhone", p.get("mobile"))
                        .put("password", p.get("password")).put("type", "2");
                for (String key : new String[]{"trueName", "nickname", "imgUrl", "sex", "email", "keshi", "zhicheng",
                        "province", "provinceName", "city", "cityName", "hospital", "hospitalName", "univ", "univsId", "univYear"}) {
                    user.put(key, "");
                }
                mUsers.add(user);
                return state(1).put("userId", user.getInt("userId"));
            }
            case "xhyClientLogin": {
                JSONObject user = user("mobilePhone", p.get("mobile"));
                if (user == null || !user.getString("password").equals(p.get("password"))) {
                    return refused("手机号码或密码错误");
                }
                return profile(user).put("state", 1);
            }
            case "backPwd": {
                JSONObject user = user("mobilePhone", p.get("mobile"));
                if (user == null) {
                    return refused("该手机号尚未注册");
                }
                user.put("password", p.get("password"));
                return state(1);
            }
            case "updateUser": {
                JSONObject user = user("userId", String.valueOf(userId));
                if (user == null) {
                    return refused("用户不存在");
                }
                for (String key : new String[]{"trueName", "nickname", "sex", "mobilePhone", "email", "keshi", "zhicheng",
                        "province", "provinceName", "city", "cityName", "hospital", "hospitalName", "univ"}) {
                    user.put(key, decoded(p, key));
                }
                user.put("univsId", p.get("univsId") == null ? "" : p.get("univsId"));
                user.put("univYear", p.get("univYear") == null ? "" : p.get("univYear"));
                return state(1);
            }
            case "getUserInfoById": {
                JSONObject user = user("userId", String.valueOf(userId));
                return user == null ? refused("用户不存在") : profile(user).put("state", 1);
            }
            case "getDataById":
                return detail(item(num(p, "dataId", -1)), num(p, "userId", -1), true);
            case "getDataLaud":
                return detail(item(num(p, "dataId", -1)), userId, false);
            case "dataLaud": {
                JSONObject item = item(num(p, "dataId", -1));
                JSONArray lauds = item.getJSONArray("lauds");
                boolean done = indexOf(lauds, userId) >= 0;
                if (!done) {
                    lauds.put(userId);
                }
                return state(done ? 0 : 1).put("laudCount", lauds.length());
            }
            case "getMainTopDataList": {
                // The newest items head the feed; the down list goes on after the last of them.
                JSONArray list = new JSONArray();
                List<JSONObject> items = published(-1, -1);
                for (JSONObject item : items.subList(0, Math.min(TOP_COUNT, items.size()))) {
                    list.put(summary(item));
                }
                return new JSONObject().put("topDataList", list);
            }
            case "getMainDownDataList":
                return page(published(-1, -1), num(p, "lastDataId", -1), MAIN_PAGE);
            case "getMainDataList":
                return page(published(-1, -1), -1, MAIN_PAGE);
            case "getDataListByType":
                return page(published(num(p, "type", 0), -1), num(p, "lastDataId", -1), num(p, "row", MAIN_PAGE));
            case "getDataListByUser":
            case "getDataListByDv":
                return page(published(-1, userId), num(p, "lastDataId", -1), num(p, "row", MAIN_PAGE));
            case "getResourcesNumber":
                return resourcesNumber(userId);
            case "getCommentList":
                return comments(num(p, "dataId", -1), num(p, "lastCommentId", -1), userId);
            case "getHostCommentList": {
                List<JSONObject> hot = new ArrayList<JSONObject>(commentsOf(num(p, "dataId", -1)));
                Collections.sort(hot, (a, b) -> b.optJSONArray("zans").length() - a.optJSONArray("zans").length());
                JSONArray list = new JSONArray();
                for (JSONObject comment : hot.subList(0, Math.min(3, hot.size()))) {
                    list.put(comment(comment, userId));
                }
                return new JSONObject().put("commentList", list).put("pageState", 0);
            }
            case "getZanComment": {
                JSONObject comment = null;
                for (JSONObject c : mComments) {
                    if (c.getInt("commentId") == num(p, "commentId", -1)) {
                        comment = c;
                    }
                }
                if (comment == null || indexOf(comment.getJSONArray("zans"), userId) >= 0) {
                    return state(0);
                }
                comment.getJSONArray("zans").put(userId);
                return state(1);
            }
            case "sendComment":
                return sendComment(p);
            case "createPostImg":
                return createPostImg(p, files);
            case "createPost": {
                JSONObject item = item(num(p, "dataId", -1));
                if (item == null) {
                    item = newPost(userId, num(p, "isNiming", 0));
                }
                item.put("content", decoded(p, "content")).put("published", true)
                        .put("isNiming", num(p, "isNiming", 0));
                return state(1).put("dataId", item.getInt("dataId"));
            }
            case "sendToken":
                mTokens.put(String.valueOf(userId), p.get("token"));
                return state(1);
            case "getMsgCount": {
                int count = 0;
                for (JSONObject msg : mMessages) {
                    if (msg.getInt("userId") == userId && !msg.getBoolean("read")) {
                        count++;
                    }
                }
                return state(1).put("count", count);
            }
            case "getMsgList":
                return messages(userId, num(p, "lastId", -1), num(p, "row", MAIN_PAGE));
            case "deleteMsg": {
                for (int i = 0; i < mMessages.size(); i++) {
                    if (mMessages.get(i).getInt("msgId") == num(p, "msgId", -1)) {
                        mMessages.remove(i);
                        return state(1);
                    }
                }
                return state(0);
            }
            case "checkVersion": {
                boolean newer = compareVersions(mVersion.getString("version"), p.get("version")) > 0;
                return newer ? state(1).put("content", mVersion.getString("content")).put("url", mVersion.getString("url"))
                        .put("version", mVersion.getString("version")) : state(0);
            }
            case "getVoteContent":
                return vote(item(num(p, "dataId", -1)), userId);
            case "userVote": {
                JSONObject item = item(num(p, "dataId", -1));
                JSONObject vote = item.optJSONObject("vote");
                if (vote != null && !vote.getJSONObject("ballots").has(String.valueOf(userId))) {
                    vote.getJSONObject("ballots").put(String.valueOf(userId), num(p, "optionNumber", 1));
                }
                return vote(item, userId);
            }
            default:
                return null;
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static java.util.Comparator<JSONObject> newestFirst(final String key) {
        return (a, b) -> b.optInt(key) - a.optInt(key);
    }

    private static int indexOf(JSONArray array, int value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optInt(i) == value) {
                return i;
            }
        }
        return -1;
    }

    private JSONObject user(String key, String value) throws Exception {
        for (JSONObject user : mUsers) {
            if (String.valueOf(user.get(key)).equals(value)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject item(int dataId) throws Exception {
        for (JSONObject item : mItems) {
            if (item.getInt("dataId") == dataId) {
                return item;
            }
        }
        return null;
    }

    private String nameOf(JSONObject user) throws Exception {
        if (user == null) {
            return "";
        }
        String name = user.optString("trueName");
        return name.isEmpty() ? user.getString("mobilePhone") : name;
    }

    private JSONObject profile(JSONObject user) throws Exception {
        JSONObject profile = new JSONObject(user.toString());
        profile.remove("password");
        int count = 0;
        for (JSONObject item : mItems) {
            if (item.getInt("createUserId") == user.getInt("userId") && item.optBoolean("published", true)) {
                count++;
            }
        }
        return profile.put("dataCount", count).put("dataCountTrue", count);
    }

    /**
     * The published items, newest first, of one type (or all with -1) and one author (or all).
     */
    private List<JSONObject> published(int type, int authorId) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject item : mItems) {
            if (item.optBoolean("published", true) && (type <= 0 || item.getInt("type") == type)
                    && (authorId < 0 || item.getInt("createUserId") == authorId)) {
                list.add(item);
            }
        }
        Collections.sort(list, newestFirst("dataId"));
        return list;
    }

    private String title(JSONObject item) throws Exception {
        return item.getInt("type") == 3 ? twice(item.getString("content")) : item.getString("title");
    }

    private List<JSONObject> commentsOf(int dataId) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject comment : mComments) {
            if (comment.getInt("dataId") == dataId) {
                list.add(comment);
            }
        }
        Collections.sort(list, newestFirst("commentId"));
        return list;
    }

    private JSONObject summary(JSONObject item) throws Exception {
        JSONObject author = user("userId", String.valueOf(item.getInt("createUserId")));
        boolean anonymous = item.optInt("isNiming") == 1;
        String bgImg = item.optString("bgImg");
        return new JSONObject().put("dataId", item.getInt("dataId")).put("type", item.getInt("type"))
                .put("title", title(item)).put("isImg", bgImg.isEmpty() ? 0 : 1).put("bgImg", bgImg)
                .put("bgHeight", item.optInt("bgHeight", 180)).put("company", item.optString("company"))
                .put("showName", anonymous ? author.optString("nickname")
                        : item.optString("showName").isEmpty() ? nameOf(author) : item.getString("showName"))
                .put("commentCount", commentsOf(item.getInt("dataId")).size()).put("readCount", item.optInt("readCount"))
                .put("timeShow", item.getString("time")).put("isNiming", item.optInt("isNiming"))
                .put("userPic", anonymous || author == null ? "" : author.optString("imgUrl"));
    }

    private JSONObject page(List<JSONObject> items, int lastDataId, int row) throws Exception {
        JSONArray list = new JSONArray();
        int left = 0;
        for (JSONObject item : items) {
            if (lastDataId > 0 && item.getInt("dataId") >= lastDataId) {
                continue;
            }
            if (list.length() < row) {
                list.put(summary(item));
            } else {
                left++;
            }
        }
        return new JSONObject().put("dataList", list).put("pageState", left > 0 ? 1 : 0);
    }

    private JSONObject detail(JSONObject item, int userId, boolean read) throws Exception {
        if (item == null) {
            return refused("内容不存在");
        }
        if (read) {
            item.put("readCount", item.optInt("readCount") + 1);
        }
        JSONObject author = user("userId", String.valueOf(item.getInt("createUserId")));
        JSONArray lauds = item.getJSONArray("lauds");
        JSONArray laudList = new JSONArray();
        for (int i = 0; i < lauds.length(); i++) {
            JSONObject lauder = user("userId", String.valueOf(lauds.getInt(i)));
            laudList.put(new JSONObject().put("userPic", lauder == null ? "" : lauder.optString("imgUrl")));
        }
        int rank = indexOf(lauds, userId);
        boolean anonymous = item.optInt("isNiming") == 1;
        return summary(item).put("state", 1).put("laudList", laudList).put("laudCount", lauds.length())
                .put("isLaud", rank >= 0 ? 1 : 0).put("laudNumber", rank + 1)
                .put("createUserId", item.getInt("createUserId"))
                .put("authorPic", anonymous || author == null ? "" : author.optString("imgUrl"))
                .put("createUser", anonymous ? author.optString("nickname") : nameOf(author))
                .put("hospital", author == null ? "" : author.optString("hospitalName"))
                .put("title", item.getInt("type") == 3 ? item.optString("content") : item.getString("title"))
                .put("content", twice(item.optString("content"))).put("imgs", item.optString("imgs"))
                .put("htmlUrl", item.optString("htmlUrl")).put("time", item.getString("time"))
                .put("dataVersion", item.getInt("type")).put("pdfDataUrl", item.optString("pdfDataUrl"))
                .put("pdfDataSize", item.optString("pdfDataSize")).put("dataSize", item.optString("dataSize"))
                .put("dataDescribe", item.optString("dataDescribe")).put("dataType", item.optInt("dataType", 4));
    }

    private JSONObject resourcesNumber(int userId) throws Exception {
        Map<Integer, Integer> laudsByUser = new HashMap<Integer, Integer>();
        int read = 0, laud = 0, comment = 0;
        for (JSONObject item : published(-1, -1)) {
            int author = item.getInt("createUserId");
            int lauds = item.getJSONArray("lauds").length();
            laudsByUser.put(author, (laudsByUser.containsKey(author) ? laudsByUser.get(author) : 0) + lauds);
            if (author == userId) {
                read += item.optInt("readCount");
                laud += lauds;
                comment += commentsOf(item.getInt("dataId")).size();
            }
        }
        int rank = 1;
        for (Map.Entry<Integer, Integer> entry : laudsByUser.entrySet()) {
            if (entry.getKey() != userId && entry.getValue() > laud) {
                rank++;
            }
        }
        return state(1).put("readCount", read).put("laudCount", laud).put("commentCount", comment).put("paiMing", rank);
    }

    private JSONObject comment(JSONObject comment, int userId) throws Exception {
        JSONObject author = user("userId", String.valueOf(comment.getInt("userId")));
        JSONArray zans = comment.getJSONArray("zans");
        return new JSONObject().put("commentId", comment.getInt("commentId")).put("userId", comment.getInt("userId"))
                .put("content", twice(comment.getString("content"))).put("timeShow", comment.getString("time"))
                .put("userPic", author == null ? "" : author.optString("imgUrl")).put("userName", nameOf(author))
                .put("hospital", author == null ? "" : author.optString("hospitalName"))
                .put("laud", zans.length()).put("isZanComment", indexOf(zans, userId) >= 0 ? 1 : 0);
    }

    private static final int COMMENT_PAGE = 5;

    private JSONObject comments(int dataId, int lastCommentId, int userId) throws Exception {
        JSONArray list = new JSONArray();
        int left = 0;
        for (JSONObject comment : commentsOf(dataId)) {
            if (lastCommentId > 0 && comment.getInt("commentId") >= lastCommentId) {
                continue;
            }
            if (list.length() < COMMENT_PAGE) {
                list.put(comment(comment, userId));
            } else {
                left++;
            }
        }
        return new JSONObject().put("commentList", list).put("pageState", left > 0 ? 1 : 0);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private JSONObject sendComment(Map<String, String> p) throws Exception {
        JSONObject item = item(num(p, "dataId", -1));
        int sender = num(p, "sendUserId", -1);
        if (item == null || user("userId", String.valueOf(sender)) == null) {
            return refused("无法评论");
        }
        JSONObject comment = new JSONObject().put("commentId", mNextId++).put("dataId", item.getInt("dataId"))
                .put("userId", sender).put("content", decoded(p, "content")).put("time", now()).put("zans", new JSONArray());
        mComments.add(comment);
        int receiver = num(p, "receiveUserId", item.getInt("createUserId"));
        if (receiver != sender) {
            mMessages.add(new JSONObject().put("msgId", mNextId++).put("userId", receiver).put("fromUserId", sender)
                    .put("dataId", item.getInt("dataId")).put("content", comment.getString("content"))
                    .put("time", comment.getString("time")).put("read", false));
        }
        return comment(comment, sender).put("state", 1);
    }

    private JSONObject messages(int userId, int lastId, int row) throws Exception {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject msg : mMessages) {
            if (msg.getInt("userId") == userId) {
                mine.add(msg);
            }
        }
        Collections.sort(mine, newestFirst("msgId"));
        JSONArray list = new JSONArray();
        int left = 0;
        for (JSONObject msg : mine) {
            if (lastId > 0 && msg.getInt("msgId") >= lastId) {
                continue;
            }
            if (list.length() >= row) {
                left++;
                continue;
            }
            msg.put("read", true);
            JSONObject from = user("userId", String.valueOf(msg.getInt("fromUserId")));
            JSONObject item = item(msg.getInt("dataId"));
            list.put(new JSONObject().put("msgId", msg.getInt("msgId")).put("dataId", msg.getInt("dataId"))
                    .put("type", item.getInt("type"))
                    .put("title", item.getInt("type") == 3 ? item.optString("content") : item.getString("title"))
                    .put("content", twice(msg.getString("content"))).put("timeShow", msg.getString("time"))
                    .put("name", nameOf(from)).put("userPic", from == null ? "" : from.optString("imgUrl"))
                    .put("hospital", from == null ? "" : from.optString("hospitalName")));
        }
        return state(1).put("dataList", list).put("pageState", left > 0 ? 1 : 0);
    }

    private JSONObject newPost(int userId, int isNiming) throws Exception {
        JSONObject author = user("userId", String.valueOf(userId));
        JSONObject item = new JSONObject().put("dataId", mNextId++).put("type", 3).put("createUserId", userId)
                .put("title", "").put("content", "").put("imgs", "").put("company", author == null ? "" : author.optString("hospitalName"))
                .put("time", now()).put("readCount", 0).put("isNiming", isNiming).put("published", false)
                .put("lauds", new JSONArray());
        mItems.add(item);
        return item;
    }

    private JSONObject createPostImg(Map<String, String> p, Map<String, byte[]> files) throws Exception {
        byte[] image = files.get("img");
        if (image == null && p.get("file") != null) {
            image = java.util.Base64.getMimeDecoder().decode(p.get("file"));
        }
        int userId = num(p, "userId", -1);
        if (image == null || user("userId", String.valueOf(userId)) == null) {
            return state(0);
        }
        JSONObject item = item(num(p, "dataId", -1));
        if (item == null) {
            item = newPost(userId, num(p, "isNiming", 0));
        }
        String path = "upload/" + (mNextId++) + ".jpg";
        mUploads.put(path, image);
        String imgs = item.optString("imgs");
        item.put("imgs", imgs.isEmpty() ? path : imgs + "," + path);
        if (item.optString("bgImg").isEmpty()) {
            item.put("bgImg", path);
        }
        return state(1).put("imgUrl", path).put("dataId", item.getInt("dataId"));
    }

    private JSONObject vote(JSONObject item, int userId) throws Exception {
        JSONObject vote = item == null ? null : item.optJSONObject("vote");
        if (vote == null) {
            return new JSONObject().put("isVote", 0);
        }
        if (!vote.has("ballots")) {
            vote.put("ballots", new JSONObject());
        }
        JSONObject ballots = vote.getJSONObject("ballots");
        JSONArray options = vote.getJSONArray("options");
        int[] counts = new int[options.length()];
        for (java.util.Iterator<String> voters = ballots.keys(); voters.hasNext(); ) {
            counts[ballots.getInt(voters.next()) - 1]++;
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < options.length(); i++) {
            int percent = ballots.length() == 0 ? 0 : Math.round(100f * counts[i] / ballots.length());
            list.put(new JSONObject().put("option", options.getString(i)).put("voteNumber", percent + "%"));
        }
        String mine = String.valueOf(userId);
        return new JSONObject().put("isVote", 1).put("voteTitle", vote.getString("title"))
                .put("isVoted", ballots.has(mine) ? 1 : 0).put("voteOptionNumber", ballots.optInt(mine, 0))
                .put("optionCount", options.length()).put("optionVoteList", list);
    }
}
