/*
 * Photo recognition result that can travel through a Parcel: the picture address plus a list of
 * recognised foods, each itself Parcelable. At both levels, writeToParcel and the Parcel
 * constructor must keep the same field order. The list goes out with writeTypedList and comes back
 * through createTypedArrayList using FoodInfoListBean.CREATOR.
 */
package com.privaro.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 拍照识别的结果：上传后的图片地址和识别出的食物
 */
public class PicDiscernBean implements Parcelable {

    private String pictureUrl;
    private List<FoodInfoListBean> foodInfoList;

    public PicDiscernBean() {
    }

    protected PicDiscernBean(Parcel in) {
        pictureUrl = in.readString();
        // If writeTypedList wrote a null list, createTypedArrayList returns null, so a null
        // foodInfoList stays null after the round trip.
        foodInfoList = in.createTypedArrayList(FoodInfoListBean.CREATOR);
    }

    public static final Creator<PicDiscernBean> CREATOR = new Creator<PicDiscernBean>() {
        @Override
        public PicDiscernBean createFromParcel(Parcel in) {
            return new PicDiscernBean(in);
        }

        @Override
        public PicDiscernBean[] newArray(int size) {
            return new PicDiscernBean[size];
        }
    };

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public List<FoodInfoListBean> getFoodInfoList() {
        return foodInfoList;
    }

    public void setFoodInfoList(List<FoodInfoListBean> foodInfoList) {
        this.foodInfoList = foodInfoList;
    }

    /**
     * No field is a file descriptor, so there are no special contents to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pictureUrl);
        // Elements are written without their class names, so reading them back relies on
        // FoodInfoListBean.CREATOR.
        dest.writeTypedList(foodInfoList);
    }

    /**
     * 一个识别出的食物：名称、缩略图、每100克热量（千卡）、相似度（0~1）
     */
    public static class FoodInfoListBean implements Parcelable {

        private String name;
        private String thumb_image_url;
        private int calorie;
        /**
         * Written with writeDouble; changing its type means changing both writeToParcel and the
         * Parcel constructor.
         */
        private double score;

        public FoodInfoListBean() {
        }

        protected FoodInfoListBean(Parcel in) {
            name = in.readString();
            thumb_image_url = in.readString();
            // Reads mirror writeToParcel exactly: name, thumbnail, calorie, then score.
            calorie = in.readInt();
            score = in.readDouble();
        }

        public static final Creator<FoodInfoListBean> CREATOR = new Creator<FoodInfoListBean>() {
            @Override
            public FoodInfoListBean createFromParcel(Parcel in) {
                return new FoodInfoListBean(in);
            }

            @Override
            public FoodInfoListBean[] newArray(int size) {
                return new FoodInfoListBean[size];
            }
        };

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getThumb_image_url() {
            return thumb_image_url;
        }

        public void setThumb_image_url(String thumb_image_url) {
            this.thumb_image_url = thumb_image_url;
        }

        public int getCalorie() {
            return calorie;
        }

        public void setCalorie(int calorie) {
            this.calorie = calorie;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(thumb_image_url);
            dest.writeInt(calorie);
            dest.writeDouble(score);
        }
    }
}
