/*
 * Shows food search results straight from a JSONArray, one row per object with thumbnail, name and
 * calories, and opens AddFoodActivity for the tapped food. setJsonArray replaces the whole array
 * and redraws; until it is called the count is zero. A tap passes that row's raw JSON text as the
 * "data" extra, the same key DiscernAdapter fills with a fastjson-serialized bean, so
 * AddFoodActivity receives JSON under "data" from both lists.
 */
package com.privaro.dietrecord;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privaro.customview.imageview.SmartImageView;
import com.privaro.miaocloud.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private JSONArray jsonArray;
    private Context context;

    public SearchAdapter(Context context) {
        this.context = context;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return jsonArray==null?0:jsonArray.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        // optString and optInt return empty text and 0 for a missing key, so an incomplete entry
        // shows a blank name or "0千卡" instead of throwing.
        String name = jsonObject.optString("name");
        // Search results use the snake_case key, unlike the camelCase thumbImageUrl read from the
        // name-list reply in DiscernFoodActivity.
        String thumbImageUrl = jsonObject.optString("thumb_image_url");
        int calorie = jsonObject.optInt("calorie");
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.foodIcon.setImageUrl(thumbImageUrl);
        viewHolder.foodName.setText(name);
        viewHolder.kcal.setText(calorie+"千卡");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddFoodActivity.class);
                // The whole object is forwarded, so every field of the result reaches the next
                // screen, not only the three shown here.
                intent.putExtra("data",jsonObject.toString());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row root's layout_* attributes are not applied
        // against the RecyclerView.
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_food,null));
        return viewHolder;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        SmartImageView foodIcon;
        TextView foodName;
        TextView kcal;

        public ViewHolder(View itemView) {
            super(itemView);
            foodIcon = itemView.findViewById(R.id.iv_food_icon);
            foodName = itemView.findViewById(R.id.tv_food_name);
            kcal = itemView.findViewById(R.id.tv_food_kcal);
        }
    }
}
