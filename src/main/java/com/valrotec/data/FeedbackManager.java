/*
 * Polls the server for replies to the user's feedback and stores them locally. loadFeedback builds
 * a signed URL from the user token, the last load time and the user id, then runs a
 * FeedbackLoadTask. The task feeds the reply JSON back to parseFeedbackReplies, which stores each
 * reply through FeedbackDAO, records the load time and can post a notification. isLoading,
 * loadTask and notifyOnReply are shared with the task and keep two loads from overlapping.
 */
package com.valrotec.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.valrotec.R;
import com.valrotec.activity.FeedbackActivity;
import com.valrotec.data.dao.FeedbackDAO;
import com.valrotec.data.dao.UserDAO;
import com.valrotec.data.model.FeedbackModel;
import com.valrotec.data.model.UserInfoModel;
import com.valrotec.util.ParamEncoder;
import com.valrotec.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackManager
{
    /**
     * The first Context passed in is kept; later getInstance calls ignore their argument until
     * resetInstance is called.
     */
    private static FeedbackManager instance = null;
    private FeedbackDAO feedbackDao;
    FeedbackLoadTask loadTask;
    /**
     * Set on each loadFeedback call and cleared after one notification has been shown.
     */
    private boolean notifyOnReply = false;
    boolean isLoading = false;
    private List<FeedbackModel> feedbacks;
    private Context context;

    private FeedbackManager(Context context)
    {
        this.context = context;
        feedbacks = new ArrayList<FeedbackModel>();
    }

    public static FeedbackManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new FeedbackManager(context);
        }
        return instance;
    }

    /**
     * Uses a random id between 0 and 999999, so separate notifications normally do not replace
     * each other. Tapping one opens FeedbackActivity, and it cancels itself when tapped.
     */
    private void showReplyNotification(int replyCount, String content)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();

        notification.icon = R.drawable.notification_icon;
        notification.tickerText = context.getString(R.string.notification_feedback_title);

        Intent intent = new Intent(context, FeedbackActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.contentIntent = pendingIntent;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_feedback);
        notification.contentView = contentView;

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        notification.contentView.setImageViewBitmap(R.id.feedback_notification_icon, bitmap);
        notification.contentView.setTextViewText(R.id.feedback_notification_title, notification.tickerText);
        notification.contentView.setTextViewText(R.id.feedback_notification_reply, content);

        Random random = new Random();
        int id = random.nextInt(1000000);
        manager.notify(id, notification);
    }


    /**
     * Drops the singleton so that the next getInstance builds a new manager with the Context
     * passed then.
     */
    public static void resetInstance()
    {
        instance = null;
    }

    /**
     * The arguments fill USER_FEEDBACK_URL in order: token, last load time in seconds, user id.
     * Token and id are empty strings when no user is stored.
     */
    public String buildLoadUrl()
    {
        String lastLoadTime = getLastLoadTime();
        String url = String.format(ApiUrls.USER_FEEDBACK_URL, getUserToken(), lastLoadTime, getUserId());
        return ParamEncoder.signUrl(url);
    }


    /**
     * Does nothing while a load is running; isLoading is cleared again after the task has
     * processed its result.
     */
    public void loadFeedback(boolean notifyOnReply)
    {
        if (!isLoading)
        {
            isLoading = true;
            this.notifyOnReply = notifyOnReply;
            String url = buildLoadUrl();
            loadTask = new FeedbackLoadTask(this);
            loadTask.execute(new String[]{url});
        }
    }

    /**
     * Returns true whenever the JSON parses, even when the code is not 0 or data is missing. It
     * returns false only for empty input or a parse error.
     */
    public boolean parseFeedbackReplies(String feedbackJson)
    {
        if (!TextUtils.isEmpty(feedbackJson))
        {
            try
            {
                JSONObject root = new JSONObject(feedbackJson);
                int code = root.optInt("code", -1);
                if (code != 0)
                {
                    return true;
                }

                JSONArray replyArray = root.optJSONArray("data");
                if (replyArray == null)
                {
                    return true;
                }

                int count = replyArray.length();
                for (int i = 0; i < count; i++)
                {
                    JSONObject item = replyArray.optJSONObject(i);
                    FeedbackModel feedback = new FeedbackModel();
                    feedback.setReply(true);
                    feedback.setFeedbackTime(item.optString("addtime"));
                    feedback.setFeedbackContent(item.optString("contents"));
                    if (this.feedbackDao == null)
                    {
                        this.feedbackDao = new FeedbackDAO();
                    }
                    this.feedbackDao.addFeedback(feedback);
                }

                // The load time is moved forward to now, in seconds, only when at least one reply
                // arrived, so an empty poll keeps asking from the older time.
                if (count > 0)
                {
                    PrefUtils.putString(this.context, "last_load_feedback", "" + System.currentTimeMillis() / 1000);
                    if (notifyOnReply)
                    {
                        String content = "您的反馈有新的回复了";
                        showReplyNotification(count, content);
                        notifyOnReply = false;
                    }
                }
                return true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reads the stored user on every call and returns an empty string when there is none.
     */
    public String getUserId()
    {
        String id = "";
        UserInfoModel model = new UserDAO().getUserInfo();
        if (model != null)
        {
            id = model.getUserId();
        }
        return id;
    }

    public String getUserToken()
    {
        String id = "";
        UserInfoModel model = new UserDAO().getUserInfo();
        if (model != null)
        {
            id = model.getUserToken();
        }
        return id;
    }

    /**
     * Without a saved time, it defaults to five days ago in epoch seconds, for example 1000000
     * minus 432000 gives 568000. The default is also saved, so later polls start from the same
     * point.
     */
    public String getLastLoadTime()
    {
        String result = PrefUtils.getString(this.context, "last_load_feedback", "");
        if (TextUtils.isEmpty(result))
        {
            // 默认加载最近五天的回复
            result = String.valueOf(System.currentTimeMillis() / 1000 - 5 * 24 * 3600);
            PrefUtils.putString(context, "last_load_feedback", result);
        }
        return result;
    }

    /**
     * Always replaces the list with everything FeedbackDAO holds, and clears isLoading as a side
     * effect.
     */
    public List<FeedbackModel> getFeedbacks()
    {
        if (this.feedbacks == null)
        {
            this.feedbacks = new ArrayList<FeedbackModel>();
        }
        this.feedbacks = new FeedbackDAO().getAllFeedback();
        this.isLoading = false;
        return this.feedbacks;
    }

    public boolean isLoading()
    {
        return this.isLoading;
    }
}
