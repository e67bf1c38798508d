/*
 * Stands in for drawthink.expandablerecyclerview (ExpandableRecyclerView), which no registry
 * serves: the click listener of BaseRecyclerViewAdapter rows, as the app implements it.
 */
package drawthink.expandablerecyclerview.listener;

import android.view.View;

public interface OnRecyclerViewListener {

    interface OnItemClickListener {
        /**
         * position is the row in the adapter, groupPosition the group it shows.
         */
        void onGroupItemClick(int position, int groupPosition, View view);

        void onChildItemClick(int position, int groupPosition, int childPosition, View view);
    }
}
