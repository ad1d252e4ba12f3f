/*
 * Adapter for the unit gallery in AddFoodActivity: each JSONArray entry's "unit" text fills one
 * item, and index 0 is drawn in the master color when bound. It records the holder bound at each
 * position so that the activity can recolor an item by position through setItemTextColor.
 */
package com.privaro.dietrecord;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privaro.miaocloud.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Maps each position to the holder last bound there. It is filled only in onBindViewHolder, so
     * a position that has never been bound has no entry.
     */
    private SparseArray<ViewHolder> holders;

    public AddFoodAdapter(Context context) {
        this.context = context;
        holders = new SparseArray<>();
    }

    /**
     * color is a resource id that is resolved here. The call does nothing when no holder has been
     * bound at that position.
     */
    public void setItemTextColor(int position, int color) {
        ViewHolder viewHolder = holders.get(position);
        if (viewHolder != null) {
            viewHolder.unitView.setTextColor(context.getResources().getColor(color));
        }
    }

    private JSONArray units;

    /**
     * Keeps the caller's array and rebinds every item, so the positions match the caller's
     * indexes.
     */
    public void setUnits(JSONArray units) {
        this.units = units;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Nothing is shown until setUnits supplies an array.
        if (units == null) {
            return 0;
        }
        return units.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject jsonObject = units.optJSONObject(position);
        String unit = jsonObject.optString("unit");
        ViewHolder viewHolder = (ViewHolder) holder;
        holders.put(position, viewHolder);
        viewHolder.unitView.setText(unit);
        if (position == 0) {
            setItemTextColor(position, R.color.sdk_color_master);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item root's layout params are not applied against the
        // gallery.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.diet_add_food_item, null));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView unitView;

        public ViewHolder(View itemView) {
            super(itemView);
            unitView = itemView.findViewById(R.id.tv_name);
        }

    }
}
