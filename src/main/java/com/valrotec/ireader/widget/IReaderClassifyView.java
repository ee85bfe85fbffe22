/*
 * Supplies ClassifyView with the shelf's main grid, the folder-contents grid and the bottom dialog
 * that holds the latter. Both grids get a SpeedGridLayoutManager, a ClassifyItemAnimator with a 10
 * ms change duration and the same horizontal padding rule, and the folder grid adds a 57 dp bottom
 * padding. resetWindowAnimations() switches the dialog's window animation off and
 * onSubDialogShow() restores it. hideSubDialog() hides the dialog without dismissing it.
 */
package com.valrotec.ireader.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.anarchy.classify.ClassifyItemAnimator;
import com.anarchy.classify.ClassifyView;
import com.valrotec.R;
import com.valrotec.application.MyApplication;
import com.valrotec.util.DeviceUtil;
import com.valrotec.util.ScreenUtil;
import com.valrotec.view.BookView;

public class IReaderClassifyView extends ClassifyView{

    private final String tag = "IReaderClassifyView";

    public IReaderClassifyView(Context context) {
        super(context);
    }

    public IReaderClassifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IReaderClassifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected RecyclerView createMainRecyclerView(Context context, AttributeSet attrs) {
        IReaderMainRecyclerView mainRecyclerView = new IReaderMainRecyclerView(context);
        mainRecyclerView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Both grids get the same spanCount that is passed to BookView.getSpacing, so spacing and
        // padding follow it.
        SpeedGridLayoutManager lm = new SpeedGridLayoutManager(context, spanCount);
        mainRecyclerView.setLayoutManager(lm);
        SimpleItemAnimator itemAnimator = new ClassifyItemAnimator();
        itemAnimator.setChangeDuration(10L);
        mainRecyclerView.setItemAnimator(itemAnimator);

        // Only a display with density above 2, exactly 1080 by 1800 pixels and the manufacturer
        // string tested here gets a left padding of one spacing and no right padding; with spacing
        // 15 that is 15 and 0.
        DisplayMetrics dm = ScreenUtil.getDisplayMetrics(context);
        String manufacturer = DeviceUtil.getManufacturer();
        if (dm.density > 2 && dm.widthPixels==1080 && dm.heightPixels==1800 && TextUtils.equals(manufacturer,"Meizu")){
            mainRecyclerView.setPadding(BookView.getSpacing(spanCount), 0, 0, 0);
        }else {
            // Otherwise left padding is 1.5 spacing, truncated, and right padding is spacing -
            // (spanCount - 1). With spacing 15 and spanCount 3 this gives left 22 and right 13.
            mainRecyclerView.setPadding((int) (1.5*BookView.getSpacing(spanCount)), 0, BookView.getSpacing(spanCount)-(spanCount-1), 0);
        }
        return mainRecyclerView;
    }

    /**
     * Built like the main grid, but the bottom padding is converted from dp with
     * MyApplication.instance rather than the passed context, so that instance must exist before
     * this runs.
     */
    @Override
    protected RecyclerView createSubRecyclerView(Context context, AttributeSet attrs) {
        IReaderSubRecyclerView sndRecyclerView = new IReaderSubRecyclerView(context);
        sndRecyclerView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        SpeedGridLayoutManager lm = new SpeedGridLayoutManager(context, spanCount);
        sndRecyclerView.setLayoutManager(lm);
        SimpleItemAnimator itemAnimator = new ClassifyItemAnimator();
        itemAnimator.setChangeDuration(10L);
        sndRecyclerView.setItemAnimator(itemAnimator);

        DisplayMetrics dm = ScreenUtil.getDisplayMetrics(context);
        String manufacturer = DeviceUtil.getManufacturer();
        if (dm.density > 2 && dm.widthPixels==1080 && dm.heightPixels==1800 && TextUtils.equals(manufacturer,"Meizu")){
            sndRecyclerView.setPadding(BookView.getSpacing(spanCount), 0, 0, ScreenUtil.dpToPx(MyApplication.instance,57.0F));
        }else {
            sndRecyclerView.setPadding((int) (1.5*BookView.getSpacing(spanCount)), 0, BookView.getSpacing(spanCount)-(spanCount-1), ScreenUtil.dpToPx(MyApplication.instance,57.0F));
        }
        return sndRecyclerView;
    }

    @Override
    protected Dialog createSubDialog() {
        return createDialog();
    }

    @Override
    protected View createSubContent() {
        // Inflated with no parent, so the layout params written on its root in XML are dropped.
        return inflate(getContext(), R.layout.ireader_sub_content, null);
    }


    /**
     * Restores SubDialogAnimation only when the window animations are 0, the state that
     * resetWindowAnimations() leaves, so a style that is already set is not rewritten on every
     * show.
     */
    @Override
    public void onSubDialogShow() {
        if (subDialog!= null&& subDialog.getWindow().getAttributes().windowAnimations == 0){
            subDialog.getWindow().setWindowAnimations(R.style.SubDialogAnimation);
        }
    }

    @Override
    public void hideSubDialog() {
        // Unlike dismiss(), hide() keeps the dialog and its window for the next show;
        // isDialogShowing() then returns false.
        if (subDialog != null){
            subDialog.hide();
        }
    }

    /**
     * The maximum height is this view's height at the moment of the call, so it is 0 if the view
     * has not been laid out yet. The result is cast back to SoftInputDialog, which needs build()
     * to return that type.
     */
    protected SoftInputDialog createDialog(){
        return (SoftInputDialog)new DialogBuilder(new SoftInputDialog(getContext(), R.style.SoftInputDialog))
                .requestFeature(Window.FEATURE_NO_TITLE)
                .setSoftInputMode(2)
                .setGravity(Gravity.BOTTOM)
                .setMaxHeight(getHeight())
                .setDimAmount(0.7f)
                .setAnimationDuration(1000)
                .setHeight(LayoutParams.WRAP_CONTENT)
                .setWindowAnimations(R.style.SubDialogAnimation)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setBackgroundResource(android.R.color.transparent).build();
    }

    /**
     * Casting null is allowed, so this returns null while subDialog is null.
     */
    public SoftInputDialog getDialog(){
        return (SoftInputDialog)subDialog;
    }

    /**
     * Clearing to 0 removes the window animation until onSubDialogShow() finds 0 and sets
     * SubDialogAnimation again.
     */
    public void resetWindowAnimations(){
        if (subDialog != null && subDialog.getWindow().getAttributes().windowAnimations != 0){
            subDialog.getWindow().setWindowAnimations(0);
        }
    }

    /** Rebinds the folder dialog's grid. */
    public void refreshContent() {
        getAdapter().notifySubChanged();
    }

    /** Rebinds the shelf grid and the folder dialog's grid. */
    public void loadShelf() {
        getAdapter().notifyDataSetChanged();
    }

    public boolean isDialogShowing() {
        return subDialog != null && subDialog.isShowing();
    }
}
