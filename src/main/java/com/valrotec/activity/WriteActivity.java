/*
 * Collects a new book's title, introduction, cover, top category, sub-category and tags, validates
 * them, and starts AddWorkTask. onCreate starts LabelLoadTask, and parseLabels and parseClasses
 * turn JSON text into labelList and classList. Each picker is a full-screen PopupWindow holding a
 * ViewPager of three-column GridViews with dot indicators. All pickers share the popupWindow,
 * popupView, pager, gridViews, currentPage and currentDot fields, so only the latest popup is
 * tracked. Camera (10011) and gallery (10012) results go through a crop step (10013) before the
 * cover is shown and saved to COVER_PATH.
 */
package com.valrotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.adapter.MyViewPagerAdapter;
import com.valrotec.adapter.PagedStringAdapter;
import com.valrotec.callback.IndexListener;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.StoragePaths;
import com.valrotec.data.model.WriteBookDetailModel;
import com.valrotec.data.model.WriteClassificationModel;
import com.valrotec.util.DateFormatUtil;
import com.valrotec.util.DeviceUtil;
import com.valrotec.util.ImageUtils;
import com.valrotec.util.Logger;
import com.valrotec.util.ParamEncoder;
import com.valrotec.view.MyViewPager;
import com.valrotec.view.TagCloudLinkView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布建书
 *
 */
public class WriteActivity extends BaseActivity implements OnPageChangeListener, OnClickListener, IndexListener {
    /**
     * One file serves as both the camera output and the saved cropped cover; each new cover
     * overwrites it.
     */
    static final String COVER_PATH = StoragePaths.APP_DIR + File.separator + "bookCover.png";
    // 页面与下拉控件
    PopupWindow popupWindow;
    /**
     * Holds the chosen tags; validateInput requires at least one.
     */
    TagCloudLinkView tagCloud;
    TextView topClassView, subClassView;
    private View popupView; // 弹出窗口的根视图
    private MyViewPager pager;
    private MyViewPagerAdapter pagerAdapter;
    /**
     * Set only after a successful crop; validateInput treats null as no cover chosen.
     */
    private Bitmap coverBitmap;
    /**
     * Each task is created at most once, so repeated load calls never start a second request.
     */
    private LabelLoadTask labelTask;
    private ClassLoadTask classTask;

    // 页码与点的位置
    private int currentDot = 0;
    /**
     * Reset to 0 whenever a grid popup opens, and updated by onPageSelected.
     */
    int currentPage = 0;

    /**
     * Pages of the open grid popup, rebuilt by each show method.
     */
    private List<GridView> gridViews;
    // 模型
    List<WriteClassificationModel> classList;
    WriteClassificationModel selectedClass;
    /**
     * Sub-category title to id for the chosen top category. showSubClassPopup shows nothing while
     * this is null.
     */
    Map<String, String> classMap;
    /**
     * Starts as an empty list, so showLabelPopup shows its toast until parseLabels fills it.
     */
    List<String> labelList = new ArrayList<String>();
    // 待发布的建书字段
    String labels;
    /**
     * first is the top category and second the sub-category; openBookDetail parses both ids as
     * integers, so they must be numeric strings.
     */
    Pair<String, String> classIds, classNames;
    String bookTitle, introduction;

