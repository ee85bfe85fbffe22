package com.valrotec.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The server's state: books (with volumes and chapters), users, fonts, classes, labels, notices
 * and comments, seeded from seed.json and changed by the requests. All access is synchronized on
 * the store by the server.
 */
class Store {

    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static class User {
        String uid, name, password, token, penName, levelImg, oType, openid;
        int balance, bonus, vipMoney, level, vip;
        boolean monthly, autoSubscribe, author;
        byte[] avatar;
        int avatarVersion;
        Set<String> bought = new LinkedHashSet<>();
        List<String[]> bookcase = new ArrayList<>();          // {bid, uploadTime}
        List<String[]> forumReplies = new ArrayList<>();      // {replyUser, replyContent, time}
        List<String[]> feedbackReplies = new ArrayList<>();   // {contents, time}
        List<String[]> feedback = new ArrayList<>();          // {contents, time, image?"1":"0"}
        List<String[]> orders = new ArrayList<>();            // {orderId, plat, amount, time, state}
        JSONObject application;
    }

    static class Chapter {
        String cid, titleNo, title, content, authorSay = "", autoTime = "";
        boolean vip, draft, auto, check;
        long lastUpdate;

        /** Published, or timed and its time has come. */
        boolean readable(long now) {
            if (draft) {
                return false;
            }
            if (auto) {
                return parseTime(autoTime) <= now;
            }
            return true;
        }
    }

    static class Volume {
        String id, title, remark = "";
        int order;
        List<Chapter> chapters = new ArrayList<>();
    }

    static class Book {
        String bid, title, author, authorUid, intro, tclass, nclass, labels;
        int serial, status, chapterMoney, singleBookMoney, hits, saveNumber, forumTopic, tclassid, nclassid;
        boolean singleBook, check = true;
        Color color;
        byte[] cover;
        int coverVersion;
        long lastUpdate;
        List<Volume> volumes = new ArrayList<>();

        List<Volume> sortedVolumes() {
            List<Volume> list = new ArrayList<>(volumes);
            list.sort(Comparator.comparingInt(v -> v.order));
            return list;
        }

        /** Chapters a reader may see, in volume order. */
        List<Chapter> readableChapters(long now) {
            List<Chapter> list = new ArrayList<>();
            for (Volume v : sortedVolumes()) {
                for (Chapter c : v.chapters) {
                    if (c.readable(now)) {
                        list.add(c);
                    }
                }
            }
            return list;
        }

        boolean hasVip() {
            for (Volume v : volumes) {
                for (Chapter c : v.chapters) {
                    if (c.vip) {
                        return true;
                    }
                }
            }
            return false;
        }

        int length() {
            int n = 0;
            for (Volume v : volumes) {
                for (Chapter c : v.chapters) {
                    n += c.content.length();
                }
            }
            return n;
        }
    }

    static class Font {
        int id, downloads;
        String name, file;
        Color color;
        byte[] data;
    }

    final Map<String, Book> books = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Font> fonts = new ArrayList<>();
    final JSONArray classes;
    final JSONArray labels;
    final JSONArray notices;
    final List<String[]> comments = new ArrayList<>();    // {bid, cid, user, content, time}
    final int monthlyPrice;
    private int nextId = 20000;

