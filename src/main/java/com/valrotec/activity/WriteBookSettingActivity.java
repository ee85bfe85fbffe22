/*
 * Lets the user edit a book's settings (title, primary and secondary category, tags, introduction,
 * public or private state and cover image) and returns the edited model to the calling screen.
 * onCreate binds the views, wires the listeners, fills the form from the WriteBookDetailModel
 * passed in the intent, and starts asynchronous loading of tags and categories, whose responses
 * are parsed into tagList and categories. Category, sub-category and tag choices are offered in
 * full-screen PopupWindows holding a ViewPager of paged three-column GridViews. These popups share
 * popupWindow, popupView, gridViews, currentPage and currentDot, so only the most recently built
 * popup is tracked. Submitting validates the form and starts EditBookInfoTask. saveResult copies
 * the fields back into bookModel and finishes with RESULT_OK.
 */
package com.valrotec.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valrotec.R;
import com.valrotec.adapter.MyViewPagerAdapter;
import com.valrotec.adapter.PagedStringAdapter;
import com.valrotec.application.MyApplication;
import com.valrotec.callback.IndexListener;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.StoragePaths;
import com.valrotec.data.model.Tag;
import com.valrotec.data.model.WriteBookDetailModel;
import com.valrotec.data.model.WriteClassificationModel;
import com.valrotec.util.DeviceUtil;
import com.valrotec.util.ImageUtils;
import com.valrotec.util.Logger;
import com.valrotec.util.ParamEncoder;
import com.valrotec.view.MyViewPager;
import com.valrotec.view.TagCloudLinkView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作品设置编辑页
 */
public class WriteBookSettingActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, IndexListener {

    /** 本地保存封面bitmap用的路径 */
    final static String BOOK_COVER_PATH = StoragePaths.APP_DIR + File.separator + "bookCover.png";
    /**
     * Index of the page shown in the open popup's ViewPager. Each show method resets it to 0, and
     * onPageSelected updates it.
     */
    int currentPage = 0;

    /**
     * Stays null until parseCategories gets a success response with a data array;
     * showCategoryPopup returns early while it is null.
     */
    List<WriteClassificationModel> categories;
    /**
     * Maps each secondary category title to its id string. findSubCategories fills it, and its
     * keys become the items of the sub-category popup.
     */
    Map<String, String> subCategoryMap;
    WriteClassificationModel selectedCategory;

    private EditText titleInput;
    TextView categoryText;
    TextView subCategoryText;
    TagCloudLinkView tagCloud;
    private EditText introInput;

    private MyViewPager viewPager;
    private MyViewPagerAdapter pagerAdapter;
    private View popupView;
    /**
     * Shared by the cover, category, sub-category and tag popups; each show method replaces it,
     * and dismiss clicks and onKeyDown act on whichever was assigned last.
     */
    PopupWindow popupWindow;
    /**
     * Index of the highlighted indicator dot, so updateDots can reset that dot before highlighting
     * the new one.
     */
    private int currentDot = 0;
    /**
     * One GridView per popup page, handed to MyViewPagerAdapter; it is rebuilt each time a popup
     * is shown.
     */
    private List<GridView> gridViews;

    String bookTitle;
    String introduction;
    /**
     * Mirrors the public/private radio group; saveResult maps true to state 0 and false to state
     * 9.
     */
    boolean isPublic = true;
    /** 是否手动修改过封面 */
    boolean hasEditedCover = false;

    /**
     * Candidate tags for the tag popup. parseTags replaces this list, and the list may become
     * null.
     */
    List<String> tagList = new ArrayList<>();

    /** 标签, 以逗号分隔 */
    String labels;
    /**
     * The ids are built with "" + int in readIntent and read back with Integer.parseInt in
     * saveResult, so they must hold a decimal integer by the time saveResult runs, otherwise a
     * NumberFormatException is thrown.
     */
    String tClassId;
    String tClassName;
    String nClassId;
    String nClassName;

    /** 作品详情model */
    WriteBookDetailModel bookModel;

