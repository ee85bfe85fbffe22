/*
 * Caches one feedback row's views. Reply rows use replyLayout and contentText, while question rows
 * use questionLayout, the avatar, the attached image and fallbackText.
 */
package com.valrotec.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class FeedbackViewHolder {
	
	TextView timeText;
	TextView contentText;
	TextView fallbackText;
	ImageView attachedImage;
	ImageView avatarImage;
	//回复layout
	RelativeLayout replyLayout;
	RelativeLayout questionLayout;
	
	public LinearLayout actionPanel;
	public TextView firstActionText;
	public TextView secondActionText;
}