    /**
     * 解析分类数据
     */
    void parseClasses(String json) {
        try {
            // classList is replaced only when the reply has a success code and a data array;
            // otherwise the previous list, null at first, is kept.
            JSONObject jobject = new JSONObject(json);
            int code = jobject.optInt("code", -1);
            if (this.isSuccessCode(code)) {
                JSONArray dataArray = jobject.optJSONArray("data");
                if (dataArray != null) {
                    classList = new ArrayList<WriteClassificationModel>();
                    for (int j = 0; j < dataArray.length(); j++) {
                        // A null entry makes the next call throw; the outer catch then leaves
                        // classList holding the entries parsed so far.
                        JSONObject childObject = dataArray.optJSONObject(j);
                        WriteClassificationModel model = new WriteClassificationModel();
                        // Top-level ids are read as ints and turned into text, so a missing id
                        // becomes "0".
                        model.setFirstClassId(childObject.optInt("id") + "");
                        model.setFirstClassName(childObject.optString("title"));
                        JSONArray subClassArray = childObject.optJSONArray("secondClass");
                        if (subClassArray != null) {
                            // Keyed by title, so two sub-categories with the same title keep only
                            // the later id, and the server's order is not kept.
                            Map<String, String> subClassMap = new HashMap<>();
                            for (int i = 0; i < subClassArray.length(); i++) {// 遍历二级分类
                                JSONObject subObject = subClassArray.optJSONObject(i);
                                if (subObject != null) {
                                    String title = subObject.optString("title");
                                    String id = subObject.optString("id");
                                    subClassMap.put(title, id);
                                }
                            }
                            model.setSecondClassMap(subClassMap);
                        }
                        classList.add(model);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析标签
     */
    void parseLabels(String content) {
        // Null or empty content leaves labelList untouched.
        if (!TextUtils.isEmpty(content)) {
            Logger.debug("WriteActivity", "before");
            try {
                JSONObject jsonObject = new JSONObject(content);
                int code = jsonObject.optInt("code", -1);
                if (isSuccessCode(code)) {
                    // getJSONArray throws when data is absent or not an array, and the catch keeps
                    // the old list. A throw after the new list is made leaves it partly filled.
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    if (dataArray != null) {
                        labelList = new ArrayList<String>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            labelList.add(dataArray.getString(i));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新选中的标签页
     */
    private void updateDots(int selectedPosition) {
        // Moves the orange highlight from currentDot to the selected page's dot; both dots must
        // exist in the current popup's dot box.
        LinearLayout dotBox = (LinearLayout) popupView.findViewById(R.id.ll_dot_box);
        ImageView newDot = (ImageView) dotBox.getChildAt(selectedPosition);
        ImageView oldDot = (ImageView) dotBox.getChildAt(currentDot);
        oldDot.setBackgroundResource(R.drawable.dot_gray);
        newDot.setBackgroundResource(R.drawable.dot_orange);
        currentDot = selectedPosition;
    }

    /**
     * 创建标签页的点
     */
    private ImageView createDot(int i) {
        ImageView dot = new ImageView(this);
        // The first page's dot starts orange and resets currentDot, so each new popup begins with
        // page 0 highlighted.
        if (i == 0) {
            dot.setBackgroundResource(R.drawable.dot_orange);
            currentDot = i;
        } else {
            dot.setBackgroundResource(R.drawable.dot_gray);
        }
        return dot;
    }

    /**
     * 跳转到建书详情页
     */
    final void openBookDetail(int bid) {
        WriteBookDetailModel model = new WriteBookDetailModel();
        model.setBid(bid);
        model.setLabels(labels);
        // Integer.parseInt throws NumberFormatException if either id is not numeric, and nothing
        // here catches it.
        model.setTclassid(Integer.parseInt(classIds.first));
        model.setNclassid(Integer.parseInt(classIds.second));
        model.setTclass(classNames.first);
        model.setNclass(classNames.second);
        model.setBooktitle(bookTitle);
        // The last-update field is today's date in yyyy-MM-dd form, and the cover field starts
        // empty.
        model.setLastUpdate(DateFormatUtil.formatDate("yyyy-MM-dd", new Date()));
        model.setIntroduction(introduction);
        model.setCover("");

        Intent intent = new Intent(this, WriteBookDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        intent.putExtras(bundle);
        intent.putExtra("isFromWrite", true);
        startActivity(intent);
        // Because this page finishes, pressing back on the detail page does not return to the
        // filled form.
        finish();
    }

    /**
     * 页面组件绑定
     */
    private void bindViews() {
        tagCloud = (TagCloudLinkView) findViewById(R.id.tag_area);
        topClassView = (TextView) findViewById(R.id.maxClass);
        subClassView = (TextView) findViewById(R.id.subClass);
    }

    /**
     * 监听器绑定
     */
    private void setListeners() {
        tagCloud.setIndexListener(this);
        findViewById(R.id.label_layout).setOnClickListener(this);
        findViewById(R.id.cover_button).setOnClickListener(this);
        findViewById(R.id.cover_image).setOnClickListener(this);
        findViewById(R.id.next_button).setOnClickListener(this);
        findViewById(R.id.next_text).setOnClickListener(this);
        findViewById(R.id.top_class_layout).setOnClickListener(this);
        findViewById(R.id.sub_class_layout).setOnClickListener(this);
    }

    /**
     * 加载标签
     */
    private void loadLabels() {
        if (labelTask == null) {
            labelTask = new LabelLoadTask(this);
            String labelUrl = String.format(ApiUrls.BOOK_CLASS_URL, getUid());
            // The URL, formatted with the uid, is signed by ParamEncoder before the task runs.
            labelTask.execute(ParamEncoder.signUrl(labelUrl));
        }
    }

    /**
     * 发布建书
     */
    private void uploadBook() {
        if (validateInput()) {
            // Nothing is sent unless every check in validateInput passes; the access token is the
            // task's only argument.
            new AddWorkTask(this).execute(getAccessToken());
        }
    }

    /**
     * 弹出选择封面窗口
     */
    private void showCoverPopup() {
        View view = View.inflate(this, R.layout.view_cover_popup, null);
        view.findViewById(R.id.cancelPopup).setOnClickListener(this);
        view.findViewById(R.id.btn_camera).setOnClickListener(this);
        view.findViewById(R.id.btn_gallery).setOnClickListener(this);
        // The last argument makes the popup focusable, so it takes key events from the activity.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // Needed for the view's key listener to receive key events while the popup has focus.
        view.setFocusableInTouchMode(true);
        popupWindow.setOutsideTouchable(true);
        view.setOnKeyListener(new WritePopupKeyListener(WriteActivity.this));
        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.FILL, 0, 0);
    }

    /**
     * 弹出一级分类窗口
     */
    private void showCategoryPopup() {
        // Page tracking restarts at 0 for each new popup.
        currentPage = 0;
        if (classList != null) {
            // Twelve names per page: 25 categories give ceil(25 / 12.0) = 3 pages, and 12 give 1.
            // An empty list gives 0 pages, so no grids or dots are built.
            int pageCount = (int) Math.ceil(classList.size() / 12.0F);
            List<String> classNameList = new ArrayList<String>();
            for (int i = 0; i < classList.size(); i++) {
                classNameList.add(classList.get(i).getFirstClassName());
            }

            popupView = View.inflate(this, R.layout.view_label_popup, null);
            LinearLayout dotBox = (LinearLayout) popupView.findViewById(R.id.ll_dot_box);
            LinearLayout.LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p.rightMargin = 12;
            gridViews = new ArrayList<GridView>();
            for (int i = 0; i < pageCount; i++) {
                GridView gridView = new GridView(this);
                gridView.setAdapter(new PagedStringAdapter(this, classNameList, i));
                gridView.setGravity(Gravity.CENTER);
                gridView.setClickable(true);
                gridView.setFocusable(true);
                gridView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
                gridView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                gridView.setNumColumns(3);
                gridView.setVerticalSpacing(DeviceUtil.getTextSizeLimit(this));
                gridView.setOnItemClickListener(new ClassSelectListener(this));
                gridViews.add(gridView);
                // Dots appear only when there is more than one page; with exactly one page the dot
                // box is hidden.
                if (pageCount > 1) {
                    dotBox.addView(createDot(i), p);
                } else {
                    dotBox.setVisibility(View.GONE);
                }
            }

            // Tapping the popup background dismisses it through onClick.
            popupView.findViewById(R.id.popup_layout).setOnClickListener(this);
            pager = (MyViewPager) popupView.findViewById(R.id.viewpager);
            pager.setOnPageChangeListener(this);
            pagerAdapter = new MyViewPagerAdapter(this, gridViews);
            pager.setAdapter(pagerAdapter);
            // popupView was just replaced, so the back-key listener is attached to the new view.
            setPopupKeyListener();
            popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            popupView.setFocusableInTouchMode(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.FILL, 0, 0);
        }
    }

    /**
     * 弹出二级分类窗口
     */
    private void showSubClassPopup() {
        currentPage = 0;
        // A sub-category list needs a top category first; an empty top label shows a prompt
        // instead.
        String className = topClassView.getText().toString();
        if (TextUtils.isEmpty(className)) {
            showToast(R.string.text_please_select_classification);
        } else if (classMap != null) {
            // Items follow the map's key order, not the order in the server reply.
            Set<String> keys = classMap.keySet();
            List<String> subClassList = new ArrayList<String>();
            for (String key : keys) {
                subClassList.add(key);
            }

            popupView = View.inflate(this, R.layout.view_label_popup, null);
            LinearLayout dotBox = (LinearLayout) popupView.findViewById(R.id.ll_dot_box);
            LinearLayout.LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p.rightMargin = 12;

            int pageCount = (int) Math.ceil(subClassList.size() / 12.0F);
            gridViews = new ArrayList<>();
            for (int i = 0; i < pageCount; i++) {
                GridView gridView = new GridView(this);
                gridView.setAdapter(new PagedStringAdapter(this, subClassList, i));
                gridView.setGravity(Gravity.CENTER);
                gridView.setClickable(true);
                gridView.setFocusable(true);
                gridView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
                gridView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                gridView.setNumColumns(3);
                gridView.setVerticalSpacing(DeviceUtil.getTextSizeLimit(this));
                // The listener receives the same list the grids page through.
                gridView.setOnItemClickListener(new SubClassSelectListener(this, subClassList));
                gridViews.add(gridView);
                if (pageCount > 1) {
                    dotBox.addView(createDot(i), p);
                } else {
                    dotBox.setVisibility(View.GONE);
                }
            }

            TextView subWriteClass = (TextView) popupView.findViewById(R.id.tv_bottom_publish);
            subWriteClass.setText(R.string.submit_book_class);

            popupView.findViewById(R.id.popup_layout).setOnClickListener(this);
            pager = (MyViewPager) popupView.findViewById(R.id.viewpager);
            pager.setOnPageChangeListener(this);
            pagerAdapter = new MyViewPagerAdapter(this, gridViews);
            pager.setAdapter(pagerAdapter);
            setPopupKeyListener();
            popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            popupView.setFocusableInTouchMode(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.FILL, 0, 0);
        }
    }

    /**
     * 弹窗是返回按钮监听
     */
    private void setPopupKeyListener() {
        if (null != popupView) {
            popupView.setOnKeyListener(new WriteDropdownKeyListener(WriteActivity.this));
        }
    }

    /**
     * 弹出标签弹窗
     */
    private void showLabelPopup() {
        // A null or empty label list gives a toast instead of an empty popup.
        if (labelList == null || labelList.size() == 0) {
            showToast("获取到的标签信息为空");
        } else {
            currentPage = 0;
            int pageCount = (int) Math.ceil(labelList.size() / 12.0F);
            gridViews = new ArrayList<GridView>();
            // The transparent hint and selector are built once and shared by every page here.
            int colorHintInt = getResources().getColor(android.R.color.transparent);
            ColorDrawable drawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
            popupView = View.inflate(this, R.layout.view_label_popup, null);
            LinearLayout dotBox = (LinearLayout) popupView.findViewById(R.id.ll_dot_box);
            LinearLayout.LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p.rightMargin = 12;
            for (int i = 0; i < pageCount; i++) {
                GridView gridView = new GridView(this);
                gridView.setAdapter(new PagedStringAdapter(this, labelList, i));
                gridView.setGravity(Gravity.CENTER);
                gridView.setCacheColorHint(colorHintInt);
                gridView.setSelector(drawable);
                gridView.setNumColumns(3);
                gridView.setVerticalSpacing(DeviceUtil.getTextSizeLimit(this));
                gridView.setOnItemClickListener(new LabelSelectListener(this));
                gridViews.add(gridView);
                if (pageCount > 1) {
                    dotBox.addView(createDot(i), p);
                } else {
                    dotBox.setVisibility(View.GONE);
                }
            }

            popupView.findViewById(R.id.popup_layout).setOnClickListener(this);
            pager = (MyViewPager) popupView.findViewById(R.id.viewpager);

            TextView subWriteClass = (TextView) popupView.findViewById(R.id.tv_bottom_publish);
            subWriteClass.setText(R.string.label_title);
            setPopupKeyListener();
            pager.setOnPageChangeListener(this);
            pagerAdapter = new MyViewPagerAdapter(this, gridViews);
            pager.setAdapter(pagerAdapter);
            popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            popupView.setFocusableInTouchMode(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.FILL, 0, 0);
        }
    }

    /**
     * 加载分类数据
     */
    final void loadClasses() {
        if (classTask == null) {
            classTask = new ClassLoadTask(this);
            String classURL = String.format(ApiUrls.BOOK_LABEL_URL, getUid());
            classTask.execute(ParamEncoder.signUrl(classURL));
        }
    }

    /**
     * 保存封面图
     */
    private void saveCoverBitmap() {
        try {
            // getCroppedBitmap supplies the crop output; a null result leaves the old cover in
            // place.
            Bitmap cameraBmp = ImageUtils.getCroppedBitmap(this);
            if (cameraBmp != null) {
                coverBitmap = cameraBmp;
                ((ImageView) findViewById(R.id.cover_image)).setImageBitmap(coverBitmap);
                // The bitmap is shown before it is written, so coverBitmap stays set even if
                // saving to COVER_PATH fails; the exception is only printed. PNG ignores the
                // quality value of 100.
                try (FileOutputStream fos = new FileOutputStream(COVER_PATH)) {
                    cameraBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查输入框中的数据
     */
    private boolean validateInput() {
        // Both text fields are copied into bookTitle and introduction even when a later check
        // fails.
        EditText titleEditText = (EditText) findViewById(R.id.book_name_input);
        bookTitle = titleEditText.getText().toString();
        EditText introductionEditText = (EditText) findViewById(R.id.brief_input);
        introduction = introductionEditText.getText().toString();

        boolean pass = false;
        // Checks run in order and only the first failure's message is shown; whitespace-only text
        // counts as filled because only the length is checked.
        if (TextUtils.isEmpty(bookTitle)) {
            showToast(R.string.text_please_write_book_name);
        } else if (coverBitmap == null) {
            showToast(R.string.text_please_set_book_cover);
        } else if (TextUtils.isEmpty(topClassView.getText())) {
            showToast(R.string.text_please_choose_first_book_class);
        } else if (TextUtils.isEmpty(subClassView.getText())) {
            showToast(R.string.text_please_choose_sub_book_class);
        } else if (TextUtils.isEmpty(introduction)) {
            showToast(R.string.text_please_input_book_introduction);
        } else {
            List<String> tags = tagCloud.getTags();
            if (tags == null || tags.size() == 0) {
                showToast(R.string.text_please_input_at_least_one_tag_number);
            } else {
                pass = true;
            }
        }
        return pass;
    }

    /**
     * 索引为0时显示提示
     */
    @Override
    public void onIndexSelected(int index) {
        // Only index 0 shows the tip; nothing here hides it again.
        if (index == 0) {
            findViewById(R.id.tip_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 对activity result的处理
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            // Request 1 with OK retries the upload; with any other result it shows the temp-file
            // failure message.
            case 1:
                uploadBook();
                break;
            case 10011: // 拍照返回
                dismissPopup(popupWindow);
                // Camera output was requested at COVER_PATH, so the crop starts from that file.
                Uri picUri = ImageUtils.getUriFromPath(this, COVER_PATH);
                ImageUtils.startCrop(this, picUri, 3, 4, 180, 240);
                break;
            case 10012: // 相册返回
                if (data != null) {
                    dismissPopup(popupWindow);
                    ImageUtils.startCrop(this, data.getData(), 3, 4, 180, 240);
                }
                break;
            case 10013:
                if (data != null) {
                    // Crop result: the popup closes and the cropped image becomes the cover.
                    dismissPopup(popupWindow);
                    saveCoverBitmap();
                }
                break;
            default:
                break;
            }
        } else if (requestCode == 1) {
            showToast(R.string.text_when_save_tmp_file_failed);
        } else if (requestCode == 10011) {
            // A cancelled camera still closes the cover popup; a cancelled gallery pick needs
            // nothing, because btn_gallery already closed it.
            dismissPopup(popupWindow);
        }
        // super runs for every result, after this page's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancelPopup: // 关闭弹窗
        case R.id.popup_layout:
            dismissPopup(popupWindow);
            break;
        case R.id.btn_camera:
            // The cover popup stays open until the camera result arrives, whereas the gallery
            // button closes it at once.
            ImageUtils.openCamera(this, 10011, COVER_PATH);
            break;
        case R.id.btn_gallery:
            ImageUtils.openAlbum(this, 10012);
            dismissPopup(popupWindow);
            break;
        case R.id.label_layout:
        // Both the label row and cover_button open the label picker.
        case R.id.cover_button: // 显示标签
            showLabelPopup();
            break;
        case R.id.cover_image: // 选择封面
            showCoverPopup();
            break;
        case R.id.next_button: // 发布建书信息
        case R.id.next_text:
            uploadBook();
            break;
        case R.id.sub_class_layout: // 显示二级分类
            showSubClassPopup();
            break;
        case R.id.top_class_layout: // 显示一级分类
            showCategoryPopup();
            break;
        }
    }

    /**
     * 页面初始化
     */
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_write);
        setTitleRes(R.string.write_activity_title);
        super.onCreate(savedInstanceState);
        bindViews();
        initBackButton();
        initLoading();
        setListeners();
        loadLabels();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 返回按钮监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back first closes whichever popup popupWindow last held; normal back handling runs only
        // when none is showing.
        if (KeyEvent.KEYCODE_BACK == keyCode && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentPage and the dot highlight in step with the pager.
        currentPage = position;
        updateDots(position);
    }
}
