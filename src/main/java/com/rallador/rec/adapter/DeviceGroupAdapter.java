/*
 * Lists device categories on a search screen and hands a tapped category back to the hosting
 * activity. The constructor builds a fixed list of four Classification entries, types 1 to 4, each
 * named from a string resource. Binding maps each entry's type to a left icon with an arrow on the
 * right.
 */
package com.rallador.rec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallador.rec.R;
import com.rallador.rec.entity.Classification;
import com.rallador.rec.ui.SearchClassificationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找设备分类的Adapter
 */

public class DeviceGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Filled in the constructor in type order 1 to 4, which is also the row order.
     */
    private List<Classification> list = new ArrayList<>();
    /**
     * Used for string lookups, and on click it is cast to SearchClassificationActivity, so it must
     * be that activity.
     */
    private Context mCtx;

    public DeviceGroupAdapter(Context context){
        mCtx = context;
        // 初始化列表
        Classification classification = new Classification();
        classification.setType(1);
        classification.setName(mCtx.getString(R.string.label_default_socket_name));
        list.add(classification);
        classification = new Classification();
        classification.setType(2);
        classification.setName(mCtx.getString(R.string.label_default_moudle_name));
        list.add(classification);
        classification = new Classification();
        classification.setType(3);
        classification.setName(mCtx.getString(R.string.label_default_america_socket_name));
        list.add(classification);
        classification = new Classification();
        classification.setType(4);
        classification.setName(mCtx.getString(R.string.label_default_bulb_name));
        list.add(classification);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_main_listitem, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof RecyclerViewHolder)) {
            return;
        }
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        // Rows whose entry is null are left unbound.
        final Classification classification = list.get(position);
        if (null != classification) {
            // 根据type，设置icon
            if(classification.getType() == 1){
                // Types 1 to 5 each get their own left icon, always paired with icon_arrow on the
                // right.
                recyclerViewHolder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_socket,0,R.drawable.icon_arrow,0);
            }else if(classification.getType() == 2){
                recyclerViewHolder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_module,0,R.drawable.icon_arrow,0);
            }else if(classification.getType() == 3){
                recyclerViewHolder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_america_switch,0,R.drawable.icon_arrow,0);
            }else if(classification.getType() == 4){
                recyclerViewHolder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_bulb,0,R.drawable.icon_arrow,0);
            }else if(classification.getType() == 5){
                recyclerViewHolder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_spot_light,0,R.drawable.icon_arrow,0);
            }
            recyclerViewHolder.title.setText(classification.getName());
            // Each row's tap passes its own Classification to clickClassificationEvent. The cast
            // throws ClassCastException at tap time if the context is another class.
            recyclerViewHolder.deviceTypeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SearchClassificationActivity) mCtx).clickClassificationEvent(classification);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return list != null && list.size() > 0 ? list.size() : 0;
    }

    /**
     * Caches the title view, whose compound drawables carry the icons, and the row layout that
     * takes the clicks.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RelativeLayout deviceTypeItem;

        private RecyclerViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.deviceType);
            deviceTypeItem = (RelativeLayout) itemView.findViewById(R.id.deviceTypeItem);
        }
    }

}
