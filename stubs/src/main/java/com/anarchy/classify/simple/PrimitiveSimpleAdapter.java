package com.anarchy.classify.simple;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.anarchy.classify.ClassifyView;
import com.anarchy.classify.simple.widget.CanMergeView;

/**
 * Stand-in for PrimitiveSimpleAdapter of com.anarchy.classify: one data source behind the two lists of a
 * ClassifyView. The main list shows the items (a group is one item); the sub list shows the members of the
 * group that is open in the folder dialog. Subclasses supply the data and views; drags and taps come back
 * through the hooks below.
 */
public abstract class PrimitiveSimpleAdapter<VH extends SimpleViewHolder> {
    private final MainAdapter mainAdapter = new MainAdapter();
    private final SubAdapter subAdapter = new SubAdapter();
    public ClassifyView classifyView;
    public int subParent = -1;

    /** Number of items in the main list. */
    public abstract int getItemCount();

    /** Number of members of the item at mainPosition; 0 for a single item, more for a group. */
    public abstract int getSubItemCount(int mainPosition);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindMainViewHolder(VH holder, int mainPosition);

    public abstract void onBindSubViewHolder(VH holder, int mainPosition, int subPosition);

    /** The view of member subPosition of the group at mainPosition, for a group cell's mini grid. */
    public abstract View getView(ViewGroup parent, View convertView, int mainPosition, int subPosition);

    /** A long press on an item; true starts a drag. */
    public boolean onLongPress(View view, int mainPosition, int subPosition) {
        return true;
    }

    /** Whether the main item from may be dropped into the main item to. */
    public boolean canMergeItem(int from, int to) {
        return false;
    }

    /** Puts the main item from into the main item to. */
    public void onMerged(int from, int to) {
    }

    /** Moves the main item from to position to; false when it cannot go there. */
    public boolean onMove(int from, int to) {
        return false;
    }

    /** Moves member from to position to inside the group at mainPosition; false when it cannot go there. */
    public boolean onSubMove(int mainPosition, int from, int to) {
        return false;
    }

    /** A tap on a single item (subPosition -1 in the main list). */
    public void onItemClick(View view, int mainPosition, int subPosition) {
    }

    /** The folder dialog for the group at mainPosition is about to show; content holds the sub list. */
    public void onSubDialogShow(Dialog dialog, View content, int mainPosition) {
    }

    public RecyclerView.Adapter<VH> getMainAdapter() {
        return mainAdapter;
    }

    public SubAdapter getSubAdapter() {
        return subAdapter;
    }

    public void notifyMainChanged() {
        mainAdapter.notifyDataSetChanged();
    }

    public void notifySubChanged() {
        subAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        notifyMainChanged();
        notifySubChanged();
    }

    public static CanMergeView findMergeView(View view) {
        if (view instanceof CanMergeView) {
            return (CanMergeView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CanMergeView found = findMergeView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    class MainAdapter extends RecyclerView.Adapter<VH> {
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            final VH holder = PrimitiveSimpleAdapter.this.onCreateViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (getSubItemCount(position) > 0 && classifyView != null) {
                        classifyView.expand(position);
                    } else {
                        onItemClick(v, position, -1);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            onBindMainViewHolder(holder, position);
            CanMergeView mergeView = findMergeView(holder.itemView);
            if (mergeView != null) {
                mergeView.setAdapter(PrimitiveSimpleAdapter.this);
                mergeView.initOrUpdateMain(position, Math.min(getSubItemCount(position), 4));
            }
        }

        @Override
        public int getItemCount() {
            return PrimitiveSimpleAdapter.this.getItemCount();
        }
    }

    public class SubAdapter extends RecyclerView.Adapter<VH> {
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            final VH holder = PrimitiveSimpleAdapter.this.onCreateViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onItemClick(v, subParent, position);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            onBindSubViewHolder(holder, subParent, position);
        }

        @Override
        public int getItemCount() {
            return subParent < 0 || subParent >= PrimitiveSimpleAdapter.this.getItemCount() ? 0 : getSubItemCount(subParent);
        }

        /** Scrolls the sub list to position. */
        public void setScrollPosition(int position) {
            if (classifyView != null && position < getItemCount()) {
                classifyView.getSubRecycler().scrollToPosition(position);
            }
        }
    }
}
