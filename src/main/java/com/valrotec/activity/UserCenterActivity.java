/*
 * Web-based user center that also handles avatar changes. Camera or gallery results are sent to a
 * crop step, and when cropping returns, the file at cameraTmpPath is uploaded by AvatarUploadTask.
 * Any other successful result reloads the page.
 */
package com.valrotec.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.valrotec.R;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.StoragePaths;
import com.valrotec.util.FileUtil;
import com.valrotec.util.ImageUtils;
import com.valrotec.view.ProgressWebView;

import java.io.File;

/**
 * 个人中心页面
 */
public class UserCenterActivity extends BaseWebActivity {
    /**
     * Fixed temporary file on external storage; the camera capture is read from here for cropping,
     * and the upload reads this path again later.
     */
    String cameraTmpPath = StoragePaths.SDCARD_ROOT + File.separator + "cameraTmp.png";
    AvatarUploadTask uploadTask;

    private void loadUserCenter() {
        currentUrl = ApiUrls.PERSONAL_CENTER_URL;
        setupWebView();
    }

    private void uploadCameraImage() {
        // Skips the upload when no file exists at the path, so a failed capture sends nothing.
        if (FileUtil.isFile(cameraTmpPath)) {
            uploadTask = new AvatarUploadTask(this);
            uploadTask.execute(cameraTmpPath);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored unless they are RESULT_OK and the web view exists.
        if (RESULT_OK == resultCode && webView != null) {
            if (requestCode == 10011) { // 拍照返回
                Uri picUri = ImageUtils.getUriFromPath(this, cameraTmpPath);
                ImageUtils.startCrop(this, picUri, 1, 1, 60, 60);
            } else if (requestCode == 10012) { // 相册返回
                if (data != null) {
                    // Gallery results carry the picked image URI in the intent data; a null intent
                    // skips the crop.
                    ImageUtils.startCrop(this, data.getData(), 1, 1, 60, 60);
                }
            } else if (requestCode == 10013) { // 裁剪完成后上传头像
                if (data != null) {
                    uploadCameraImage();
                }
            } else {
                // Any other successful request code refreshes the current page.
                webView.reload();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_center);
        super.onCreate(savedInstanceState);
        webView = (ProgressWebView) findViewById(R.id.webView);
        loadUserCenter();
        initLoading();
        setupBackButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back steps through web history first and finishes only when no history is left; the
            // key is consumed either way.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event); // 交给父类处理
        }
        return handled;
    }
}
