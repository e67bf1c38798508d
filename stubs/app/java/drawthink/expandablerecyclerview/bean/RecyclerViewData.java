/*
 * Stands in for drawthink.expandablerecyclerview (ExpandableRecyclerView), which no registry
 * serves: one group of an expandable list, as the app builds it.
 */
package drawthink.expandablerecyclerview.bean;

import java.util.List;

/**
 * A group: its own data, its children, and whether its children are shown. The app names only the
 * child type (new RecyclerViewData<Device>(title, devices, true)).
 */
public class RecyclerViewData<C> {

    private Object groupData;
    private List<C> childList;
    private boolean isExpand;

    public RecyclerViewData(Object groupData, List<C> childList, boolean isExpand) {
        this.groupData = groupData;
        this.childList = childList;
        this.isExpand = isExpand;
    }

    public Object getGroupData() {
        return groupData;
    }

    public C getChild(int childPosition) {
        return childList.get(childPosition);
    }

    public int getChildCount() {
        return childList == null ? 0 : childList.size();
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }
}
