package com.valrotec.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The author side, /api/creation/...: works, volumes, chapters (draft, publish, timed, release,
 * move, delete), classes, labels and the author application. Every request needs a known
 * userToken (10001), and a work may only be changed by its author.
 */
class Creation {

    private final StubServer server;
    private final Store store;
    private final StubServer.Request req;
    private Store.User user;

    Creation(StubServer server, StubServer.Request req) {
        this.server = server;
        this.store = server.store;
        this.req = req;
    }

    JSONObject answer(String action) {
        // As the app's callers read them: getBookClass answers the labels and getBookLable the classes.
        if (action.equals("getBookClass")) {
            JSONObject o = StubServer.ok("ok");
            o.put("data", store.labels);
            return o;
        }
        if (action.equals("getBookLable")) {
            JSONObject o = StubServer.ok("ok");
            o.put("data", store.classes);
            return o;
        }
        user = store.userByToken(req.get("userToken"));
        if (user == null) {
            return StubServer.notLoggedIn();
        }
        switch (action) {
            case "applyAuthor":
                return applyAuthor();
            case "getAuthorWorks":
                return works();
            case "addAuthorWorks":
                return addWork();
            case "editAuthorWorks":
                return editWork();
            case "getVolume":
                return volumes();
            case "addVolume":
                return addVolume();
            case "editVolume":
                return editVolume();
            case "delVolume":
                return delVolume();
            case "addChapter":
                return saveChapter(null);
            case "editchapter":
                return saveChapter(req.get("cid"));
            case "getDraftContent":
                return draft();
            case "releasechapter":
                return release();
            case "delChapter":
                return delChapter();
            case "movechapter":
                return move();
            default:
                return null;
        }
    }

    private static JSONObject error(String msg) {
        return StubServer.error(StubServer.ERROR, msg);
    }

    /** The user's own work, or null. */
    private Store.Book work(String bid) {
        Store.Book b = store.books.get(bid);
        return b != null && user.uid.equals(b.authorUid) ? b : null;
    }

    private JSONObject applyAuthor() {
        String penName = req.get("busername").trim();
        if (penName.isEmpty()) {
            return error("请填写笔名");
        }
        if (req.get("intro").length() > 200) {
            return error("简介不能超过200字");
        }
        JSONObject application = new JSONObject(true);
        application.put("busername", penName);
        application.put("intro", req.get("intro"));
        application.put("telphone", req.get("telphone"));
        application.put("userofqq", req.get("userofqq"));
        user.application = application;
        user.penName = penName;
        user.author = true;
        return StubServer.ok("申请成功，您已成为作者");
    }

    private JSONObject works() {
        List<Store.Book> mine = new ArrayList<>();
        for (Store.Book b : store.books.values()) {
            if (user.uid.equals(b.authorUid)) {
                mine.add(b);
            }
        }
        JSONArray data = new JSONArray();
        for (Store.Book b : StubServer.page(mine, req.getInt("page", 1), req.getInt("pageSize", 0))) {
            JSONObject item = new JSONObject(true);
            item.put("bid", Integer.parseInt(b.bid));
            item.put("booktitle", b.title);
            item.put("hits", b.hits);
            item.put("lastUpdate", Store.format(b.lastUpdate));
            item.put("cover", server.coverUrl(b));
            item.put("saveNumber", b.saveNumber);
            item.put("forumTopic", b.forumTopic);
            item.put("booklength", b.length());
            item.put("tclassid", b.tclassid);
            item.put("tclass", b.tclass);
            item.put("nclassid", b.nclassid);
            item.put("nclass", b.nclass);
            item.put("Labels", b.labels);
            item.put("state", b.status);
            item.put("Introduction", b.intro);
            item.put("isVip", b.hasVip());
            item.put("isCheck", b.check);
            data.add(item);
        }
        JSONObject o = StubServer.ok("ok");
        o.put("data", data);
        return o;
    }

    /** Title, classes, introduction, labels, state (0 public, 9 private) and a new cover. */
    private void readWork(Store.Book b) {
        if (!req.get("booktitle").trim().isEmpty()) {
            b.title = req.get("booktitle").trim();
        }
        if (req.params.containsKey("state")) {
            b.status = req.getInt("state", b.status);
        }
        b.tclassid = req.getInt("tclassid", b.tclassid);
        if (req.params.containsKey("tclass")) {
            b.tclass = req.get("tclass");
        }
        b.nclassid = req.getInt("nclassid", b.nclassid);
        if (req.params.containsKey("nclass")) {
            b.nclass = req.get("nclass");
        }
        if (req.params.containsKey("Introduction")) {
            b.intro = req.get("Introduction");
        }
        if (req.params.containsKey("Labels")) {
            b.labels = req.get("Labels");
        }
        byte[] cover = req.files.get("imageData");
        if (cover != null && cover.length > 0) {
            b.cover = cover;
            b.coverVersion++;
        }
        b.lastUpdate = System.currentTimeMillis();
    }

