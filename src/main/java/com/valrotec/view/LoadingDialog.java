/*
 * Full-screen loading dialog with no dimming, showing an image whose background is a frame
 * animation. create sets the style, layout and window flags. show starts the animation before
 * displaying the dialog, and dismiss stops it before hiding. Both skip the base call when the
 * dialog is already in the target state, so repeated calls do nothing extra.
 */
package com.valrotec.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valrotec.R;
import com.valrotec.util.ScreenUtil;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static LoadingDialog create(Context context) {

        LoadingDialog dialog = new LoadingDialog(context, R.style.loading_dialog);
        dialog.setContentView(R.layout.loading_layout);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A dim amount of 0 leaves whatever is behind the dialog at full brightness.
        lp.dimAmount = 0.0F;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        lp.width = ScreenUtil.getScreenWidth(context);
        lp.height = ScreenUtil.getScreenHeight(context);
        return dialog;
    }

    @Override
    public void dismiss() {
        ImageView imageView = (ImageView) findViewById(R.id.loading_img);
        if (imageView != null) {
            // The image's background must be an AnimationDrawable, or this cast throws
            // ClassCastException.
            AnimationDrawable drawable = (AnimationDrawable) imageView.getBackground();
            drawable.stop();
        }
        // With this guard, a second dismiss call only stops the animation and skips the base
        // dismiss.
        if (isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        // Unlike dismiss there is no null check here, so the content layout must contain
        // loading_img.
        ImageView imageView = (ImageView) findViewById(R.id.loading_img);
        AnimationDrawable drawable = (AnimationDrawable) imageView.getBackground();
        drawable.start();
        if (!isShowing()) {
            super.show();
        }
    }

}
