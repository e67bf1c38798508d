/*
 * Stands in for drawthink.expandablerecyclerview (ExpandableRecyclerView), which no registry
 * serves: the expandable RecyclerView adapter that adapter/GroupDeviceAdapter extends.
 */
package drawthink.expandablerecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import drawthink.expandablerecyclerview.bean.RecyclerViewData;
import drawthink.expandablerecyclerview.holder.BaseViewHolder;
import drawthink.expandablerecyclerview.listener.OnRecyclerViewListener;

import java.util.List;

/**
 * Shows each group as a row followed, while it is expanded, by one row per child. Tapping a group
 * row expands or collapses it (and, unless canExpandAll, collapses the others); taps are reported
 * to the OnItemClickListener.
 */
public abstract class BaseRecyclerViewAdapter<G, C, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    public static final int VIEW_TYPE_GROUP = 1;
    public static final int VIEW_TYPE_CHILD = 2;

    protected Context ctx;
    protected List<RecyclerViewData> allDatas;
    private OnRecyclerViewListener.OnItemClickListener itemClickListener;

    public BaseRecyclerViewAdapter(Context ctx, List<RecyclerViewData> datas) {
        this.ctx = ctx;
        this.allDatas = datas;
    }

    public abstract void onBindGroupHolder(VH holder, int groupPos, int position, G groupData);

    public abstract void onBindChildpHolder(VH holder, int groupPos, int childPos, int position, C childData);

    public abstract View getGroupView(ViewGroup parent);

    public abstract View getChildView(ViewGroup parent);

    public abstract VH createRealViewHolder(Context ctx, View view, int viewType);

    /**
     * false: expanding a group collapses the others.
     */
    public abstract boolean canExpandAll();

    public void setOnItemClickListener(OnRecyclerViewListener.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setAllDatas(List<RecyclerViewData> allDatas) {
        this.allDatas = allDatas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerViewData group : allDatas) {
            count += 1 + (group.isExpand() ? group.getChildCount() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? VIEW_TYPE_GROUP : VIEW_TYPE_CHILD;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == VIEW_TYPE_GROUP ? getGroupView(parent) : getChildView(parent);
        return createRealViewHolder(ctx, view, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final VH holder, int position) {
        int[] pos = locate(position);
        RecyclerViewData group = allDatas.get(pos[0]);
        if (pos[1] < 0) {
            clickTarget(holder, holder.getGroupViewResId()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    int groupPos = locate(adapterPosition)[0];
                    toggleGroup(groupPos);
                    if (itemClickListener != null) {
                        itemClickListener.onGroupItemClick(adapterPosition, groupPos, v);
                    }
                }
            });
            onBindGroupHolder(holder, pos[0], position, (G) group.getGroupData());
        } else {
            clickTarget(holder, holder.getChildViewResId()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION || itemClickListener == null) {
                        return;
                    }
                    int[] p = locate(adapterPosition);
                    itemClickListener.onChildItemClick(adapterPosition, p[0], p[1], v);
                }
            });
            onBindChildpHolder(holder, pos[0], pos[1], position, (C) group.getChild(pos[1]));
        }
    }

    private void toggleGroup(int groupPos) {
        RecyclerViewData group = allDatas.get(groupPos);
        boolean expand = !group.isExpand();
        if (expand && !canExpandAll()) {
            for (RecyclerViewData other : allDatas) {
                other.setExpand(false);
            }
        }
        group.setExpand(expand);
        notifyDataSetChanged();
    }

    private View clickTarget(VH holder, int resId) {
        View view = holder.itemView.findViewById(resId);
        return view != null ? view : holder.itemView;
    }

    /**
     * {group index, child index} of an adapter position; child index -1 for a group row.
     */
    private int[] locate(int position) {
        int index = position;
        for (int g = 0; g < allDatas.size(); g++) {
            if (index == 0) {
                return new int[]{g, -1};
            }
            index--;
            RecyclerViewData group = allDatas.get(g);
            int children = group.isExpand() ? group.getChildCount() : 0;
            if (index < children) {
                return new int[]{g, index};
            }
            index -= children;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }
}
