/*
 * Carries one food entry as five fields that can travel through a Parcel. A Parcel has no field
 * names, so the Parcel constructor must read the fields in exactly the order writeToParcel writes
 * them: name, number, unit, calorie, image. A new field must be added at the same position in
 * both.
 */
package com.privaro.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条待记录的食物：名称、数量、单位、总热量（千卡）、图片地址
 */
public class FoodBean implements Parcelable {

    private String food_name;
    /**
     * Kept as text, so any arithmetic on the number needs parsing first.
     */
    private String foodNum;
    private String unit;
    private int totalCalorie;
    private String image_url;

    public FoodBean() {
    }

    protected FoodBean(Parcel in) {
        food_name = in.readString();
        foodNum = in.readString();
        unit = in.readString();
        totalCalorie = in.readInt();
        image_url = in.readString();
    }

    /**
     * Android looks up CREATOR by name to rebuild instances, so it must stay a public static final
     * field.
     */
    public static final Creator<FoodBean> CREATOR = new Creator<FoodBean>() {
        @Override
        public FoodBean createFromParcel(Parcel in) {
            return new FoodBean(in);
        }

        @Override
        public FoodBean[] newArray(int size) {
            return new FoodBean[size];
        }
    };

    public String getFood_name() {
        return food_name;
    }

    public void setFood_name(String food_name) {
        this.food_name = food_name;
    }

    public String getFoodNum() {
        return foodNum;
    }

    public void setFoodNum(String foodNum) {
        this.foodNum = foodNum;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getTotalCalorie() {
        return totalCalorie;
    }

    public void setTotalCalorie(int totalCalorie) {
        this.totalCalorie = totalCalorie;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(food_name);
        dest.writeString(foodNum);
        dest.writeString(unit);
        dest.writeInt(totalCalorie);
        dest.writeString(image_url);
    }
}