    private JSONObject addWork() {
        if (!user.author) {
            return error("请先申请成为作者");
        }
        if (req.get("booktitle").trim().isEmpty()) {
            return error("请填写作品名称");
        }
        Store.Book b = new Store.Book();
        b.bid = store.newId();
        b.authorUid = user.uid;
        b.author = user.penName != null ? user.penName : user.name;
        b.intro = "";
        b.labels = "";
        b.tclass = "";
        b.nclass = "";
        b.color = new java.awt.Color(0x5a8f5a);
        b.chapterMoney = 5;
        readWork(b);
        Store.Volume v = new Store.Volume();
        v.id = store.newId();
        v.title = "正文";
        v.order = 1;
        b.volumes.add(v);
        store.books.put(b.bid, b);
        JSONObject o = StubServer.ok("作品创建成功");
        o.put("data", Integer.parseInt(b.bid));
        return o;
    }

    private JSONObject editWork() {
        Store.Book b = work(req.get("bid"));
        if (b == null) {
            return error("作品不存在");
        }
        readWork(b);
        return StubServer.ok("作品修改成功");
    }

    private JSONObject volumes() {
        Store.Book b = work(req.get("bid"));
        if (b == null) {
            return error("作品不存在");
        }
        JSONArray data = new JSONArray();
        for (Store.Volume v : StubServer.page(b.sortedVolumes(), req.getInt("page", 1), req.getInt("pageSize", 0))) {
            JSONObject item = new JSONObject(true);
            item.put("id", v.id);
            item.put("chapterCount", v.chapters.size());
            item.put("Remark", v.remark);
            item.put("volumeTitle", v.title);
            item.put("volumeOrder", String.valueOf(v.order));
            JSONArray chapters = new JSONArray();
            for (Store.Chapter c : v.chapters) {
                JSONObject ch = new JSONObject(true);
                ch.put("cid", c.cid);
                ch.put("isVip", c.vip);
                ch.put("isCheck", c.check);
                ch.put("isDraft", c.draft);
                ch.put("Title", c.title);
                ch.put("chapterLength", c.content.length());
                ch.put("lastUpdate", Store.format(c.lastUpdate));
                ch.put("isAuto", c.auto);
                ch.put("autoTime", c.autoTime);
                chapters.add(ch);
            }
            item.put("ChapterInfo", chapters);
            data.add(item);
        }
        JSONObject o = StubServer.ok("ok");
        o.put("data", data);
        return o;
    }

    private JSONObject addVolume() {
        Store.Book b = work(req.get("bid"));
        if (b == null) {
            return error("作品不存在");
        }
        if (req.get("volumeTitle").trim().isEmpty()) {
            return error("请填写分卷名称");
        }
        Store.Volume v = new Store.Volume();
        v.id = store.newId();
        v.title = req.get("volumeTitle").trim();
        v.remark = req.get("Remark");
        v.order = req.getInt("volumeOrder", b.volumes.size() + 1);
        b.volumes.add(v);
        JSONObject o = StubServer.ok("分卷创建成功");
        o.put("data", v.id);
        return o;
    }

    private JSONObject editVolume() {
        Store.Book b = work(req.get("bid"));
        Store.Volume v = b == null ? null : Store.findVolume(b, req.get("id"));
        if (v == null) {
            return error("分卷不存在");
        }
        if (!req.get("volumeTitle").trim().isEmpty()) {
            v.title = req.get("volumeTitle").trim();
        }
        if (req.params.containsKey("Remark")) {
            v.remark = req.get("Remark");
        }
        int order = req.getInt("volumeOrder", v.order);
        if (order < 0 || order > 100) {
            return error("分卷排序应在0-100之间");
        }
        v.order = order;
        return StubServer.ok("分卷修改成功");
    }

    private JSONObject delVolume() {
        Store.Book b = work(req.get("bid"));
        Store.Volume v = b == null ? null : Store.findVolume(b, req.get("id"));
        if (v == null) {
            return error("分卷不存在");
        }
        if (!v.chapters.isEmpty()) {
            return error("分卷下还有章节，不能删除");
        }
        b.volumes.remove(v);
        return StubServer.ok("分卷已删除");
    }

