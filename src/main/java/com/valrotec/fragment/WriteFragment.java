/*
 * Runs the writing tab: it shows the user's stored avatar, reloads the author's works list on each
 * resume and switches between the list, empty and login-prompt layouts by login and author status.
 * Its buttons open writing, the author page, the author application or the instructions. When no
 * user id or token is stored they open login first, and successful login results come back through
 * onActivityResult to resume the action. The list request is held in loadTask, and a reply string
 * is turned into views by handleBookListResponse.
 */
package com.valrotec.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valrotec.R;
import com.valrotec.activity.ApplyAuthorActivity;
import com.valrotec.activity.CreationInstructionActivity;
import com.valrotec.activity.LoginActivity;
import com.valrotec.activity.WebActivity;
import com.valrotec.activity.WriteActivity;
import com.valrotec.activity.WriteBookDetailActivity;
import com.valrotec.adapter.BookDetailAdapter;
import com.valrotec.data.ApiUrls;
import com.valrotec.data.dao.UserDAO;
import com.valrotec.data.model.UserInfoModel;
import com.valrotec.data.model.WriteBookDetailModel;
import com.valrotec.util.Logger;
import com.valrotec.util.ParamEncoder;
import com.valrotec.view.UserIconView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WriteFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Set from getActivity() in onCreate; the inherited activity field is set separately by
	 * setParentActivity.
	 */
	private Activity hostActivity;
	private ListView listView;
	private List<WriteBookDetailModel> books;
	private BookDetailAdapter bookAdapter;
	private UserIconView userIconView;

	/**
	 * Non-null while a list request is running. loadBookList starts a new request only when it is
	 * null, so if it is never cleared, later resumes will not reload the list.
	 */
	BookListTask loadTask;

	/**
	 * Shows the list only for a reply whose code is 0 and whose data array is non-empty. An empty
	 * or unparseable reply, another code, or an empty array all fall through to updateEmptyState;
	 * for example, {"code":0,"data":[]} gives the empty state.
	 */
	void handleBookListResponse(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);

				if (json.optInt("code", -1) == 0) {
					JSONArray data = json.optJSONArray("data");

					if (data != null && data.length() > 0) {
						// 有书，显示列表
						rootView.findViewById(R.id.write_empty).setVisibility(
								View.GONE);
						rootView.findViewById(R.id.write_booklist)
								.setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.write_shadow_bottom)
								.setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.write_normal).setVisibility(
								View.VISIBLE);
						rootView.findViewById(R.id.write_login).setVisibility(
								View.GONE);
						rootView.findViewById(R.id.write_new).setVisibility(
								View.VISIBLE);

						// fastjson parses the array into models. books is the list onItemClick
						// indexes by position, so it must be the same list the adapter shows.
						books = JSON.parseArray(String.valueOf(data),
								WriteBookDetailModel.class);
						bookAdapter = new BookDetailAdapter(
								this.hostActivity, books);
						listView.setAdapter(bookAdapter);
						// Returning here skips updateEmptyState below, which would hide the list
						// again.
						return;
					}
				}
			} catch (Exception e) {
				// A parse failure from org.json or fastjson lands here and also ends in the empty
				// state.
				e.printStackTrace();
			}
		}
		// 没书，显示空的状态
		updateEmptyState();
	}

	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.write_booklist);
		userIconView = (UserIconView) rootView.findViewById(R.id.user_icon);
		TextView titleText = (TextView) rootView
				.findViewById(R.id.title_bar_content);
		titleText.setText(R.string.write_title);
	}

	private void bindListeners() {
		listView.setOnItemClickListener(this);
		rootView.findViewById(R.id.write_plus).setOnClickListener(this);
		rootView.findViewById(R.id.write_new).setOnClickListener(this);
		rootView.findViewById(R.id.write_new_add).setOnClickListener(this);
		rootView.findViewById(R.id.title_bar_back).setOnClickListener(this);
		rootView.findViewById(R.id.check_creation).setOnClickListener(this);
		rootView.findViewById(R.id.write_instruction).setOnClickListener(this);
	}

	private void loadUserAvatar() {
		UserDAO dao = new UserDAO();
		Bitmap avatar = dao.loadUserCover();

		// When no stored cover exists, the icon keeps whatever image it already has.
		if (avatar != null) {
			userIconView.setImageBitmap(avatar);
		}
	}

	private void loadBookList() {
		// The format arguments are 1, 5000, token and user id, in that order. They must match the
		// placeholders in AUTHOR_WORKS_URL.
		String url = ParamEncoder.signUrl(String.format(
				ApiUrls.AUTHOR_WORKS_URL, 1, 5000, this.getUserToken(),
				this.getUserId()));

		// While a request is running no second one starts, and the URL built above is simply
		// dropped.
		if (loadTask == null) {
			loadTask = new BookListTask(this);
			loadTask.execute(url);
		}
	}

	/**
	 * Handles the result of the login opened by openWriteOrLogin with code 119. Authors get their
	 * works list loaded; everyone else sees only the write_login view.
	 */
	private void onLoginResult() {
		UserInfoModel user = this.getUser();

		if (user != null && user.isAuthor()) {
			// 是作者，加载书籍列表
			loadBookList();
		} else {
			// 非作者，隐藏列表并显示登录提示
			rootView.findViewById(R.id.write_booklist)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.write_shadow_bottom).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.write_empty).setVisibility(View.GONE);
			rootView.findViewById(R.id.write_normal).setVisibility(View.GONE);
			rootView.findViewById(R.id.write_new).setVisibility(View.GONE);
			rootView.findViewById(R.id.write_login).setVisibility(
					View.VISIBLE);
		}
	}

	private void applyForAuthor() {
		// Without a token the login screen opens with code 120, and onActivityResult maps 120 back
		// to this method. Logged in, the author application form opens.
		if (TextUtils.isEmpty(this.getUserToken())) {
			Intent intent = new Intent(hostActivity, LoginActivity.class);
			hostActivity.startActivityForResult(intent, 120);
			return;
		}
		startActivity(new Intent(hostActivity, ApplyAuthorActivity.class));
	}

	private void openUserPage() {
		UserInfoModel user = this.getUser();

		// Without a user or token, login opens with code 124, which onActivityResult routes back
		// here. A logged-in user who is not an author gets no action.
		if (user == null || TextUtils.isEmpty(user.getUserToken())) {
			Intent intent = new Intent(activity, LoginActivity.class);
			hostActivity.startActivityForResult(intent, 124);
			return;
		}

		if (user.isAuthor()) {
			Intent intent = new Intent(activity, WebActivity.class);
			// The page URL is AUTHOR_OPERATOR_PAGE_URL filled with the user id.
			intent.putExtra(
					"url",
					String.format(ApiUrls.AUTHOR_OPERATOR_PAGE_URL,
							getUserId()));
			hostActivity.startActivity(intent);
		}
	}

	/**
	 * The list and its shadow are always hidden. With no user or token only write_empty shows. An
	 * author sees write_new, write_empty and write_normal. A logged-in non-author sees only
	 * write_login.
	 */
	private void updateEmptyState() {
		rootView.findViewById(R.id.write_booklist).setVisibility(View.GONE);
		rootView.findViewById(R.id.write_shadow_bottom).setVisibility(
				View.GONE);

		UserInfoModel user = this.getUser();

		if (user == null || TextUtils.isEmpty(user.getUserToken())) {
			rootView.findViewById(R.id.write_new).setVisibility(View.GONE);
			rootView.findViewById(R.id.write_empty).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.write_normal).setVisibility(View.GONE);
			rootView.findViewById(R.id.write_login).setVisibility(View.GONE);
		} else {
			if (user != null && user.isAuthor()) {
				rootView.findViewById(R.id.write_new)
						.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.write_empty).setVisibility(
						View.VISIBLE);
				rootView.findViewById(R.id.write_normal).setVisibility(
						View.VISIBLE);
				rootView.findViewById(R.id.write_login).setVisibility(
						View.GONE);
			} else {
				rootView.findViewById(R.id.write_new).setVisibility(View.GONE);
				rootView.findViewById(R.id.write_empty).setVisibility(
						View.GONE);
				rootView.findViewById(R.id.write_normal).setVisibility(
						View.GONE);
				rootView.findViewById(R.id.write_login).setVisibility(
						View.VISIBLE);
			}
		}
	}

	/**
	 * This checks the user id, not the token. Without an id, login opens with 119, whose result
	 * runs onLoginResult rather than this method. With an id, WriteActivity opens with code 100,
	 * which has no case in onActivityResult, so its result reaches only the superclass.
	 */
	public void openWriteOrLogin() {
		if (TextUtils.isEmpty(this.getUserId())) {
			Intent intent = new Intent(hostActivity, LoginActivity.class);
			hostActivity.startActivityForResult(intent, 119);
		} else {
			Intent intent = new Intent(hostActivity, WriteActivity.class);
			hostActivity.startActivityForResult(intent, 100);
		}
	}

	/**
	 * Sets the inherited activity field that openUserPage and onItemClick use to build their
	 * intents; hostActivity is set separately in onCreate.
	 */
	public void setParentActivity(Activity activity) {
		this.activity = activity;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.debug("WriteFragment", "onKeyDown");
		// Returns false for every key, so this fragment never consumes one.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is acted on, so a cancelled login leaves the screen as it was and resumes
		// nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 117:
				openWriteOrLogin();
				break;
			case 118:
				openUserPage();
				break;
			case 119:
				onLoginResult();
				break;
			case 120:
				applyForAuthor();
				break;
			case 124:
				openUserPage();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back:
			if (listener != null) {
				listener.toggleMenu();
			}
			break;
		// write_plus and write_new_add both lead to openWriteOrLogin.
		case R.id.write_plus:
			openWriteOrLogin();
			break;
		// write_new leads to openUserPage, which opens the author page only for authors.
		case R.id.write_new:
			openUserPage();
			break;
		case R.id.write_new_add:
			openWriteOrLogin();
			break;
		case R.id.check_creation:
			applyForAuthor();
			break;
		case R.id.write_instruction:
			startActivity(new Intent(hostActivity,
					CreationInstructionActivity.class));
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are inflated here so onCreateView can just return rootView. initViews must run
		// before bindListeners, because bindListeners uses the listView that initViews sets.
		super.onCreate(savedInstanceState);
		this.hostActivity = getActivity();
		rootView = View
				.inflate(hostActivity, R.layout.content_write_new, null);
		initViews();
		bindListeners();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity, WriteBookDetailActivity.class);
		// books is assigned only in handleBookListResponse, in the same step that makes the list
		// visible and sets its adapter.
		WriteBookDetailModel bookDetailModel = books.get(position);
		Bundle extras = new Bundle();
		extras.putSerializable("model", bookDetailModel);
		intent.putExtras(extras);
		intent.putExtra("isToDetail", true);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		// 加载用户头像
		loadUserAvatar();
		// Reloads the works list on every resume so changes made in other screens show up; the
		// call does nothing while an earlier request is still running.
		loadBookList();
		super.onResume();
	}
}
