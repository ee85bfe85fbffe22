/*
 * Keeps the list of downloadable fonts, taken either from the server or from a cached font.json
 * file. fetchFontList requests the signed font list URL, and parseFontList rewrites the cache only
 * when the reply's code is 0. loadCachedFontList parses the cached file without writing it. Both
 * fill the same fontList field, and a failed or empty reply leaves the previous list in place,
 * which findFont then searches.
 */
package com.valrotec.data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.valrotec.data.model.FontStyleModel;
import com.valrotec.util.FileUtil;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.ParamEncoder;

public class FontManager {

    /**
     * Both paths sit under StoragePaths.APP_DIR, so they are fixed when the class loads.
     */
    public static final String FONT_DIR = StoragePaths.APP_DIR + File.separator + "font";
    public static final String FONT_JSON_PATH = FONT_DIR + File.separator + "font.json";

    private static FontManager instance = null;
    private List<FontStyleModel> fontList;

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    private void saveFontJson(String fontJson) {
        FileUtil.writeFile(FONT_JSON_PATH, fontJson, false);
    }

    /**
     * The save flag tells a network reply, which is cached, apart from a cache read, which is not
     * rewritten. A null argument, a non-zero code or an empty data array leaves fontList
     * unchanged.
     */
    private void parseFontList(boolean save, String fontJson) {
        if (fontJson != null) {
            try {
                JSONObject root = new JSONObject(fontJson);
                int code = root.optInt("code", -1);
                if (code == 0) {
                    if (save) {
                        saveFontJson(fontJson);
                    }
                    JSONArray fontArray = root.optJSONArray("data");
                    if (fontArray != null && fontArray.length() > 0) {
                        this.fontList = new ArrayList();
                        for (int i = 0; i < fontArray.length(); i++) {
                            JSONObject json = fontArray.optJSONObject(i);
                            // Null array items are skipped, so the list can be shorter than the
                            // array.
                            if (json != null) {
                                FontStyleModel font = new FontStyleModel();
                                font.setId(json.optInt("id", 0));
                                font.setName(json.optString("FontName", ""));
                                font.setFileSize((long) json.optInt("FileSize", 0));
                                font.setDownloadCount(json.optInt("DownLoadNum", 0));
                                // The cover and download addresses both pass through
                                // ParamEncoder.resolveUrl before they are stored.
                                font.setCoverUrl(ParamEncoder.resolveUrl(json.optString("FontPattern", "")));
                                font.setDownLoadUrl(ParamEncoder.resolveUrl(json.optString("DownloadUrl", "")));
                                this.fontList.add(font);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Searches linearly and returns the first font with a matching id, or null when the list is
     * null, empty or has no match.
     */
    public FontStyleModel findFont(int id) {
        if (this.fontList != null && !this.fontList.isEmpty()) {
            for (int i = 0; i < this.fontList.size(); i++) {
                FontStyleModel font = this.fontList.get(i);
                if (id == font.getId()) {
                    return font;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * The list the caller gets is whatever fontList holds after parsing, so a failed request
     * returns the last list loaded, or null if none was ever loaded.
     */
    public List<FontStyleModel> fetchFontList() {
        String result = HttpUtils.httpRequest(ParamEncoder.signUrl(ApiUrls.FONT_LIST_URL));
        parseFontList(true, result);
        return this.fontList;
    }

    /**
     * Without a cache file it simply returns the current fontList, which may be null.
     */
    public List<FontStyleModel> loadCachedFontList() {
        if (FileUtil.isFile(FONT_JSON_PATH)) {
            parseFontList(false, FileUtil.readFile(FONT_JSON_PATH));
        }
        return this.fontList;
    }
}
