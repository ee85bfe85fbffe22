/*
 * Uploads the picture file at the given path as the user's avatar on a background thread, sending
 * the owning UserCenterFragment's token and a "saveavatar" action as encoded parameters. The
 * fragment's loading dialog stays up for the whole request. A reply whose "code" is 0 stores the
 * bitmap decoded from the fragment's cameraTmpPath and reloads its web view. Any other reply shows
 * the server's msg or a network-error toast.
 */
package com.valrotec.fragment;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valrotec.R;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.dao.UserDAO;
import com.valrotec.util.HttpUtils;
import com.valrotec.util.ParamEncoder;
import com.valrotec.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 上传头像图片的后台任务
 */
class AvatarUploadTask extends AsyncTask<String, Void, String> {

	final UserCenterFragment fragment ;

	AvatarUploadTask(UserCenterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		fragment.showLoadingDialog();
	}

	@Override
	protected String doInBackground(String... arg) {
		List<NameValuePair> rawParams = new ArrayList<NameValuePair>();

		rawParams.add(new BasicNameValuePair("userToken", fragment.getUserToken()));

		rawParams.add(new BasicNameValuePair("action", "saveavatar"));

		List<NameValuePair> params = ParamEncoder.encodeParams(rawParams);

		// arg[0] is the only argument read, so execute must be given the file path first.
		return HttpUtils.uploadFile(ApiUrls.SAVE_AVATAR_URL, arg[0], params);
	}

	@Override
	protected void onPostExecute(String result) {
		fragment.hideLoadingDialog();
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				int code = json.optInt("code", -1);
				if (code == 0) {
					UserDAO dao = new UserDAO();

					dao.saveUserCover(BitmapFactory.decodeFile(fragment.cameraTmpPath));

					fragment.webView.reload();
				} else {
					ToastUtil.show(fragment.hostActivity, json.optString("msg"));
				}
			} else {
				ToastUtil.show(fragment.hostActivity, R.string.network_error);
			}
		} catch (Exception e) {
			ToastUtil.show(fragment.hostActivity, R.string.network_error);
			e.printStackTrace();
		}

		// Cleared on every outcome, including exceptions, so handleAvatarPicked can start the next
		// upload.
		fragment.avatarTask = null;
	}
}
