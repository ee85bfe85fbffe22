/*
 * Binds a writer's books to list rows. Each row gets a cover loaded through ImageLoader, a title,
 * a last-update text, a stats line and a status badge. Rows are recycled through a BookViewHolder
 * kept in the view's tag.
 */
package com.valrotec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.data.model.WriteBookDetailModel;
import com.valrotec.util.ImageLoader;

import java.util.List;

/**
 * 写手书籍的adapter
 */
public class BookDetailAdapter extends BaseAdapter {
	
	private List<WriteBookDetailModel> books;
	private Context context;
	/**
	 * Book of the row last bound; overwritten on every getView call.
	 */
	private WriteBookDetailModel currentBook;

	public BookDetailAdapter(Context context, List<WriteBookDetailModel> books) {
		this.context = context;
		this.books = books;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return this.books == null ? 0 : this.books.size();
	}

	@Override
	public Object getItem(int position) {
		return this.books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookViewHolder holder;
		// Views are inflated and looked up only for new rows; recycled rows take the holder back
		// from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_book, null);
			holder = new BookViewHolder();
			holder.statsText = (TextView)convertView.findViewById(R.id.text_book_stats);
			holder.titleText = (TextView)convertView.findViewById(R.id.text_book_title);
			holder.statusBadge = (ImageView)convertView.findViewById(R.id.button_book_status);
			holder.coverImage = (ImageView)convertView.findViewById(R.id.image_book_cover);
			holder.lastUpdateText = (TextView)convertView.findViewById(R.id.text_book_update);
			convertView.setTag(holder);
		} else {
			holder = (BookViewHolder)convertView.getTag();
		}
		
		currentBook = this.books.get(position);
		// If the cover fails to load, the dark load-failed drawable is shown.
		ImageLoader.getInstance().load(context, currentBook.getCover(),
				holder.coverImage, R.drawable.ic_image_dark_load_failed);

		String template = context.getString(R.string.stats_book_template);
		// The string resource is a format template, filled in order with hits, forum topic count
		// and save number, each passed as a string.
		String stats = String.format(template
			, String.valueOf(currentBook.getHits())
			, String.valueOf(currentBook.getForumTopic())
			, String.valueOf(currentBook.getSaveNumber()));
		// VIP takes priority: a VIP book that is also checked shows the purple badge, a checked
		// non-VIP book shows green, and any other book hides the badge.
		if (currentBook.isIsVip()) {	//是否VIP
			holder.statusBadge.setBackgroundResource(R.drawable.btn_indicator_purple);
			holder.statusBadge.setVisibility(View.VISIBLE);
		} else if (currentBook.isIsCheck()) {
			holder.statusBadge.setBackgroundResource(R.drawable.btn_indicator_green);
			holder.statusBadge.setVisibility(View.VISIBLE);
		} else {
			holder.statusBadge.setVisibility(View.GONE);
		}
		holder.statsText.setText(stats);
		holder.titleText.setText(currentBook.getBooktitle());
		holder.lastUpdateText.setText(currentBook.getLastUpdate());
		return convertView;
	}
}