    /** 缓存 bitmap 到本地 */
    private void saveCover(Bitmap bitmap) {
        ((MyApplication) getApplication()).setCachedBitmap(bitmap);
        // The bitmap goes into the application cache before the file is written, so bindViews can
        // restore it even when the write fails; any exception is printed and swallowed. PNG is
        // lossless, so the quality argument of 100 has no effect.
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(BOOK_COVER_PATH);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 解析作品分类 */
    void parseCategories(String response) {
        // Expects {code, data:[{id, title, secondClass:[{id, title}]}]}. categories is replaced
        // only when the code is a success code and data is an array; otherwise the earlier value,
        // possibly null, is kept.
        try {
            JSONObject obj = new JSONObject(response);
            int code = obj.optInt("code");
            if (isSuccessCode(code)) {
                JSONArray arr = obj.optJSONArray("data");
                if (arr != null) {
                    categories = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        // If an element is not an object, childObj is null and the next call
                        // throws; the catch below then leaves categories holding only the entries
                        // added so far.
                        JSONObject childObj = arr.optJSONObject(i);
                        WriteClassificationModel category = new WriteClassificationModel();
                        // The int id is turned into a string so findSubCategories can compare it
                        // with String.valueOf(bookModel.getTclassid()); a missing id reads as 0.
                        category.setFirstClassId("" + childObj.optInt("id"));
                        category.setFirstClassName(childObj.optString("title"));
                        JSONArray childArr = childObj.optJSONArray("secondClass");
                        if (childArr != null) {
                            // Keyed by title: if two secondary classes share a title, the later id
                            // overwrites the earlier one, so each title appears once in the popup.
                            Map<String, String> map = new HashMap<>();
                            for (int j = 0; j < childArr.length(); j++) {
                                JSONObject secondChildObj = childArr.optJSONObject(j);
                                if (secondChildObj != null)
                                    map.put(secondChildObj.optString("title"), secondChildObj.optString("id"));
                            }
                            category.setSecondClassMap(map);
                        }
                        categories.add(category);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void parseTags(String response) {
        // fastjson maps the whole response onto Tag. tagList is replaced only when parsing yields
        // an object, and it then takes getData() as is, null included.
        Tag tag = JSON.parseObject(response, Tag.class);
        if (tag != null) tagList = tag.getData();
    }

    // 显示点
    private void updateDots(int index) {
        // The dot box children are the ImageViews added by createDot. The category popups add
        // none, so getChildAt returns null and both null checks skip the update.
        LinearLayout dotBox = (LinearLayout) popupView.findViewById(R.id.popup_dot);
        ImageView last = (ImageView) dotBox.getChildAt(currentDot);
        ImageView current = (ImageView) dotBox.getChildAt(index);
        // 分类弹窗没有指示点
        if (null != last) {
            last.setBackgroundResource(R.mipmap.probably_not);
        }
        if (null != current) {
            current.setBackgroundResource(R.mipmap.probably);
        }
        // Remembered so the next page change can turn this dot off.
        currentDot = index;
    }

    private ImageView createDot(int index) {
        ImageView dot = new ImageView(this);
        // The first page starts highlighted, and currentDot is reset to 0 so the first page change
        // turns that dot off.
        if (index == 0) {
            dot.setBackgroundResource(R.mipmap.probably);
            currentDot = index;
        } else {
            dot.setBackgroundResource(R.mipmap.probably_not);
        }
        return dot;
    }

    /** 读取intent数据, 作品栏目数据 */
    private void readIntent() {
        // Writes into the views found by bindViews, so it must run after bindViews.
        Intent intent = getIntent();
        if (null != intent) {
            bookModel = (WriteBookDetailModel) intent.getSerializableExtra("model");
            if (null != bookModel) {
                labels = bookModel.getLabels();
                bookTitle = bookModel.getBooktitle();
                introduction = bookModel.getIntroduction();
                tClassId = "" + bookModel.getTclassid();
                tClassName = bookModel.getTclass();
                nClassId = "" + bookModel.getNclassid();
                nClassName = bookModel.getNclass();

                titleInput.setText(bookTitle);
                // The title of an existing book is shown but locked; validateInput still reads it
                // back into bookTitle.
                titleInput.setEnabled(false);
                categoryText.setText(tClassName);
                subCategoryText.setText(nClassName);
                if (null != introduction) {
                    // Removes &nbsp; entities from the stored introduction before showing and
                    // saving it.
                    introduction = introduction.replaceAll("&nbsp;", "");
                    introInput.setText(introduction);
                }
                // state 0:公开(yes) 9: 私密(no)
                ((RadioButton) findViewById(R.id.rdMember)).setChecked(9 == bookModel.getState());

                // Example: "a,b,c" adds three tags, and onIndexSelected(3) hides the empty-tag
                // tip. An empty labels string splits into one empty element, so one empty tag is
                // added and the tip is hidden.
                if (null != labels && null != labels.split(",")) {
                    String[] labelStrs = labels.split(",");
                    int count = labelStrs.length;
                    onIndexSelected(count);
                    for (int i = 0; i < count; i++) {
                        tagCloud.addTag(labelStrs[i]);
                        tagCloud.layoutTags();
                    }
                }
            }
        }
    }

    /**
     * 绑定views
     */
    private void bindViews() {
        // Must run before setListeners and readIntent, which both use these fields.
        titleInput = (EditText) findViewById(R.id.activity_write_book_setting_input_title);
        tagCloud = (TagCloudLinkView) findViewById(R.id.activity_write_book_setting_tag_cloud);
        categoryText = (TextView) findViewById(R.id.activity_write_book_setting_text_category);
        subCategoryText = (TextView) findViewById(R.id.activity_write_book_setting_text_sub_category);
        introInput = (EditText) findViewById(R.id.activity_write_book_setting_input_intro);

        // 初始化导航文字
        findViewById(R.id.title_right_text).setVisibility(View.GONE);
        findViewById(R.id.title_right_image).setVisibility(View.VISIBLE);
        findViewById(R.id.title_right_save).setVisibility(View.VISIBLE);

        // 恢复封面
        MyApplication application = (MyApplication) getApplication();
        // Restores a cover that saveCover cached in the application, so a recreated screen keeps
        // the picked image.
        if (null != application.getCachedBitmap()) {
            ImageView cover = (ImageView) findViewById(R.id.activity_write_book_setting_image_cover);
            cover.setImageBitmap(application.getCachedBitmap());
        }
    }

    /**
     * 设置事件监听
     */
    private void setListeners() {
        // The tag cloud reports to onIndexSelected, which toggles the empty-tag tip.
        tagCloud.setIndexListener(this);

        findViewById(R.id.tag_layout).setOnClickListener(this);
        findViewById(R.id.activity_write_book_setting_text_tag).setOnClickListener(this);

        findViewById(R.id.activity_write_book_setting_image_cover).setOnClickListener(this);
        findViewById(R.id.title_right_text).setOnClickListener(this);
        findViewById(R.id.title_right_save).setOnClickListener(this);

        findViewById(R.id.activity_write_book_setting_layout_category).setOnClickListener(this);
        findViewById(R.id.activity_write_book_setting_layout_sub_category).setOnClickListener(this);

        // 设置属性
        ((RadioGroup) findViewById(R.id.activity_write_book_setting_radiogroup_public_settings))
                .setOnCheckedChangeListener(this);
    }

    /**
     * Loads the tags; their task then loads the categories.
     */
    private void loadTags() {
        // the class URL answers the tags
        TagLoadTask tagTask = new TagLoadTask(this);
        // The uid is formatted into the URL template, and the result is signed before it is passed
        // to the task.
        String tagsUrl = ParamEncoder.signUrl(String.format(ApiUrls.BOOK_CLASS_URL, getUid()));
        tagTask.execute(new String[] { tagsUrl });
    }

    /**
     * 触发提交作品编辑
     */
    private void submit() {
        // As a side effect, validation fills bookTitle and introduction before the task starts;
        // the task receives only the access token.
        if (validateInput()) {
            EditBookInfoTask task = new EditBookInfoTask(this);
            task.execute(new String[] { getAccessToken() });
        }
    }

    private void showCoverPopup() {
        // The close, cancel, camera and album views all route to onClick.
        View view = View.inflate(this, R.layout.view_cover_selection, null);
        View close = view.findViewById(R.id.dialog_close);
        close.setOnClickListener(this);

        close = view.findViewById(R.id.btn_cancel);
        close.setOnClickListener(this);

        close = view.findViewById(R.id.dialog_camera);
        close.setOnClickListener(this);

        close = view.findViewById(R.id.dialog_phone);
        close.setOnClickListener(this);

        // The focusable popup receives key events, and back presses on its view go to
        // BookSettingBackKeyListener.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        view.setFocusableInTouchMode(true);

        popupWindow.setOutsideTouchable(true);
        // Gives the popup a background drawable, which the platform's PopupWindow needs before
        // outside touches can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        view.setOnKeyListener(new BookSettingBackKeyListener(this));

        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.FILL, 0, 0);
    }

    private void showCategoryPopup() {
        // Reset before the early return, so the page index never carries over from an earlier
        // popup.
        currentPage = 0;
        if (null == categories) {
            return;
        }

        int count = categories.size();

        // 获得总页数
        int pageCount = (int) Math.ceil(count / 12f);

        List<String> values = new ArrayList<>();
        // The names keep the order of categories; every page receives the full list plus its page
        // index.
        for (int i = 0; i < categories.size(); i++) {
            values.add(categories.get(i).getFirstClassName());
        }

        gridViews = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            GridView grid = new GridView(this);
            grid.setAdapter(new PagedStringAdapter(this, values, i));
            grid.setGravity(Gravity.CENTER);
            grid.setClickable(true);
            grid.setFocusable(true);
            // A transparent cache hint and selector hide the default pressed highlight.
            grid.setCacheColorHint(getResources().getColor(android.R.color.transparent));
            grid.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            grid.setNumColumns(3);

            // 设置item之间的竖间隔
            int textHeight = DeviceUtil.getTextSizeLimit(this);
            grid.setVerticalSpacing(textHeight);
            grid.setOnItemClickListener(new CategoryItemClickListener(this));
            gridViews.add(grid);
        }

        // Uses the same layout as the tag popup, but no dots are added here, so updateDots finds
        // no children.
        popupView = View.inflate(this, R.layout.coupon_status_dialog, null);
        View cancel = popupView.findViewById(R.id.dialog_close);
        cancel.setOnClickListener(this);

        viewPager = (MyViewPager) popupView.findViewById(R.id.coupon_dialog_view_pager);
        viewPager.setOnPageChangeListener(this);
        pagerAdapter = new MyViewPagerAdapter(this, gridViews);
        viewPager.setAdapter(pagerAdapter);

        // 注册监听事件
        setPopupKeyListener();

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        popupView.setFocusableInTouchMode(true);

        popupWindow.setOutsideTouchable(true);

        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.FILL, 0, 0);
    }

    private void showSubCategoryPopup() {
        currentPage = 0;

        // A primary category must be shown before the secondary list can open.
        if (TextUtils.isEmpty(categoryText.getText().toString())) {
            showToast(R.string.please_select_first_classfication_first);
            return;
        }

        // Stays null until findSubCategories finds a matching category, and in that case nothing
        // is shown.
        if (null == subCategoryMap) {
            return;
        }

        // Order follows HashMap iteration, not server order; the same list goes to
        // SubCategoryClickListener, so grid positions index into it.
        Set<String> titles = subCategoryMap.keySet();
        Iterator<String> iterator = titles.iterator();
        List<String> values = new ArrayList<>();
        while (iterator.hasNext()) {
            values.add(iterator.next());
        }

        // 获得总页数
        int pageCount = (int) Math.ceil(values.size() / 12f);

        gridViews = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            GridView grid = new GridView(this);
            grid.setAdapter(new PagedStringAdapter(this, values, i));
            grid.setGravity(Gravity.CENTER);
            grid.setClickable(true);
            grid.setFocusable(true);
            grid.setCacheColorHint(getResources().getColor(android.R.color.transparent));
            grid.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            grid.setNumColumns(3);

            // 设置item之间的竖间隔
            int textHeight = DeviceUtil.getTextSizeLimit(this);
            grid.setVerticalSpacing(textHeight);
            grid.setOnItemClickListener(new SubCategoryClickListener(this, values));
            gridViews.add(grid);
        }

        popupView = View.inflate(this, R.layout.coupon_status_dialog, null);
        View cancel = popupView.findViewById(R.id.dialog_close);
        cancel.setOnClickListener(this);
        TextView title = (TextView) popupView.findViewById(R.id.activity_book_property_edit_fragment_title);
        // Only this popup changes the title; the category popup keeps the layout's default.
        title.setText(R.string.write_book_setting_title_sub_category);

        viewPager = (MyViewPager) popupView.findViewById(R.id.coupon_dialog_view_pager);
        viewPager.setOnPageChangeListener(this);
        pagerAdapter = new MyViewPagerAdapter(this, gridViews);
        viewPager.setAdapter(pagerAdapter);

        // 注册监听事件
        setPopupKeyListener();

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        popupView.setFocusableInTouchMode(true);

        popupWindow.setOutsideTouchable(true);

        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.FILL, 0, 0);
    }