    Store() throws IOException {
        JSONObject seed = JSON.parseObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
        for (Object o : seed.getJSONArray("books")) {
            JSONObject b = (JSONObject) o;
            Book book = new Book();
            book.bid = b.getString("bid");
            book.title = b.getString("title");
            book.author = b.getString("author");
            book.authorUid = b.getString("authorUid");
            book.intro = b.getString("intro");
            book.serial = b.getIntValue("serial");
            book.status = b.getIntValue("status");
            book.chapterMoney = b.getIntValue("chapterMoney");
            book.singleBook = b.getBooleanValue("singleBook");
            book.singleBookMoney = b.getIntValue("singleBookMoney");
            book.hits = b.getIntValue("hits");
            book.saveNumber = b.getIntValue("saveNumber");
            book.forumTopic = b.getIntValue("forumTopic");
            book.tclassid = b.getIntValue("tclassid");
            book.tclass = b.getString("tclass");
            book.nclassid = b.getIntValue("nclassid");
            book.nclass = b.getString("nclass");
            book.labels = b.getString("labels");
            book.color = Color.decode(b.getString("color"));
            for (Object vo : b.getJSONArray("volumes")) {
                JSONObject v = (JSONObject) vo;
                Volume volume = new Volume();
                volume.id = v.getString("id");
                volume.title = v.getString("title");
                volume.remark = v.getString("remark");
                volume.order = v.getIntValue("order");
                for (Object co : v.getJSONArray("chapters")) {
                    JSONObject c = (JSONObject) co;
                    Chapter chapter = new Chapter();
                    chapter.cid = c.getString("cid");
                    chapter.titleNo = c.getString("titleNo");
                    chapter.title = c.getString("title");
                    chapter.content = c.getString("content");
                    chapter.authorSay = c.getString("authorSay");
                    chapter.vip = c.getBooleanValue("vip");
                    chapter.check = true;
                    chapter.lastUpdate = parseTime(c.getString("lastUpdate"));
                    book.lastUpdate = Math.max(book.lastUpdate, chapter.lastUpdate);
                    volume.chapters.add(chapter);
                }
                book.volumes.add(volume);
            }
            books.put(book.bid, book);
        }
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            User user = new User();
            user.uid = u.getString("uid");
            user.name = u.getString("name");
            user.password = u.getString("password");
            user.token = u.getString("token");
            user.penName = u.getString("penName");
            user.balance = u.getIntValue("balance");
            user.bonus = u.getIntValue("bonus");
            user.vipMoney = u.getIntValue("vipMoney");
            user.level = u.getIntValue("level");
            user.vip = u.getIntValue("vip");
            user.levelImg = u.getString("levelImg");
            user.monthly = u.getBooleanValue("monthly");
            user.autoSubscribe = u.getBooleanValue("autoSubscribe");
            user.author = u.getBooleanValue("author");
            for (Object co : u.getJSONArray("bookcase")) {
                JSONObject c = (JSONObject) co;
                user.bookcase.add(new String[] {c.getString("bid"), c.getString("uploadTime")});
            }
            for (Object ro : u.getJSONArray("forumReplies")) {
                JSONObject r = (JSONObject) ro;
                user.forumReplies.add(new String[] {r.getString("replyUser"), r.getString("replyContent"), r.getString("time")});
            }
            for (Object ro : u.getJSONArray("feedbackReplies")) {
                JSONObject r = (JSONObject) ro;
                user.feedbackReplies.add(new String[] {r.getString("contents"), r.getString("time")});
            }
            users.put(user.uid, user);
        }
        for (Object o : seed.getJSONArray("fonts")) {
            JSONObject f = (JSONObject) o;
            Font font = new Font();
            font.id = f.getIntValue("id");
            font.name = f.getString("name");
            font.file = f.getString("file");
            font.downloads = f.getIntValue("downloads");
            font.color = Color.decode(f.getString("color"));
            font.data = resource(font.file);
            fonts.add(font);
        }
        classes = seed.getJSONArray("classes");
        labels = seed.getJSONArray("labels");
        notices = seed.getJSONArray("notices");
        for (Object o : seed.getJSONArray("comments")) {
            JSONObject c = (JSONObject) o;
            comments.add(new String[] {c.getString("bid"), c.getString("cid"), c.getString("user"), c.getString("content"), c.getString("time")});
        }
        monthlyPrice = seed.getIntValue("monthlyPrice");
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("missing resource " + name);
            }
            return in.readAllBytes();
        }
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    User userByName(String name) {
        for (User u : users.values()) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    /** OAuth sign-in: the user of (oType, openid), created on first sign-in. */
    User oauthUser(String oType, String openid, String nickName) {
        for (User u : users.values()) {
            if (openid.equals(u.openid) && oType.equals(u.oType)) {
                return u;
            }
        }
        User user = new User();
        user.uid = newId();
        user.oType = oType;
        user.openid = openid;
        user.name = nickName == null || nickName.isEmpty() ? "用户" + user.uid : nickName;
        user.token = "tok-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        user.levelImg = "star";
        user.level = 1;
        users.put(user.uid, user);
        return user;
    }

    /** Finds a chapter and its volume in a book. */
    static Object[] findChapter(Book book, String cid) {
        for (Volume v : book.volumes) {
            for (Chapter c : v.chapters) {
                if (c.cid.equals(cid)) {
                    return new Object[] {v, c};
                }
            }
        }
        return null;
    }

    /** The book and volume holding a chapter, over all books. */
    Object[] findChapter(String cid) {
        for (Book b : books.values()) {
            Object[] found = findChapter(b, cid);
            if (found != null) {
                return new Object[] {b, found[0], found[1]};
            }
        }
        return null;
    }

    static Volume findVolume(Book book, String vid) {
        for (Volume v : book.volumes) {
            if (v.id.equals(vid)) {
                return v;
            }
        }
        return null;
    }

    /** Pays price from bonus first, then balance. */
    static boolean pay(User user, int price) {
        if (user.bonus + user.balance < price) {
            return false;
        }
        int fromBonus = Math.min(user.bonus, price);
        user.bonus -= fromBonus;
        user.balance -= price - fromBonus;
        return true;
    }

    static String format(long time) {
        return new SimpleDateFormat(TIME).format(new Date(time));
    }

    /** Parses "2026-11-01 08:00:00" and the app's unpadded "2026-1-5 9:3:00". */
    static long parseTime(String s) {
        if (s == null || s.trim().isEmpty()) {
            return 0;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("y-M-d H:m:s");
            f.setLenient(false);
            return f.parse(s.trim()).getTime();
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat("y-M-d H:m").parse(s.trim()).getTime();
            } catch (ParseException e2) {
                return 0;
            }
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain solid PNG, the placeholder for covers, avatars and font previews. */
    static byte[] png(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
