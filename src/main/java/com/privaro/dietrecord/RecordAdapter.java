/*
 * Lists recorded foods from FoodBean objects, one row per bean showing image, name, amount with
 * unit and total calories, with no click handling. setFoodList swaps in a new list and redraws all
 * rows, and a null list shows nothing.
 */
package com.privaro.dietrecord;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privaro.bean.FoodBean;
import com.privaro.customview.imageview.SmartImageView;
import com.privaro.miaocloud.R;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<FoodBean> foodList;
    private Context context;

    public RecordAdapter(Context context) {
        this.context = context;
    }

    public void setFoodList(List<FoodBean> foodList) {
        this.foodList = foodList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound before setFoodList is called.
        return foodList==null?0:foodList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FoodBean foodBean = foodList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.foodIcon.setImageUrl(foodBean.getImage_url());
        viewHolder.foodName.setText(foodBean.getFood_name());
        viewHolder.weight.setText(foodBean.getFoodNum()+foodBean.getUnit());
        // The total for the recorded amount, not a per-100 g value as in DiscernAdapter.
        viewHolder.kcal.setText(foodBean.getTotalCalorie()+"千卡");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shares item_search_food with SearchAdapter, but this holder also looks up tv_food_weight
        // in it.
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_food,null));
        return viewHolder;
    }

    /**
     * Looks up the row's four views once per inflated row so each bind reuses them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        SmartImageView foodIcon;
        TextView foodName;
        TextView weight;
        TextView kcal;

        public ViewHolder(View itemView) {
            super(itemView);
            foodIcon = itemView.findViewById(R.id.iv_food_icon);
            foodName = itemView.findViewById(R.id.tv_food_name);
            weight = itemView.findViewById(R.id.tv_food_weight);
            kcal = itemView.findViewById(R.id.tv_food_kcal);
        }
    }
}
