/*
 * Shows the user's uploaded works in a ListView. Each row wraps an article layout and a menu
 * layout in a SwipeItemLayout. getView reuses recycled rows through an ItemViewHolder stored in
 * the row's tag, then fills it from the model at that position. It checks the shared Bookshelf to
 * choose the on-shelf or off-shelf text and icon. A tap on the swipe menu goes through this
 * adapter's onClick to the OnDeleteListener, and the menu view's tag carries the row position.
 */
package com.valrotec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.callback.OnDeleteListener;
import com.valrotec.data.Bookshelf;
import com.valrotec.data.model.YunBookShelfModel;
import com.valrotec.util.ImageLoader;
import com.valrotec.view.SwipeItemLayout;

import java.util.List;

public class WorkListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private OnDeleteListener listener;
    private List<YunBookShelfModel> items;
    /**
     * Scratch reference to the model of the row last bound in getView; it is written and read only
     * there.
     */
    private YunBookShelfModel currentItem;
    /**
     * Obtained once in the constructor and queried by book id on every row bind.
     */
    private Bookshelf bookshelf;

    public WorkListAdapter(Context context, List<YunBookShelfModel> items, OnDeleteListener listener) {
        super();
        this.items = items;
        this.context=context;
        this.listener=listener;
        this.bookshelf = Bookshelf.getInstance(context);
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so the ListView shows nothing instead of failing.
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder itemViewHolder;
        // Only new rows are inflated and searched; a recycled convertView already carries its
        // holder in its tag.
        if (convertView == null) {
            itemViewHolder=new ItemViewHolder();
            View contentLayout= View.inflate(context,R.layout.article_item_layout,null);
            View menuView=View.inflate(context,R.layout.item_menu_layout,null);
            // The content and menu views go into one SwipeItemLayout, which becomes the row view
            // returned to the list.
            convertView=new SwipeItemLayout(contentLayout,menuView,null, null);
            // Holder fields are bound to ids that differ from their names; for example, the author
            // text goes into write_time_view and the shelf status into description_view.
            itemViewHolder.authorView = (TextView) convertView.findViewById(R.id.write_time_view);
            itemViewHolder.statusView = (TextView) convertView.findViewById(R.id.description_view);
            itemViewHolder.nameView = (TextView) convertView.findViewById(R.id.title_view);
            itemViewHolder.statusIcon= (ImageView) convertView.findViewById(R.id.delete_icon);
            itemViewHolder.coverView = (ImageView) convertView.findViewById(R.id.cover_view);
            itemViewHolder.timeView = (TextView) convertView.findViewById(R.id.upload_time_view);
            // The button layout is looked up on menuView itself, not through the wrapper like the
            // lookups above.
            itemViewHolder.swipeMenu = (LinearLayout) menuView.findViewById(R.id.button_layout);
            convertView.setTag(itemViewHolder);
        }else{
            itemViewHolder=(ItemViewHolder)convertView.getTag();
        }
        currentItem=items.get(position);
        itemViewHolder.authorView.setText("作者: " + currentItem.getAuthor());
        // Both branches set the text and the icon, so a recycled row never keeps the previous
        // row's shelf state.
        boolean isOnBookShelf=bookshelf.containsBook(currentItem.getBid());
        if(isOnBookShelf){
            itemViewHolder.statusView.setText(R.string.on_the_shelf);
            itemViewHolder.statusIcon.setBackgroundResource(R.drawable.on_the_shelf);
        }else{
            itemViewHolder.statusView.setText(R.string.off_the_shelf);
            itemViewHolder.statusIcon.setBackgroundResource(R.drawable.off_the_shelf);
        }
        // The cover is loaded for every bind, with default_cover_image passed to the loader
        // alongside the target view.
        ImageLoader.getInstance().load(context, currentItem.getCoverUrl(), itemViewHolder.coverView, R.drawable.default_cover_image);
        // The position is re-tagged on each bind because rows are recycled. If the row at position
        // 3 is reused for position 7, the tag changes from 3 to 7, so the listener can read the
        // right row from the clicked view.
        itemViewHolder.swipeMenu.setTag(position);
        itemViewHolder.swipeMenu.setOnClickListener(this);
        itemViewHolder.nameView.setText(currentItem.getBookName());
        itemViewHolder.timeView.setText("上传时间: "+currentItem.getUploadTime());
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // With no listener, a menu tap does nothing.
        if(listener!=null){
            listener.delete(v);
        }
    }

}