    private void showTagPopup() {
        // A null or empty list shows a message and builds no popup.
        if (null == tagList || 0 == tagList.size()) {
            showToast("获取到的标签信息为空");
            return;
        }

        currentPage = 0;

        gridViews = new ArrayList<>();

        int count = tagList.size();// 每页显示12个

        // 获得总页数
        int pageCount = (int) Math.ceil(count / 12f);

        int backgroundColor = getResources().getColor(android.R.color.transparent);
        ColorDrawable selectorColor = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        popupView = View.inflate(this, R.layout.coupon_status_dialog, null);
        LinearLayout dotBox = (LinearLayout) popupView.findViewById(R.id.popup_dot);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are in pixels, so the dots are spaced 12 px apart whatever the
        // screen density.
        dotParams.rightMargin = 12;

        for (int i = 0; i < pageCount; i++) {
            GridView grid = new GridView(this);
            // Every page receives the full tagList plus its page index i.
            grid.setAdapter(new PagedStringAdapter(this, tagList, i));
            grid.setGravity(Gravity.CENTER);
            grid.setCacheColorHint(backgroundColor);
            grid.setSelector(selectorColor);
            grid.setNumColumns(3);
            int textHeight = DeviceUtil.getTextSizeLimit(this);
            grid.setVerticalSpacing(textHeight);

            grid.setOnItemClickListener(new LabelItemClickListener(this));
            gridViews.add(grid);
            // Example: 20 tags give 2 pages and two dots, with the first highlighted; a single
            // page hides the dot box instead.
            if (pageCount > 1) {
                dotBox.addView(createDot(i), dotParams);
            } else {
                dotBox.setVisibility(View.GONE);
            }
        }

        View cancelImage = popupView.findViewById(R.id.dialog_close);
        cancelImage.setOnClickListener(this);

        viewPager = (MyViewPager) popupView.findViewById(R.id.coupon_dialog_view_pager);
        TextView title = (TextView) popupView.findViewById(R.id.activity_book_property_edit_fragment_title);
        title.setText(R.string.tag);
        viewPager.setOnPageChangeListener(this);
        pagerAdapter = new MyViewPagerAdapter(this, gridViews);
        viewPager.setAdapter(pagerAdapter);

        // 注册监听事件
        setPopupKeyListener();

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        popupView.setFocusableInTouchMode(true);

        popupWindow.setOutsideTouchable(true);

        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.FILL, 0, 0);
    }

    private void setPopupKeyListener() {
        if (null != popupView) {
            // Attached to the view of the popup built most recently.
            popupView.setOnKeyListener(new SettingDialogKeyListener(this));
        }
    }

    /** 回传编辑结果并关闭页面 */
    final void saveResult() {
        Intent data = new Intent();
        // bookModel comes from the intent and must be non-null here; the ids must parse as
        // integers.
        bookModel.setTclassid(Integer.parseInt(tClassId));
        bookModel.setTclass(tClassName);
        bookModel.setNclassid(Integer.parseInt(nClassId));
        bookModel.setNclass(nClassName);
        bookModel.setBooktitle(bookTitle);
        bookModel.setIntroduction(introduction);
        // state 0:公开 9: 私密
        bookModel.setState(isPublic ? 0 : 9);

        // 更新标签
        bookModel.setLabels(labels);

        data.putExtra("model", bookModel);
        // Tells the receiver whether a cropped cover was applied in this session.
        data.putExtra("hasEditCover", hasEditedCover);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Loads the categories; the label URL answers them. */
    final void loadCategories() {
        // The uid is formatted into the template and the URL is signed before the task runs.
        String categoriesUrl = ParamEncoder.signUrl(String.format(ApiUrls.BOOK_LABEL_URL, getUid()));
        CategoryLoadTask task = new CategoryLoadTask(this);
        task.execute(new String[] { categoriesUrl });
    }

    final void findSubCategories() {
        // Both the parsed categories and the intent's model are needed; otherwise subCategoryMap
        // stays as it was.
        if (null == categories || null == bookModel) {
            return;
        }

        for (int i = 0; i < categories.size(); i++) {
            WriteClassificationModel category = categories.get(i);
            // Compares string ids; the first match wins, and no match leaves subCategoryMap
            // unchanged.
            if (category.getFirstClassId().equals(String.valueOf(bookModel.getTclassid()))) {
                subCategoryMap = category.getSecondClassMap();
                return;
            }
        }

    }

    private void pickCoverBitmap() {
        FileOutputStream fos;
        try {
            Bitmap resizedBitmap = ImageUtils.getCroppedBitmap(this);
            // A null crop result leaves hasEditedCover and the shown cover untouched.
            if (null == resizedBitmap) {
                return;
            } else {
                hasEditedCover = true;
            }
            // Caches the bitmap and writes the PNG; the lines below show it and write the same
            // file a second time.
            saveCover(resizedBitmap);

            ImageView cover = (ImageView) findViewById(R.id.activity_write_book_setting_image_cover);
            cover.setImageBitmap(resizedBitmap);

            fos = new FileOutputStream(BOOK_COVER_PATH);
            resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: category, sub-category, introduction, then tags. The first failure
     * shows its message and returns false. The title is read but not checked, and introduction is
     * only refreshed once both categories pass.
     */
    private boolean validateInput() {
        boolean valid = false;

        bookTitle = titleInput.getText().toString();
        if (TextUtils.isEmpty(categoryText.getText())) {
            showToast(R.string.write_book_setting_category_not_selected);
        } else if (TextUtils.isEmpty(subCategoryText.getText())) {
            showToast(R.string.write_book_setting_sub_category_not_selected);
        } else {
            introduction = introInput.getText().toString();
            if (TextUtils.isEmpty(introduction)) {
                showToast(R.string.write_book_setting_error_introduction_never);
            } else {
                List<String> tags = tagCloud.getTags();
                if (null == tags || 0 == tags.size()) {
                    showToast(R.string.write_book_setting_tag_never);
                } else {
                    valid = true;
                }
            }
        }
        return valid;
    }

    // <editor-fold desc="==========================实现接口===========================">

    /** 标签添加删除回调 */
    @Override
    public void onIndexSelected(int index) {
        // An index of 0 means no tags, so the "add a tag" tip is shown; any other count hides it.
        findViewById(R.id.activity_write_book_setting_text_tag_tip).setVisibility(0 == index ? View.VISIBLE : View.GONE);
    }

    /**
     * 回调
     *
     * @param requestCode
     *            The integer request code originally supplied to
     *            startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode
     *            The integer result code returned by the child activity through its setResult().
     * @param data
     *            An Intent, which can return result data to the caller (various data can be attached to
     *            Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        switch (requestCode) {
        case 10011:
            // camera
            if (RESULT_OK == resultCode) {
                dismissPopup(popupWindow);
                // openCamera was given BOOK_COVER_PATH in onClick, so the crop starts from the
                // photo saved at that path.
                ImageUtils.startCrop(this, ImageUtils.getUriFromPath(this, BOOK_COVER_PATH), 3, 4, 180, 240);
            }
            break;
        case 10012:
            // image album
            if (RESULT_OK == resultCode && null != data) {
                dismissPopup(popupWindow);
                // The album result carries the picked image's Uri in data, which is why a null
                // intent is skipped.
                ImageUtils.startCrop(this, data.getData(), 3, 4, 180, 240);
            }
            break;
        case 10013:
            // 裁剪结果
            if (RESULT_OK == resultCode) {
                // 10013 is the crop result; pickCoverBitmap loads it and applies it as the cover.
                pickCoverBitmap();
            }
            break;
        case 1:
            if (RESULT_OK == resultCode) {
                // Request code 1 submits on RESULT_OK; any other result shows the negative-exit
                // message.
                submit();
            } else {
                showToast(R.string.write_book_setting_exit_confirm_negative);
            }
            break;

        default:
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only rdNotice means public; any other checked id makes the book private.
        isPublic = (checkedId == R.id.rdNotice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // title_right_text is hidden in bindViews but still wired, so both title buttons submit.
        case R.id.title_right_text:
            submit();
            break;
        case R.id.title_right_save:
            submit();
            break;
        case R.id.tag_layout:
        case R.id.activity_write_book_setting_text_tag:
            showTagPopup();
            break;
        case R.id.btn_cancel:
            // Close and cancel dismiss whichever popup was assigned last.
            dismissPopup(popupWindow);
            break;
        case R.id.dialog_close:
            dismissPopup(popupWindow);
            break;
        case R.id.activity_write_book_setting_image_cover:
            showCoverPopup();
            break;
        case R.id.dialog_camera:
            // The camera result returns to onActivityResult with code 10011; the cover popup stays
            // open until that result is OK.
            ImageUtils.openCamera(this, 10011, BOOK_COVER_PATH);
            break;
        case R.id.dialog_phone:
            ImageUtils.openAlbum(this, 10012);
            // Unlike the camera case, the album case dismisses the cover popup right after the
            // album is launched.
            dismissPopup(popupWindow);
            break;
        case R.id.activity_write_book_setting_layout_category:
            showCategoryPopup();
            break;
        case R.id.activity_write_book_setting_layout_sub_category:
            showSubCategoryPopup();
            break;
        default:
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // </editor-fold>

    // <editor-fold desc="==========================viewPager监听事件===========================">

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /** viewPager滚动切换回调 */
    @Override
    public void onPageSelected(int position) {
        // Keeps currentPage in step with swipes; dots are updated only in popups that have them.
        currentPage = position;
        Logger.info("dev_tag", currentPage + "页");
        updateDots(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // </editor-fold>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_write_book_setting);
        setTitleRes(R.string.setting);
        super.onCreate(savedInstanceState);

        // readIntent must come after bindViews because it writes into the found views, and after
        // setListeners so its setChecked call reaches onCheckedChanged.
        bindViews();
        initBackButton();
        initLoading();
        setListeners();
        readIntent();

        // Tags and then categories load asynchronously. Until the category response is parsed,
        // categories is null and the category popup does nothing.
        loadTags();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog and drops the reference when the screen is destroyed.
        dismissLoading();
        loadingDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截弹出弹窗的返回, 关闭弹窗
        if (KeyEvent.KEYCODE_BACK == keyCode
                && null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
