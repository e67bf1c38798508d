/*
 * Stands in for drawthink.expandablerecyclerview (ExpandableRecyclerView), which no registry
 * serves: the row holder of BaseRecyclerViewAdapter, as the app extends it.
 */
package drawthink.expandablerecyclerview.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds a group row or a child row. The ids name the view in each row that takes the tap which
 * expands a group or picks a child.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(Context context, View itemView, int viewType) {
        super(itemView);
    }

    public abstract int getGroupViewResId();

    public abstract int getChildViewResId();
}
