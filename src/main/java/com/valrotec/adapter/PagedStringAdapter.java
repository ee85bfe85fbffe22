/*
 * Shows one page of a string list as text labels. The constructor copies at most pageSize items,
 * starting at currentPage times pageSize, and getView binds those copies. currentPage is expected
 * to be zero or more.
 */
package com.valrotec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrotec.R;

import java.util.ArrayList;
import java.util.List;

public class PagedStringAdapter extends BaseAdapter {

	/**
	 * Read only in the constructor, so changing it afterwards does not re-slice the items.
	 */
	public int pageSize = 12;

	private List<String> items;
	private Context context;

	public PagedStringAdapter(Context context, List<String> list, int currentPage) {
		this.context = context;
		items = new ArrayList<String>();
		// 这里做分页处理，item中内容到了最后一个page的时候，不能凑满整页
		int startIndex = currentPage * pageSize;
		// Example with pageSize 12 and a 30-item list: page 2 starts at 24, its end bound is 36,
		// and the loop stops at 30, so the page holds 6 items. Page 3 starts at 36 and yields
		// none.
		int endIndex = startIndex + pageSize;
		while(startIndex < list.size() && startIndex < endIndex) {
			items.add(list.get(startIndex));
			startIndex ++;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextViewHolder holder;
		if (convertView == null) {
			holder = new TextViewHolder();
			convertView = View.inflate(context, R.layout.item_text_label, null);
			holder.label = (TextView)convertView.findViewById(R.id.text_label);
			// Keeps the label from taking focus, so focus goes to the list row instead.
			holder.label.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (TextViewHolder)convertView.getTag();
		}
		holder.label.setText(items.get(position));
		return convertView;
	}
}