    /**
     * addChapter (cid null) and editchapter. isAuto=1 publishes at autoTime; otherwise isDraft=1
     * keeps a draft, and isDraft=0 publishes now.
     */
    private JSONObject saveChapter(String cid) {
        Store.Book b = work(req.get("bid"));
        if (b == null) {
            return error("作品不存在");
        }
        Store.Chapter c;
        Store.Volume from = null;
        if (cid == null) {
            c = new Store.Chapter();
            c.cid = store.newId();
        } else {
            Object[] found = Store.findChapter(b, cid);
            if (found == null) {
                return error("章节不存在");
            }
            from = (Store.Volume) found[0];
            c = (Store.Chapter) found[1];
        }
        Store.Volume to = req.get("vid").isEmpty() && from != null ? from : Store.findVolume(b, req.get("vid"));
        if (to == null) {
            return error("分卷不存在");
        }
        String title = req.get("chapterTitle").trim();
        if (title.isEmpty()) {
            title = req.get("titleContent").trim();
        }
        if (title.isEmpty()) {
            return error("请填写章节名称");
        }
        // A timed publish comes as isAuto=1 with isDraft=1 (PublishChapterTask).
        boolean auto = req.getBool("isAuto");
        boolean draft = !auto && req.getBool("isDraft");
        if (auto && Store.parseTime(req.get("autoTime")) == 0) {
            return error("定时发布时间不正确");
        }
        c.title = title;
        c.titleNo = req.get("titleNo");
        c.content = req.get("chapterContent");
        c.vip = req.getBool("isVip");
        c.draft = draft;
        c.auto = auto;
        c.autoTime = auto ? req.get("autoTime") : "";
        c.check = !draft;
        c.lastUpdate = auto ? Store.parseTime(c.autoTime) : System.currentTimeMillis();
        if (from != to) {
            if (from != null) {
                from.chapters.remove(c);
            }
            to.chapters.add(c);
        }
        b.lastUpdate = System.currentTimeMillis();
        JSONObject o = StubServer.ok(draft ? "草稿已保存" : auto ? "已设置定时发布" : "章节已发布");
        o.put("data", c.cid);
        return o;
    }

    private JSONObject draft() {
        Store.Book b = work(req.get("bid"));
        Object[] found = b == null ? null : Store.findChapter(b, req.get("cid"));
        if (found == null) {
            return error("章节不存在");
        }
        Store.Volume v = (Store.Volume) found[0];
        Store.Chapter c = (Store.Chapter) found[1];
        JSONObject d = new JSONObject(true);
        d.put("titleNo", c.titleNo == null ? "" : c.titleNo);
        d.put("volumeTitle", v.title);
        d.put("chapterTitle", c.title);
        d.put("Contents", StubServer.html(c.content));
        d.put("vid", v.id);
        JSONObject o = StubServer.ok("ok");
        o.put("data", d);
        return o;
    }

    /** The user's chapter {book, volume, chapter} by cid alone, or null. */
    private Object[] ownChapter() {
        Object[] found = store.findChapter(req.get("cid"));
        if (found == null || !user.uid.equals(((Store.Book) found[0]).authorUid)) {
            return null;
        }
        return found;
    }

    private JSONObject release() {
        Object[] found = ownChapter();
        if (found == null) {
            return error("章节不存在");
        }
        Store.Chapter c = (Store.Chapter) found[2];
        c.draft = false;
        c.auto = false;
        c.autoTime = "";
        c.check = true;
        c.lastUpdate = System.currentTimeMillis();
        ((Store.Book) found[0]).lastUpdate = c.lastUpdate;
        return StubServer.ok("章节已发布");
    }

    private JSONObject delChapter() {
        Object[] found = ownChapter();
        if (found == null) {
            return error("章节不存在");
        }
        ((Store.Volume) found[1]).chapters.remove(found[2]);
        return StubServer.ok("章节已删除");
    }

    /** Moves cid into volume vid after chapter tcid ("0": to the top of the volume). */
    private JSONObject move() {
        Store.Book b = work(req.get("bid"));
        Object[] found = b == null ? null : Store.findChapter(b, req.get("cid"));
        Store.Volume to = b == null ? null : Store.findVolume(b, req.get("vid"));
        if (found == null || to == null) {
            return error("章节或分卷不存在");
        }
        Store.Chapter c = (Store.Chapter) found[1];
        String tcid = req.get("tcid");
        if (c.cid.equals(tcid)) {
            return StubServer.ok("章节已移动");
        }
        Store.Chapter target = null;
        if (!tcid.isEmpty() && !"0".equals(tcid)) {
            for (Store.Chapter x : to.chapters) {
                if (x.cid.equals(tcid)) {
                    target = x;
                }
            }
            if (target == null) {
                return error("目标章节不存在");
            }
        }
        ((Store.Volume) found[0]).chapters.remove(c);
        int at = target == null ? 0 : to.chapters.indexOf(target) + 1;
        to.chapters.add(at, c);
        return StubServer.ok("章节已移动");
    }
}
