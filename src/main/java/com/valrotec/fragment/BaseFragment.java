/*
 * Gives its subclasses a loading dialog that the back key cannot cancel, user id, token and info
 * read through UserDAO, toasts shown against the host, and a way to open LoginActivity. The dialog
 * is created in onCreate and closed and dropped in onDestroy, which also unregisters from the
 * default EventBus. The toast and login helpers need the fragment attached, since they use the
 * activity field.
 */
package com.valrotec.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valrotec.R;
import com.valrotec.activity.LoginActivity;
import com.valrotec.callback.StateListener;
import com.valrotec.data.dao.UserDAO;
import com.valrotec.data.model.UserInfoModel;
import com.valrotec.util.ToastUtil;
import com.valrotec.view.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Shared base for the tab fragments. Subclasses must set rootView before calling the helpers that
 * read it; activity is the host activity from onAttach on.
 */
public class BaseFragment extends Fragment {
    public View rootView;
    public StateListener listener;
    public LoadingDialog loadingDialog;
    public Activity activity;
    
    public void initLoadingDialog() {
        // Called from onCreate, after onAttach, so getActivity is set; since the dialog can't be
        // cancelled, each show needs a matching hide.
        loadingDialog = LoadingDialog.create(getActivity());
        loadingDialog.setCancelable(false);
    }
    
    /**
     * Takes the dialog as a parameter so any dialog can be closed; a null or already hidden dialog
     * is a no-op.
     */
    public void dismissDialog(LoadingDialog loadingDialog) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    
    public void showDialog(LoadingDialog loadingDialog) {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
    
    /**
     * Works on the shared field, so after onDestroy nulls it both show and hide do nothing.
     */
    public void showLoadingDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    
    public void setListener(StateListener stateListener) {
        listener = stateListener;
    }

    public void startLoginForResult(int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // Started through the host, so the result reaches the host activity's onActivityResult
        // rather than this fragment's.
        activity.startActivityForResult(intent, requestCode);
    }

    public String getUserId() {
        return UserDAO.getUserId();
    }
    
    public String getUserToken() {
        return UserDAO.getUserToken();
    }
    
    public UserInfoModel getUser() {
        return new UserDAO().getUserInfo();
    }

    public void setTitleBarVisible(boolean visible) {
        // Throws if rootView is null or holds no multi_title view.
        rootView.findViewById(R.id.multi_title).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showToast(String message) {
        ToastUtil.show(activity, message);
    }
    
    public void showToastRes(int resId) {
        ToastUtil.show(activity, resId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so a subclass calling super.onCreate at the end of its own
        // onCreate gets the dialog created last.
        initLoadingDialog();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Runs for every subclass whether it registered or not, then closes the dialog and nulls
        // it so later helper calls are no-ops.
        EventBus.getDefault().unregister(this);
        dismissDialog(loadingDialog);
        loadingDialog = null;
        super.onDestroy();
    }

}
