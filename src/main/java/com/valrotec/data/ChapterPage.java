/*
 * Downloads and stores a single chapter. The constructor builds the chapter request URL, and
 * startLoad sends it asynchronously with this object as the StringCallback. onResult strips the
 * reply and hands it to parseResponse. Code 0 means the chapter fields are parsed, the HTML is
 * turned into plain text and saved through ChapterDAO, and then the author cover download starts.
 * Login, order and charge codes instead fill the balance or purchase fields for the caller to
 * read. Every path ends in notifyResult, which reports success or failure to the owning CmBook.
 */
package com.valrotec.data;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.valrotec.callback.BitmapCallback;
import com.valrotec.callback.OnDownloadListener;
import com.valrotec.callback.StringCallback;
import com.valrotec.data.book.CmBook;
import com.valrotec.data.dao.ChapterDAO;
import com.valrotec.data.model.Book;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.Logger;
import com.valrotec.util.ParamEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class ChapterPage implements BitmapCallback, StringCallback {

    /**
     * Both neighbour ids become empty strings when the server sends "0", so an empty value means
     * there is no previous or next chapter.
     */
    private String prevChapterId;
    private String nextChapterId;
    private String chapterTitle;
    private String chapterId = null;
    private String content;
    private String authorName;
    private String authorSay;
    private String lastUpdate;
    private String authorCover;
    /**
     * Stays -1 until a reply is parsed, and also when the reply has no code field, so none of the
     * login, order or charge checks match.
     */
    private int resultCode = -1;

    private boolean isSingleBook;

    private String url;
    private String responseJson;

    private String message;

    /**
     * These money and length fields keep their earlier values when a later reply leaves them out,
     * since they are only ever overwritten.
     */
    private int chapterMoney;
    private int chargeLength;
    private int singleBookMoney;
    private int smsMoney;
    private int bonusMoney;
    private int vipMoney;

    private String buyMessage;

    private CmBook book;
    private String emptyText;
    private OnDownloadListener callback;

    /**
     * Only stores its arguments and builds the URL; no request is sent until startLoad is called.
     */
    public ChapterPage(CmBook book, String chapterId, boolean wholeBook, boolean autoSubscribe, OnDownloadListener callback) {
        this.chapterId = chapterId;
        this.book = book;
        this.callback = callback;
        setUrl(ParamEncoder.buildChapterUrl(book.resolveBookId(), chapterId, wholeBook, autoSubscribe));
    }

    /**
     * Does nothing when book is null, so the caller then gets no result at all.
     */
    private void notifyResult(boolean success) {
        Logger.debug("CharpterPage", "notifyResult(): " + (this.book != null));
        if (this.book != null) {
            Logger.debug("OrderChapterService", "notifyResult执行了");
            this.book.onChapterPageResult(this, success);
        }
    }

    private void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns false when any exception is thrown, for example when the reply has no data object
     * and the first optString fails on null.
     */
    private boolean parseChapterJson() {
        try {
            JSONObject data = new JSONObject(this.responseJson).optJSONObject("data");
            this.prevChapterId = data.optString("PrevID");
            this.nextChapterId = data.optString("NextID");
            if (TextUtils.equals(this.prevChapterId, "0")) {
                this.prevChapterId = "";
            }
            if (TextUtils.equals(this.nextChapterId, "0")) {
                this.nextChapterId = "";
            }
            this.chapterTitle = data.optString("chapterTitle");
            this.authorSay = data.optString("authorSay");
            this.authorName = data.optString("authorName");
            this.content = data.optString("Contents");
            this.lastUpdate = data.optString("lastUpdate");
            this.authorCover = data.optString("authorCover");
            // The order of the replacements matters: runs of four &nbsp; are replaced before
            // single ones, or each would turn into a plain space first. For example
            // "&nbsp;&nbsp;&nbsp;&nbsp;Hi</p>" becomes str + "Hi\r\n" + str.
            if (!TextUtils.isEmpty(this.content)) {
                String str = null;
                try {
                    str = new String(new byte[]{(byte) -29, (byte) -128, (byte) -128, (byte) -29, (byte) -128, (byte) -128}, "utf8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                this.content = this.content.replaceAll("&nbsp;&nbsp;&nbsp;&nbsp;", str);
                this.content = this.content.replaceAll("&nbsp;", " ");
                // The pattern also removes opening p tags that carry attributes; closing tags are
                // handled separately below.
                this.content = this.content.replaceAll("<p[^>]*>", "");
                this.content = this.content.replaceAll("&quot;", "\"");
                this.content = this.content.replaceAll("</p>", "\r\n" + str);
                this.content = this.content.replaceAll("<span[^>]*>", "");
                this.content = this.content.replaceAll("</span>", "");
                // Three spellings of the line break tag are covered, and all of them become CRLF.
                this.content = this.content.replaceAll("<br/>", "\r\n");
                this.content = this.content.replaceAll("<br />", "\r\n");
                this.content = this.content.replaceAll("<br>", "\r\n");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The JSON code defaults to -1 when it is missing.
     */
    private void parseResponse() {
        try {
            JSONObject json = new JSONObject(this.responseJson);
            this.message = json.optString("msg");
            this.resultCode = json.optInt("code", -1);
            // saveChapter calls notifyResult itself, so returning here keeps the book from being
            // notified twice.
            if (resultCode == 0) {
                parseChapterJson();
                saveChapter();
                return;
            }
            // A login-required reply skips both extra parsers and reports failure straight away.
            // Codes 10016 and 10017 read the balance, and 10014 and 10015 read the purchase
            // message.
            if (!isLoginRequired()) {
                if (isOrderRequired()) {
                    parseBalance();
                } else if (isChargeRequired()) {
                    parseBuyMessage();
                }
            }
            notifyResult(false);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(false);
        }
    }

    /**
     * Used for order-required replies. emptyText is cleared, and the three balance fields are only
     * set when userBalanceInfo is present.
     */
    private void parseBalance() {
        try {
            JSONObject data = new JSONObject(this.responseJson).optJSONObject("data");
            this.emptyText = "";
            this.chapterTitle = data.optString("chapterTitle");
            JSONObject balanceInfo = data.optJSONObject("userBalanceInfo");
            if (balanceInfo != null) {
                this.smsMoney = balanceInfo.optInt("SMSMoney", 0);
                this.bonusMoney = balanceInfo.optInt("BonusMoney", 0);
                this.vipMoney = balanceInfo.optInt("vipMoney", 0);
            }
            this.chapterMoney = data.optInt("chapterMoney", 0);
            this.isSingleBook = data.optBoolean("isSingleBook");
            this.singleBookMoney = data.optInt("singleBookMoney");
            this.chargeLength = data.optInt("chargeLength", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * buyMsg is read from the top level of the reply, but the balance is read from
     * data.userBalanceInfo.
     */
    private void parseBuyMessage() {
        try {
            JSONObject json = new JSONObject(this.responseJson);
            this.buyMessage = json.optString("buyMsg");
            if (!TextUtils.isEmpty(this.buyMessage)) {
                this.buyMessage = this.buyMessage.replaceAll("&quot;", "\"");
            }
            JSONObject balanceInfo = json.optJSONObject("data").optJSONObject("userBalanceInfo");
            if (balanceInfo != null) {
                this.smsMoney = balanceInfo.optInt("SMSMoney", 0);
                this.bonusMoney = balanceInfo.optInt("BonusMoney", 0);
                this.vipMoney = balanceInfo.optInt("vipMoney", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the chapter only when the result code is none of the login, order or charge codes and
     * both the content and chapter id are non-empty. Success means the DAO returned a row id
     * greater than 0.
     */
    public void saveChapter() {
        if (!isLoginRequired() && !isOrderRequired() && !isChargeRequired() && !TextUtils.isEmpty(this.content) && !TextUtils.isEmpty(this.chapterId)) {
            Logger.debug("CharpterPage", "writeToFile(): , cid: " + this.chapterId);
            Logger.debug("write_to_file", "check write_to_file");
            String bookId = this.book.resolveBookId();
            ChapterDAO chapterDAO = new ChapterDAO();
            Book book = new Book();
            book.setBid(bookId);
            book.setCid(this.chapterId);
            book.setPreCid(this.prevChapterId);
            book.setNextCid(this.nextChapterId);
            book.setChapterName(this.chapterTitle);
            book.setAuthorSay(this.authorSay);
            book.setAuthorName(this.authorName);
            book.setAuthorCoverUrl(this.authorCover);
            book.setChapterContent(this.content);
            book.setLastUpdateTime(this.lastUpdate);
            long rowId = chapterDAO.addChapter(book);
            // The cover download starts before the result is reported, but it runs asynchronously
            // and its outcome does not affect the result.
            updateAuthorCover();
            notifyResult(rowId > 0L);
            return;
        }
        Logger.debug("CharpterPage", "writeToFile() login or order or charge or content is null");
        notifyResult(false);
    }

    /**
     * Writes the cover as a quality-100 JPEG to author.img inside APP_DIR/<book id>, creating the
     * folder if needed. A null bitmap is ignored, and I/O errors are printed and dropped.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                File file = new File(StoragePaths.APP_DIR + File.separator + this.book.resolveBookId());
                if (!file.exists()) {
                    file.mkdirs();
                }
                OutputStream fileOutputStream = new FileOutputStream(new File(file, "author" + ".img"));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty or null reply is reported as a failure without being parsed.
     */
    @Override
    public void onResult(String str) {
        Logger.debug("CharpterPage", "onHttpRequestResult(): " + str);
        if (TextUtils.isEmpty(str)) {
            notifyResult(false);
            return;
        }
        // The reply passes through stripComments before any JSON parsing.
        this.responseJson = HttpUtils.stripComments(str);
        parseResponse();
    }

    /**
     * Resolves the cover address through ParamEncoder.resolveUrl and stores the result back in
     * authorCover before downloading.
     */
    public void updateAuthorCover() {
        if (!TextUtils.isEmpty(this.authorCover)) {
            this.authorCover = ParamEncoder.resolveUrl(this.authorCover);
            HttpUtils.downloadBitmapAsync(this.authorCover, this);
        }
    }

    /**
     * When the URL fails URLUtil.isValidUrl, it returns false and sends nothing, so no callback
     * ever fires.
     */
    public boolean startLoad() {
        String url = this.url;
        boolean isValidUrl = URLUtil.isValidUrl(url);
        if (isValidUrl) {
            // Clears any earlier reply so that a repeated load parses only the new one.
            this.responseJson = null;
            HttpUtils.httpRequestAsync(url, this);
        }
        return isValidUrl;
    }

    public boolean isLoginRequired() {
        return 10001 == this.resultCode;
    }

    public boolean isOrderRequired() {
        return 10016 == this.resultCode || 10017 == this.resultCode;
    }

    public boolean isChargeRequired() {
        return 10014 == this.resultCode || 10015 == this.resultCode;
    }

    public String getMessage() {
        return this.message;
    }

    public OnDownloadListener getCallback() {
        return this.callback;
    }

    public int getChapterMoney() {
        return this.chapterMoney;
    }

    public String getChapterTitle() {
        return this.chapterTitle;
    }

    public String getChapterId() {
        return this.chapterId;
    }

    public int getBonusMoney() {
        return this.bonusMoney;
    }

    public int getVipMoney() {
        return this.vipMoney;
    }

    public int getSmsMoney() {
        return this.smsMoney;
    }

    public int getChargeLength() {
        return this.chargeLength;
    }

    public boolean isSingleBook() {
        return this.isSingleBook;
    }

    public int getSingleBookMoney() {
        return this.singleBookMoney;
    }
}
