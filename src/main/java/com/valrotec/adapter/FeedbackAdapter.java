/*
 * Shows a feedback conversation in which each item is either a reply or a question from the user.
 * Reply rows show the content text. Question rows show the user's avatar, read through UserDAO and
 * cached, and then either the content text or, for an image-only item, the image file loaded with
 * ImageLoader. Tapping that image passes the view, tagged with the file URI, to the
 * OnImageClickListener. The row matching the static selectedPosition swaps its time and content
 * for an action panel that opens the help page in WebActivity.
 */
package com.valrotec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.callback.OnImageClickListener;
import com.valrotec.data.dao.UserDAO;
import com.valrotec.data.model.FeedbackModel;
import com.valrotec.util.ImageLoader;

import java.io.File;
import java.util.List;

public class FeedbackAdapter extends BaseAdapter implements OnClickListener{

	Context context;
	private List<FeedbackModel> feedbacks;
	private FeedbackModel currentFeedback;
	/**
	 * Reply flag of the row last bound; only read inside getView.
	 */
	private boolean replyFlag;
	private UserDAO userDAO;

	/**
	 * Cached across rows once UserDAO returns a bitmap; while it is null, every question row asks
	 * UserDAO again.
	 */
	private Bitmap userAvatar;

	private OnImageClickListener listener;

	/**
	 * Static, so one value is shared by all FeedbackAdapter instances. It starts at 0, so the
	 * first row shows the action panel until setSelectedPosition picks another.
	 */
	private static int selectedPosition;

	public FeedbackAdapter(Context context, List<FeedbackModel> feedbacks
						   , OnImageClickListener listener) {
		this.feedbacks = feedbacks;
		this.context = context;
		this.listener = listener;
		userDAO = new UserDAO();
	}

	/**
	 * Takes effect on the next bind; visible rows redraw only after notifyDataSetChanged.
	 */
	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}

	@Override
	public int getCount() {
		return this.feedbacks == null ? 0 : this.feedbacks.size();
	}

	@Override
	public Object getItem(int position) {
		return this.feedbacks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FeedbackViewHolder holder;
		// The holder keeps all ten looked-up views in the row's tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_feedback, null);
			holder = new FeedbackViewHolder();
			holder.timeText = (TextView)convertView.findViewById(R.id.text_feedback_time);
			holder.attachedImage = (ImageView)convertView.findViewById(R.id.image_feedback_attach);
			holder.avatarImage = (ImageView)convertView.findViewById(R.id.image_feedback_avatar);
			holder.contentText = (TextView)convertView.findViewById(R.id.text_feedback_content);
			holder.actionPanel = (LinearLayout)convertView.findViewById(R.id.layout_feedback_reply_action);
			holder.firstActionText = (TextView)convertView.findViewById(R.id.text_feedback_reply_first);
			holder.secondActionText = (TextView)convertView.findViewById(R.id.text_feedback_reply_second);
			holder.fallbackText = (TextView)convertView.findViewById(R.id.text_feedback_attachment_fallback);
			holder.replyLayout = (RelativeLayout)convertView.findViewById(R.id.layout_feedback_reply);
			holder.questionLayout = (RelativeLayout)convertView.findViewById(R.id.layout_feedback_question);
			// 清除四个方向的复合图标
			holder.contentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.fallbackText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.firstActionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.secondActionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			convertView.setTag(holder);
		} else {
			holder = (FeedbackViewHolder) convertView.getTag();
		}

		// A null item skips all content binding, but the selection check below still runs.
		currentFeedback = this.feedbacks.get(position);
		Log.i("FeedbackAdapter","show list item: ");
		if (currentFeedback != null) {
			replyFlag = currentFeedback.isReply();	//判断是不是回复
			holder.timeText.setText(currentFeedback.getFeedbackTime());
			// Reply rows hide the question layout and put the text in contentText; question rows
			// use fallbackText instead.
			if (replyFlag) {	//是回复
					holder.questionLayout.setVisibility(View.GONE);
					holder.replyLayout.setVisibility(View.VISIBLE);
					holder.contentText.setText(currentFeedback.getFeedbackContent());
			} else {					//用户提问
					holder.replyLayout.setVisibility(View.GONE);
					holder.questionLayout.setVisibility(View.VISIBLE);
					// Only a question row bound while no avatar is cached reads from UserDAO. If
					// it returns null, the default cover is shown and the next question row tries
					// again.
					if (userAvatar == null) { //还没有加载用户头像
						userAvatar = userDAO.loadUserCover();
						if (userAvatar == null) {
							holder.avatarImage.setImageResource(R.drawable.ic_cover_default);
						}else {
							holder.avatarImage.setImageBitmap(userAvatar);
						}
					} else {
						holder.avatarImage.setImageBitmap(userAvatar);
					}

					// Empty content with an image path means the feedback is an image, so the
					// attached image is shown in its place.
					if (TextUtils.isEmpty(currentFeedback.getFeedbackContent()) && !TextUtils.isEmpty(currentFeedback.getFeedbackImagePath())) {
						// Any exception from building the URI or loading the image is logged, and
						// the row keeps its earlier image and text visibility.
						try {
							String imagePath = currentFeedback.getFeedbackImagePath();
							Log.i("FeedbackAdapter", "imagePath: " + imagePath);
							if (!TextUtils.isEmpty(imagePath)) {
								String imageUri= Uri.fromFile(new File(imagePath)).toString();
								if (imageUri != null) {
									Log.i("FeedbackAdapter", "bitmap is not null: ");
									ImageLoader.getInstance().load(context, imageUri, holder.attachedImage, R.drawable.ic_image_dark_load_failed);
									// The URI tag lets the OnImageClickListener tell which image
									// was tapped.
									holder.attachedImage.setTag(imageUri);
									holder.attachedImage.setOnClickListener(this);
									holder.attachedImage.setVisibility(View.VISIBLE);
									holder.fallbackText.setVisibility(View.GONE);
								}else {
									Log.i("FeedbackAdapter", "bitmap is null: ");
								}
							}
						} catch (Exception e) {
							Log.i("FeedbackAdapter", "decode file fail");
							e.printStackTrace();
						}
					}else {
						// Text-only questions, and items with neither text nor image, show the
						// content in fallbackText and hide the image.
						holder.attachedImage.setVisibility(View.GONE);
						holder.fallbackText.setVisibility(View.VISIBLE);
						holder.fallbackText.setText(currentFeedback.getFeedbackContent());
					}

			}
		}

		// For the selected row, the time and content text are hidden, and the action panel shows
		// the retry and report labels.
		if (position == selectedPosition) {
			holder.timeText.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.GONE);	//内容不可见了
			holder.actionPanel.setVisibility(View.VISIBLE);
    		holder.firstActionText.setText(R.string.feedback_retry);
    		holder.secondActionText.setText(R.string.report_and_upload);
    		// A new listener is set on every bind; a tap anywhere on the panel opens the help
    		// page, whichever label was touched.
    		holder.actionPanel.setOnClickListener(new OpenWebClickListener(this));
		} else {
			// Other rows restore time and content and hide the panel, undoing the look of a
			// recycled selected row.
			holder.timeText.setVisibility(View.VISIBLE);
			holder.contentText.setVisibility(View.VISIBLE);
			holder.actionPanel.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The click is forwarded only when a listener was given.
		if (listener != null) {
			listener.onImageClick(v);
		}
	}


}
