/*
 * Shows the foods matched from a recognized picture as a list, one row per FoodInfoListBean, and
 * opens AddFoodActivity for the tapped food. setFoodList replaces the whole list and redraws every
 * row. getItemCount reports zero until a list is set, so binding only runs once one is present.
 * Tapping a row serializes that food bean to JSON with fastjson and passes it as the "data" extra.
 */
package com.privaro.dietrecord;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.privaro.bean.PicDiscernBean;
import com.privaro.customview.imageview.SmartImageView;
import com.privaro.miaocloud.R;

import java.text.DecimalFormat;
import java.util.List;

public class DiscernAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PicDiscernBean.FoodInfoListBean> foodList;
    private Context context;


    public DiscernAdapter(Context context) {
        this.context = context;
    }

    public void setFoodList(List<PicDiscernBean.FoodInfoListBean> list) {
        this.foodList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows before setFoodList is
        // called.
        return foodList == null ? 0 : foodList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PicDiscernBean.FoodInfoListBean foodInfo = foodList.get(position);
        ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.foodIcon.setImageUrl(foodInfo.getThumb_image_url());
        viewHolder.foodName.setText(foodInfo.getName());
        // Calories are labelled per 100 g, so the value is read as a density rather than a portion
        // total.
        viewHolder.weightKcal.setText(foodInfo.getCalorie()+"千卡/100克");
        // The score is scaled to a percentage and shown with one decimal, e.g. a score of 0.8734
        // gives 87.34, which the "0.0" pattern formats as "87.3".
        double similarityPercent = foodInfo.getScore() * 100.0;
        DecimalFormat df=new DecimalFormat("0.0");
        viewHolder.similarity.setText("相识度"+df.format(similarityPercent)+"%");

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // foodInfo is final so the listener captures this row's bean; the listener is set
                // again on every bind, so a recycled view opens the food it currently shows.
                String data = JSON.toJSONString(foodInfo);
                Intent intent = new Intent(context, AddFoodActivity.class);
                intent.putExtra("data",data);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout_* attributes on the row's root element are not
        // applied against the RecyclerView.
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_discern_food,null));
        return viewHolder;
    }


    class ViewHolder extends RecyclerView.ViewHolder{

        SmartImageView foodIcon;
        TextView foodName;
        TextView similarity;
        TextView weightKcal;

        public ViewHolder(View itemView) {
            super(itemView);
            foodIcon = itemView.findViewById(R.id.iv_food_icon);
            foodName = itemView.findViewById(R.id.tv_food_name);
            similarity = itemView.findViewById(R.id.tv_similarity);
            weightKcal = itemView.findViewById(R.id.tv_food_kg_kcal);
        }
    }
}
