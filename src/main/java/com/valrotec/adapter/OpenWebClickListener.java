/*
 * Click listener for the feedback action panel. It starts WebActivity from the FeedbackAdapter's
 * context, with the help page address in the "url" extra, whichever view was clicked.
 */
package com.valrotec.adapter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.valrotec.activity.WebActivity;
import com.valrotec.data.ApiUrls;

class OpenWebClickListener implements OnClickListener {

    final FeedbackAdapter adapter;

    OpenWebClickListener(final FeedbackAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, WebActivity.class);
        intent.putExtra("url", ApiUrls.HELP_PAGE_URL);
        adapter.context.startActivity(intent);
    }
}
