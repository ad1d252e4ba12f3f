/*
 * Flattens meal groups into one scrolling list under a single header row. setGroups turns a map of
 * meal to foods into a list of group rows, each followed by its food and foot rows; adapter
 * position 0 is the header, so the data index is the position minus one. getItemViewType picks a
 * group, foot or food row from the bean flags, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it. Group rows cache a meal key and open the diet record screen, food
 * images open a picture screen, and foot rows ask the hosting activity to rebuild with the
 * opposite expanded state.
 */
package com.privaro.diet;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privaro.customview.imageview.SmartImageView;
import com.privaro.dietrecord.DietRecordActivity;
import com.privaro.miaocloud.R;
import com.privaro.utils.CacheManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class GroupRecyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    interface OnChildClick{}
    /**
     * The four view-type codes are compared with == against holder.getItemViewType(); they are
     * public static but not final, so reassigning one would change how every row is routed.
     */
    public static int TYPE_HEAD = 0;
    public static int TYPE_GROUP = 1;
    public static int TYPE_CHILD = 2;
    public static int TYPE_GROUP_FOOT = 3;
    /**
     * Flat row list in display order, without the header: each group row is followed directly by
     * its own food rows and, when present, its foot row.
     */
    private List<NutritionalFoodBean.ListBean> items = new ArrayList<>();
    /**
     * Adapter positions (header included) of group rows whose meal had no foods, filled while
     * binding and read to show the empty marker.
     */
    private List<Integer> emptyPositions = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private String mealType;
    private View headerView;
    /**
     * Last expanded state read from a foot button's tag; one field is shared by every foot row, so
     * the latest bind or click wins.
     */
    private boolean expanded;

    /**
     * Uses the holder's current layout position; with a header set, position 3 maps to items index
     * 2.
     */
    public int toDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return headerView != null ? position - 1 : position;
    }

    public List<NutritionalFoodBean.ListBean> getItems() {

        return items;
    }

    /**
     * Announces the header as a new row 0 so the RecyclerView shifts the existing rows down by
     * one.
     */
    public void setHeaderView(View view) {
        this.headerView = view;
        notifyItemInserted(0);
    }

    public GroupRecyAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Rebuilds items from scratch in the map's iteration order. Example: breakfast with three
     * foods and lunch with none gives [breakfast group, food, food, food, lunch group marked
     * empty], and getItemCount then returns 6.
     */
    public void setGroups(LinkedHashMap<NutritionalFoodBean, ArrayList<NutritionalFoodBean.ListBean>>groupedFoods) {
        items.clear();
        for (NutritionalFoodBean group : groupedFoods.keySet()) {
            // A fresh bean per group copies only the header fields; the key bean itself is never
            // placed in the list.
            NutritionalFoodBean.ListBean bean = new NutritionalFoodBean.ListBean();
            bean.setBestEnergy(group.getBestEnergy());
            bean.setGroupName(group.getGroupName());
            bean.setStatus(group.getStatus());
            bean.setGroup(true);
            bean.setShowPhotoIcon(group.isShowPhotoIcon());
            // A null or empty food list yields a lone group row flagged empty, which
            // onBindViewHolder turns into the visible empty marker.
            if (groupedFoods.get(group)==null||groupedFoods.get(group).size()==0) {
                bean.setEmpty(true);
                items.add(bean);
            }else{
                items.add(bean);
                items.addAll(groupedFoods.get(group));
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // One extra row for the header; items is created at construction, so the count is never
        // below one.
        return null != items ? items.size() + 1 : 1;
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header and later positions read items[position - 1]; the group flag is
        // checked before the foot flag, and any other bean is a food row.
        if (position==0) return TYPE_HEAD;
        else {
         if (items.get(position-1).isGroup())
             return TYPE_GROUP;
            else if (items.get(position-1).isShow_group_foot()){
             return TYPE_GROUP_FOOT;
         }else
             return TYPE_CHILD;

        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
      // Routes on the holder's own view type rather than recomputing it; the header row has
      // nothing to bind.
      final int viewType = holder.getItemViewType();
      if (viewType==TYPE_HEAD){
          return;
      }
       final NutritionalFoodBean.ListBean bean = items.get(toDataPosition(holder));
        if (viewType == TYPE_GROUP) {
            final GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
            //记录数据为空的UIPosition
            if (bean.isEmpty()) {
                // Added once only, so the single remove below clears it when the meal gets foods.
                if (!emptyPositions.contains(new Integer(position))) emptyPositions.add(new Integer(position));
            } else {
                // Passing an Integer selects List.remove(Object), so the matching value is removed
                // rather than the element at that index.
                emptyPositions.remove(new Integer(position));
            }
            groupViewHolder.groupName.setText(bean.getGroupName());
            groupViewHolder.status.setText(bean.getStatus());
            // bestEnergy holds the suggested calorie figure as text; the unit suffix is appended
            // here.
            groupViewHolder.bestEnergy.setText(bean.getBestEnergy() + "千卡最佳");
            // INVISIBLE keeps the button's space in the row when it is hidden.
            groupViewHolder.photoIconButton.setVisibility(bean.isShowPhotoIcon() ? View.VISIBLE : View.INVISIBLE);
            groupViewHolder.photoIconButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position=toDataPosition(holder);
                    String tag=  bean.getGroupName();
                    // The meal key is chosen from the group name; a name matching none of the four
                    // literals leaves mealType at whatever an earlier click stored.
                    if ("早餐".endsWith(tag)){
                        mealType="breakfast";
                    }else if ("午餐".endsWith(tag)){
                        mealType="lunch";
                    }else if ("晚餐".endsWith(tag)){
                        mealType="dinner";
                    }else if ("加餐".endsWith(tag)){
                        mealType="extra";
                    }
                    Log.d("huang", "点击了标题"+position+bean.getGroupName());
                    // The key is saved under "eat_time" in the "TASK_SDK2.0" cache before the diet
                    // record screen starts, so that screen can read which meal was tapped.
                    CacheManager.getInstance(context, "TASK_SDK2.0").save("eat_time", mealType);
                    context.startActivity(new Intent(context, DietRecordActivity.class));
                }
            });
            // Visibility is set in both branches because holders are recycled and may still carry
            // the previous row's state.
            if (emptyPositions.contains(new Integer(position))) {
            groupViewHolder.emptyView.setVisibility(View.VISIBLE);
            } else {
                groupViewHolder.emptyView.setVisibility(View.GONE);
            }
        } else if (viewType == TYPE_GROUP_FOOT) {
            final GroupFootViewHolder groupFootViewHolder = (GroupFootViewHolder) holder;
            // The tag keeps the state this row last requested; an untagged button leaves the
            // shared expanded field unchanged.
            if (groupFootViewHolder.footButton.getTag()!=null){
                expanded= (boolean) groupFootViewHolder.footButton.getTag();
            }
            groupFootViewHolder.footButton.setText("展开/隐藏"+bean.getFood_name());
            // The click casts the context to NutritionalFoodActivity, which must be the adapter's
            // host, and rebuilds every meal with the opposite state; the tag then records that new
            // state for the next bind.
            groupFootViewHolder.footButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((NutritionalFoodActivity) context).refreshData(!expanded);
                    groupFootViewHolder.footButton.setTag(!expanded);


                }
            });

        } else {
            final ChildViewHolder childViewHolder = (ChildViewHolder) holder;
          childViewHolder.name.setText(bean.getFood_name());
          childViewHolder.energy.setText(bean.getFood_energy()+ "千卡");
          childViewHolder.num.setText(bean.getFood_num());
          // Image and click target are reset on every bind so a recycled row never shows or opens
          // the previous food's picture.
          childViewHolder.image.setImageUrl( bean.getUrl());
          childViewHolder.image.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  Intent intent = new Intent(context, showPictureActivity.class);
                  intent.putExtra("image_url", bean.getUrl());
                  context.startActivity(intent);
              }
          });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The header row reuses the single view passed to setHeaderView instead of inflating one.
        if (null != headerView && viewType == TYPE_HEAD) {
            return new HeadViewHolder(headerView);
        }
        // Each other type inflates its own layout with the parent supplying layout params but not
        // attached, since RecyclerView adds the view itself.
        if (viewType == TYPE_GROUP) {
            View convertView = inflater.inflate(R.layout.item_list_group, viewGroup, false);
            return new GroupViewHolder(convertView);
        } else if (viewType == TYPE_GROUP_FOOT) {
            View convertView = inflater.inflate(R.layout.item_list_group_foot, viewGroup, false);
            return new GroupFootViewHolder(convertView);
        } else {
            View convertView = inflater.inflate(R.layout.item_list_child, viewGroup, false);
            return new ChildViewHolder(convertView);
        }

        }


    /**
     * Caches a group row's views: meal name, intake evaluation, suggested energy, photo button and
     * empty marker.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView groupName;
        TextView status;
        TextView bestEnergy;
        Button photoIconButton;
        View emptyView;
        public GroupViewHolder(View convertView) {
            super(convertView);
            groupName = convertView.findViewById(R.id.group_name);
            status = convertView.findViewById(R.id.header_status);
            bestEnergy = convertView.findViewById(R.id.tv_best_energy);
            photoIconButton = convertView.findViewById(R.id.btn_photo_icon);
            emptyView = convertView.findViewById(R.id.iv_empty);

        }
    }

    class GroupFootViewHolder extends RecyclerView.ViewHolder {
        Button footButton;

        public GroupFootViewHolder(View convertView) {
            super(convertView);
            footButton = convertView.findViewById(R.id.btn_grout_foot);
        }
    }



    class HeadViewHolder extends RecyclerView.ViewHolder {
        public HeadViewHolder(View convertView) {
            super(convertView);
        }
    }


    /**
     * Caches a food row's picture, name, amount and energy views, looked up once per inflated row.
     */
    public class ChildViewHolder extends RecyclerView.ViewHolder {
       SmartImageView image;
       TextView name;
        TextView num;
        TextView energy;
      RelativeLayout container;

        public ChildViewHolder(View convertView) {
            super(convertView);
            image = convertView.findViewById(R.id.iv_food_pic);
            name= convertView.findViewById(R.id.tv_food_name);
            num= convertView.findViewById(R.id.tv_food_num);
            energy= convertView.findViewById(R.id.tv_food_energy);
            container=convertView.findViewById(R.id.ll_child);
        }
    }
}
