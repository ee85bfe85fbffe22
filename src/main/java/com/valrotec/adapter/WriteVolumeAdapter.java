/*
 * Feeds an ExpandableListView in which each group is a volume and each volume that has chapters
 * gets exactly one child row. That child row holds a nested ListView backed by
 * ChapterInVolumeAdapter, which receives the group index and the same VolumeEditListener for
 * chapter actions. Group rows show the volume name, a chapter count, an icon that follows the
 * expanded state, and an edit button. The button's tag holds the group position, and its clicks go
 * through onClick to editVolumeItem. Every framework override logs its own name.
 */
package com.valrotec.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.callback.VolumeEditListener;
import com.valrotec.data.model.ChapterInVolumeModel;
import com.valrotec.data.model.VolumeModel;
import com.valrotec.data.model.WriteBookDetailModel;

import java.util.List;

public class WriteVolumeAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    /**
     * Replaced by a newly built adapter every time a child row is bound, so it refers to the last
     * volume drawn.
     */
    private ChapterInVolumeAdapter childAdapter;
    private Context context;
    private List<VolumeModel> volumes;
    private VolumeEditListener listener;
    private WriteBookDetailModel bookDetail;
    /**
     * Scratch fields written and read only inside getGroupView for the group being bound.
     */
    private VolumeModel currentVolume;
    private List<ChapterInVolumeModel> currentChapters;
    public WriteVolumeAdapter(WriteBookDetailModel bookDetail, Context context, List<VolumeModel> volumes, VolumeEditListener listener) {
        super();
        this.context = context;
        this.volumes = volumes;
        this.listener=listener;
        this.bookDetail=bookDetail;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition indexes the volume's chapter list directly, even though getChildrenCount
        // reports at most one child, so getChild(g, 0) yields the first chapter of volume g.
        Log.i("WriteVolumeAdapter","getChild");
        if(volumes!=null){
            VolumeModel volume=volumes.get(groupPosition);
            if(volume!=null){
                List<ChapterInVolumeModel> chapterInBooks=volume.getChapterList();
                // A null volume list, volume or chapter list yields null; an out-of-range index
                // still throws from List.get.
                if(chapterInBooks==null){
                    return null;
                }
                return chapterInBooks.get(childPosition);
            }else{
                return null;
            }
        }else{
            return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Log.i("WriteVolumeAdapter","getChildId");
        // Child ids are positions, so they are unique only within one group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Log.i("WriteVolumeAdapter","getChildView");
        ChildViewHolder childViewHolder;
        if(convertView==null){
            childViewHolder=new ChildViewHolder();
            convertView=View.inflate(context, R.layout.volume_item_layout,null);
            childViewHolder.listView=(ListView)convertView.findViewById(R.id.sub_list_view);
            convertView.setTag(childViewHolder);
        }else{
            childViewHolder=(ChildViewHolder)convertView.getTag();
        }
        // No null checks here, because the list only asks for children that getChildrenCount
        // reported, and that requires a non-null volume with at least one chapter.
        VolumeModel volume=volumes.get(groupPosition);
        List<ChapterInVolumeModel> chapters=volume.getChapterList();
        // The new adapter is handed groupPosition, so chapter callbacks can report which volume
        // they belong to.
        childAdapter=new ChapterInVolumeAdapter(bookDetail,context, chapters,groupPosition,listener);
        childViewHolder.listView.setAdapter(childAdapter);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Log.i("WriteVolumeAdapter","getChildrenCount");
        if(volumes!=null){
            VolumeModel volume=volumes.get(groupPosition);
            if(volume!=null){
                List<ChapterInVolumeModel> chapterInBooks=volume.getChapterList();
                // The count is 0 or 1, never the chapter total: a volume with 5 chapters reports 1
                // child row.
                boolean isEmpty=(chapterInBooks==null||chapterInBooks.size()==0);
                // a volume with chapters has a single child holding the chapter list
                return isEmpty?0:1;
            }else{
                return 0;
            }
        }else{
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        Log.i("WriteVolumeAdapter","getGroup");
        return volumes.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        Log.i("WriteVolumeAdapter","getGroupCount");
        // A null volume list is shown as no groups.
        return volumes==null?0: volumes.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        Log.i("WriteVolumeAdapter","getGroupId");
        // Group ids are positions, like the child ids.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Log.i("WriteVolumeAdapter","getGroupView");
        GroupViewHolder groupViewHolder;
        if(convertView==null){
            groupViewHolder=new GroupViewHolder();
            convertView=View.inflate(context, R.layout.volume_group_item_layout,null);
            groupViewHolder.titleView=(TextView)convertView.findViewById(R.id.title);
            groupViewHolder.countView=(TextView)convertView.findViewById(R.id.count);
            groupViewHolder.editButton=(ImageButton)convertView.findViewById(R.id.edit_button);
            groupViewHolder.coverImage=(ImageView)convertView.findViewById(R.id.cover_image);
            convertView.setTag(groupViewHolder);
        }else{
            groupViewHolder=(GroupViewHolder)convertView.getTag();
        }
        currentVolume=volumes.get(groupPosition);
        currentChapters=currentVolume.getChapterList();
        // A null chapter list counts as 0, so the label reads "(0)"; with 5 chapters it reads
        // "(5)".
        int size=currentChapters ==null?0: currentChapters.size();
        groupViewHolder.titleView.setText(currentVolume.getVolumeName());
        groupViewHolder.countView.setText("("+size+")");
        // The tag is refreshed on every bind so the edit listener gets the current group, even on
        // a recycled row.
        groupViewHolder.editButton.setTag(groupPosition);
        // The icon is picked from isExpanded, which the list passes on each redraw after a group
        // opens or closes.
        groupViewHolder.coverImage.setBackgroundResource(isExpanded?R.drawable.open_green:R.drawable.close_green);
        groupViewHolder.editButton.setOnClickListener(this);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }



    @Override
    public void onClick(View v) {
        // Edit taps are dropped when no listener was supplied.
        if(listener!=null){
            listener.editVolumeItem(v);
        }
    }
}
