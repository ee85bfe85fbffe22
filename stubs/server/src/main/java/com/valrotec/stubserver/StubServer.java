/*
 * Stand-in for the app's server (data/ApiUrls: HOST/api/..., /login/user_oauth and the web pages): a small
 * JDK HttpServer on 127.0.0.1 that answers every endpoint and page the app calls from an in-memory store
 * seeded from seed.json; the app reaches it through the "Domain" preference (util/DomainConfig).
 */
package com.valrotec.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    static final int NOT_LOGGED_IN = 10001;
    static final int ERROR = 1;

    private final HttpServer server;
    private final ExecutorService executor;
    final Store store;
    private final Pages pages;

    private StubServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
        this.pages = new Pages(this);
        this.executor = Executors.newFixedThreadPool(8);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer s = start(port);
        System.out.println("listening on " + s.getBaseUrl());
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        StubServer s = new StubServer(http, new Store());
        http.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ------------------------------------------------------------------ request

    /** One request: its path, its parameters (query, form or multipart fields), files and cookie. */
    static class Request {
        String method, path;
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> cookies = new HashMap<>();

        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** "1" and "true" are true. */
        boolean getBool(String name) {
            String v = get(name).trim();
            return "1".equals(v) || "true".equalsIgnoreCase(v);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request req = parse(ex);
            Object[] answer;
            synchronized (store) {
                answer = route(req);
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, (String) answer[0], (byte[]) answer[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Request parse(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        parseQuery(ex.getRequestURI().getRawQuery(), req.params);
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) {
                    req.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null) {
            if (type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, req);
            } else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
            }
        }
        // "sign" is the app's name for "key" after .replace("key","sign"): the same signature.
        if (!req.params.containsKey("key") && req.params.containsKey("sign")) {
            req.params.put("key", req.params.get("sign"));
        }
        return req;
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** multipart/form-data: plain fields into params, parts with a filename into files. */
    private static void parseMultipart(byte[] body, String type, Request req) {
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) {
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (name != null) {
                if (filename != null) {
                    req.files.put(name, data);
                } else {
                    req.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String attr) {
        for (String part : headers.split("[;\r\n]")) {
            part = part.trim();
            if (part.startsWith(attr + "=")) {
                return part.substring(attr.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ routing

    private Object[] route(Request req) {
        String p = req.path;
        if (p.startsWith("/api/")) {
            JSONObject json = api(p.substring("/api/".length()), req);
            return json == null ? null : new Object[] {"application/json; charset=utf-8",
                    json.toJSONString().getBytes(StandardCharsets.UTF_8)};
        }
        if (p.equals("/login/user_oauth")) {
            return new Object[] {"application/json; charset=utf-8", login(req).toJSONString().getBytes(StandardCharsets.UTF_8)};
        }
        byte[] image = image(p);
        if (image != null) {
            return new Object[] {p.endsWith(".ttf") ? "application/octet-stream" : "image/png", image};
        }
        String html = pages.page(req);
        return html == null ? null : new Object[] {"text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)};
    }

    private JSONObject api(String name, Request req) {
        switch (name) {
            case "app_active_statistics":
            case "share_statistics":
                return ok("ok");
            case "addFontDownloadNum":
                for (Store.Font f : store.fonts) {
                    if (String.valueOf(f.id).equals(req.get("fid"))) {
                        f.downloads++;
                    }
                }
                return ok("ok");
            case "getFontList":
                return fontList();
            case "getBookInfo":
                return bookInfo(req);
            case "getRecommendedBooks":
                return recommended();
            case "getBookDirectory":
                return directory(req);
            case "getBookChapterContent":
                return chapterContent(req);
            case "getBookCaseDirectory":
                return bookcase(req);
            case "operationBookCase":
                return bookcaseOperation(req);
            case "getUserInfo":
                return userInfo(req);
            case "getMyForumReply":
                return forumReply(req);
            case "getUserFeedback":
                return feedbackList(req);
            case "addUserFeedback":
                return addFeedback(req);
            case "saveavatar":
                return saveAvatar(req);
            default:
                if (name.startsWith("creation/")) {
                    return new Creation(this, req).answer(name.substring("creation/".length()));
                }
                return null;
        }
    }

    // ------------------------------------------------------------------ answers

    static JSONObject ok(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", 0);
        o.put("msg", msg);
        o.put("Message", msg);
        return o;
    }

    static JSONObject error(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("Message", msg);
        return o;
    }

    static JSONObject notLoggedIn() {
        return error(NOT_LOGGED_IN, "请先登录");
    }

    String coverUrl(Store.Book b) {
        return getBaseUrl() + "/cover/" + b.bid + ".png?v=" + b.coverVersion;
    }

    String avatarUrl(Store.User u) {
        return getBaseUrl() + "/avatar/" + u.uid + ".png?v=" + u.avatarVersion;
    }

    /** The user fields login and getUserInfo answer, with the server's own address as Domain. */
    JSONObject userData(Store.User u) {
        JSONObject d = new JSONObject(true);
        d.put("userId", u.uid);
        d.put("userName", u.name);
        d.put("userToken", u.token);
        d.put("userBalance", String.valueOf(u.balance));
        d.put("isAuthor", u.author);
        d.put("Domain", getBaseUrl());
        d.put("Avatar", avatarUrl(u));
        d.put("userLevel", u.level);
        d.put("userVip", u.vip);
        d.put("userAvatar", u.levelImg == null ? "" : u.levelImg);
        return d;
    }

    private JSONObject login(Request req) {
        String oType = req.get("oType");
        Store.User user;
        if ("4".equals(oType)) {
            user = store.userByName(req.get("userName"));
            if (user == null || user.password == null || !user.password.equalsIgnoreCase(req.get("userPassword").trim())) {
                return error(10002, "用户名或密码错误");
            }
        } else {
            String openid = req.get("openid");
            if (openid.isEmpty() || oType.isEmpty()) {
                return error(ERROR, "登录参数错误");
            }
            user = store.oauthUser(oType, openid, req.get("busername"));
        }
        JSONObject o = ok("登录成功");
        o.put("data", userData(user));
        return o;
    }

    private JSONObject userInfo(Request req) {
        Store.User u = store.userByToken(req.get("userToken"));
        if (u == null) {
            return notLoggedIn();
        }
        JSONObject o = ok("ok");
        o.put("data", userData(u));
        return o;
    }

    private JSONObject forumReply(Request req) {
        Store.User u = store.userByToken(req.get("userToken"));
        if (u == null) {
            return notLoggedIn();
        }
        long after = req.getInt("preTime", 0) * 1000L;
        String[] latest = null;
        for (String[] r : u.forumReplies) {
            if (Store.parseTime(r[2]) > after && (latest == null || Store.parseTime(r[2]) >= Store.parseTime(latest[2]))) {
                latest = r;
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("replyUser", latest == null ? "" : latest[0]);
        d.put("replyContent", latest == null ? "" : latest[1]);
        JSONObject o = ok("ok");
        o.put("data", d);
        return o;
    }

    private JSONObject feedbackList(Request req) {
        Store.User u = store.userByToken(req.get("userToken"));
        if (u == null) {
            return notLoggedIn();
        }
        long after = req.getInt("timeafter", 0) * 1000L;
        JSONArray list = new JSONArray();
        for (String[] r : u.feedbackReplies) {
            if (Store.parseTime(r[1]) > after) {
                JSONObject item = new JSONObject(true);
                item.put("addtime", r[1]);
                item.put("contents", r[0]);
                list.add(item);
            }
        }
        JSONObject o = ok("ok");
        o.put("data", list);
        return o;
    }

    /** Keeps the feedback; the service desk acknowledges it with a reply the app fetches later. */
    private JSONObject addFeedback(Request req) {
        Store.User u = store.userByToken(req.get("userToken"));
        if (u == null) {
            return notLoggedIn();
        }
        String contents = req.get("contents");
        boolean image = req.files.containsKey("imageData");
        if (contents.trim().isEmpty() && !image) {
            return error(ERROR, "反馈内容不能为空");
        }
        long now = System.currentTimeMillis();
        u.feedback.add(new String[] {contents, Store.format(now), image ? "1" : "0"});
        u.feedbackReplies.add(new String[] {"已收到您的反馈：" + (image ? "[图片]" : contents), Store.format(now)});
        return ok("提交成功");
    }

    private JSONObject saveAvatar(Request req) {
        Store.User u = store.userByToken(req.get("userToken"));
        if (u == null) {
            return notLoggedIn();
        }
        byte[] image = req.files.get("imageData");
        if (image == null || image.length == 0) {
            return error(ERROR, "请选择头像");
        }
        u.avatar = image;
        u.avatarVersion++;
        return ok("头像保存成功");
    }

    private JSONObject fontList() {
        JSONArray list = new JSONArray();
        for (Store.Font f : store.fonts) {
            JSONObject item = new JSONObject(true);
            item.put("id", f.id);
            item.put("FontName", f.name);
            item.put("FileSize", (f.data.length + 1023) / 1024);
            item.put("DownLoadNum", f.downloads);
            item.put("FontPattern", "/font/" + f.id + ".png");
            item.put("DownloadUrl", "/font/" + f.file);
            list.add(item);
        }
        JSONObject o = ok("ok");
        o.put("data", list);
        return o;
    }

    /** A book readers may see: public, with at least one readable chapter. */
    boolean isPublic(Store.Book b) {
        return b.status != 9 && !b.readableChapters(System.currentTimeMillis()).isEmpty();
    }

    private JSONObject bookInfo(Request req) {
        Store.Book b = store.books.get(req.get("bid"));
        if (b == null || !isPublic(b)) {
            return error(ERROR, "书籍不存在");
        }
        JSONObject d = new JSONObject(true);
        d.put("bid", b.bid);
        d.put("author", b.author);
        d.put("booktitle", b.title);
        d.put("Introduction", b.intro);
        d.put("state", b.serial);
        d.put("firstCid", b.readableChapters(System.currentTimeMillis()).get(0).cid);
        d.put("cover", coverUrl(b));
        JSONObject o = ok("ok");
        o.put("data", d);
        return o;
    }

    private JSONObject recommended() {
        JSONArray list = new JSONArray();
        for (Store.Book b : store.books.values()) {
            if (isPublic(b)) {
                JSONObject item = new JSONObject(true);
                item.put("bid", b.bid);
                item.put("booktitle", b.title);
                list.add(item);
            }
        }
        JSONObject o = ok("ok");
        o.put("data", list);
        return o;
    }

    /** Pages of list: page is 1-based. */
    static <T> List<T> page(List<T> list, int page, int pageSize) {
        if (pageSize <= 0) {
            return list;
        }
        int from = Math.max(0, (Math.max(page, 1) - 1) * pageSize);
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return list.subList(from, Math.min(list.size(), from + pageSize));
    }

    private JSONObject directory(Request req) {
        Store.Book b = store.books.get(req.get("bid"));
        if (b == null || !isPublic(b)) {
            return error(ERROR, "书籍不存在");
        }
        List<Store.Chapter> all = b.readableChapters(System.currentTimeMillis());
        List<Store.Chapter> shown = page(all, req.getInt("page", 1), req.getInt("pageSize", 0));
        JSONArray table = new JSONArray();
        for (Store.Chapter c : shown) {
            int i = all.indexOf(c);
            JSONObject item = new JSONObject(true);
            item.put("id", c.cid);
            item.put("Title", c.title);
            item.put("PrevID", i > 0 ? all.get(i - 1).cid : "0");
            item.put("NextID", i < all.size() - 1 ? all.get(i + 1).cid : "0");
            item.put("isVip", c.vip);
            item.put("lastUpdate", Store.format(c.lastUpdate));
            table.add(item);
        }
        JSONObject d = new JSONObject(true);
        d.put("total", all.size());
        d.put("PageTable", table);
        JSONObject o = ok("ok");
        o.put("data", d);
        return o;
    }

    /**
     * A chapter. Free chapters are open to all; a VIP chapter needs a known user (10001) and is
     * open to monthly subscribers, its author and its buyers. Otherwise, with subscribe=1 or the user's
     * auto-subscribe flag, it is bought when the balance (bonus + balance) covers the price; when
     * it does not, 10014 (chapter) / 10015 (whole book) asks for a recharge; without either flag
     * 10016 (chapter) / 10017 (whole book) asks for an order. A book sold whole (singleBook) is
     * bought whole.
     */
    private JSONObject chapterContent(Request req) {
        Store.Book b = store.books.get(req.get("bid"));
        long now = System.currentTimeMillis();
        if (b == null) {
            return error(ERROR, "书籍不存在");
        }
        List<Store.Chapter> all = b.readableChapters(now);
        Store.Chapter c = null;
        for (Store.Chapter x : all) {
            if (x.cid.equals(req.get("cid"))) {
                c = x;
            }
        }
        if (c == null) {
            return error(ERROR, "章节不存在");
        }
        if (c.vip) {
            Store.User u = store.userByToken(req.get("userToken"));
            if (u == null) {
                return notLoggedIn();
            }
            String item = b.singleBook ? "book:" + b.bid : "chapter:" + c.cid;
            if (!u.monthly && !u.uid.equals(b.authorUid) && !u.bought.contains(item)) {
                int price = b.singleBook ? b.singleBookMoney : b.chapterMoney;
                boolean order = req.getBool("subscribe") || u.autoSubscribe;
                boolean covered = u.bonus + u.balance >= price;
                if (order && covered) {
                    Store.pay(u, price);
                    u.bought.add(item);
                } else {
                    JSONObject balance = new JSONObject(true);
                    balance.put("SMSMoney", u.balance);
                    balance.put("BonusMoney", u.bonus);
                    balance.put("vipMoney", u.vipMoney);
                    JSONObject d = new JSONObject(true);
                    d.put("chapterTitle", c.title);
                    d.put("userBalanceInfo", balance);
                    d.put("chapterMoney", b.singleBook ? b.singleBookMoney : b.chapterMoney);
                    d.put("isSingleBook", b.singleBook);
                    d.put("singleBookMoney", b.singleBookMoney);
                    d.put("chargeLength", c.content.length());
                    JSONObject o;
                    if (covered) {
                        o = error(b.singleBook ? 10017 : 10016, "本章为VIP章节，请订阅后阅读");
                    } else {
                        o = error(b.singleBook ? 10015 : 10014, "余额不足，请充值");
                        o.put("buyMsg", (b.singleBook ? "本书需要" : "本章需要") + price + "原创币，您的余额为"
                                + (u.bonus + u.balance) + "原创币，请充值后阅读");
                    }
                    o.put("data", d);
                    return o;
                }
            }
        }
        int i = all.indexOf(c);
        Store.User author = store.users.get(b.authorUid);
        JSONObject d = new JSONObject(true);
        d.put("PrevID", i > 0 ? all.get(i - 1).cid : "0");
        d.put("NextID", i < all.size() - 1 ? all.get(i + 1).cid : "0");
        d.put("chapterTitle", c.title);
        d.put("authorSay", c.authorSay == null ? "" : c.authorSay);
        d.put("authorName", b.author);
        d.put("Contents", html(c.content));
        d.put("lastUpdate", Store.format(c.lastUpdate));
        d.put("authorCover", author != null ? avatarUrl(author) : coverUrl(b));
        b.hits++;
        JSONObject o = ok("ok");
        o.put("data", d);
        return o;
    }

    /** Plain text lines as the HTML paragraphs chapter text is served in. */
    static String html(String text) {
        StringBuilder sb = new StringBuilder();
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                sb.append("<p>").append(line.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                        .append("</p>");
            }
        }
        return sb.toString();
    }

    private JSONObject bookcase(Request req) {
        Store.User u = store.userByToken(req.get("userToken"));
        if (u == null) {
            return notLoggedIn();
        }
        List<String[]> list = new ArrayList<>(u.bookcase);
        list.removeIf(e -> !store.books.containsKey(e[0]));
        list.sort((a, b) -> b[1].compareTo(a[1]));
        JSONArray data = new JSONArray();
        for (String[] e : page(list, req.getInt("page", 1), req.getInt("pageSize", 10))) {
            Store.Book b = store.books.get(e[0]);
            JSONObject item = new JSONObject(true);
            item.put("bid", b.bid);
            item.put("author", b.author);
            item.put("cover", coverUrl(b));
            item.put("booktitle", b.title);
            item.put("uploadTime", e[1]);
            data.add(item);
        }
        JSONObject o = ok(String.valueOf(list.size()));
        o.put("data", data);
        return o;
    }

    /** otype 1 adds the (comma-separated) bids to the cloud shelf, 0 removes them. */
    private JSONObject bookcaseOperation(Request req) {
        Store.User u = store.userByToken(req.get("userToken"));
        if (u == null) {
            return notLoggedIn();
        }
        String now = Store.format(System.currentTimeMillis());
        for (String bid : req.get("bid").split(",")) {
            bid = bid.trim();
            if (bid.isEmpty()) {
                continue;
            }
            final String id = bid;
            u.bookcase.removeIf(e -> e[0].equals(id));
            if ("1".equals(req.get("otype")) && store.books.containsKey(bid)) {
                u.bookcase.add(new String[] {bid, now});
            }
        }
        return ok("操作成功");
    }

    private byte[] image(String p) {
        String[] parts = p.split("/");
        if (parts.length != 3) {
            return null;
        }
        String file = parts[2];
        String id = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
        switch (parts[1]) {
            case "cover": {
                Store.Book b = store.books.get(id);
                if (b == null) {
                    return null;
                }
                return b.cover != null ? b.cover : Store.png(90, 120, b.color);
            }
            case "avatar": {
                Store.User u = store.users.get(id);
                if (u == null) {
                    return null;
                }
                return u.avatar != null ? u.avatar : Store.png(64, 64, new java.awt.Color(0x8899aa));
            }
            case "font":
                for (Store.Font f : store.fonts) {
                    if (file.equals(f.file)) {
                        return f.data;
                    }
                    if (file.equals(f.id + ".png")) {
                        return Store.png(200, 40, f.color);
                    }
                }
                return null;
            default:
                return null;
        }
    }
}
