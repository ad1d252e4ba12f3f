/*
 * Models the rows of the meal list. NutritionalFoodBean is a meal header with name, intake
 * evaluation, suggested energy and photo-button flag, while ListBean is one flat row that is a
 * group header, a food or a foot row depending on its flags. Both are Parcelable and write and
 * read their fields in one fixed order. Neither overrides equals or hashCode, so instances compare
 * by identity, which is how they behave as map keys.
 */
package com.privaro.diet;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NutritionalFoodBean implements Parcelable {

    private String groupName;
    private String status;
    private String bestEnergy;
    /**
     * Not written to the Parcel, so it reads back as false.
     */
    private boolean showPhotoIcon;
    /**
     * Nested rows, written and read as a typed list of ListBean.
     */
    private List<ListBean> list;

    public boolean isShowPhotoIcon() {
        return showPhotoIcon;
    }

    public void setShowPhotoIcon(boolean showPhotoIcon) {
        this.showPhotoIcon = showPhotoIcon;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBestEnergy() {
        return bestEnergy;
    }

    public void setBestEnergy(String bestEnergy) {
        this.bestEnergy = bestEnergy;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One row of the flattened list: isGroup marks a meal header, show_group_foot an
     * expand/collapse row, and neither flag a food; isEmpty applies to a header whose meal has no
     * foods.
     */
    public static class ListBean implements Parcelable {
        private boolean isGroup;//是否是标题
        private boolean isEmpty;//是否 为空
        private boolean show_group_foot;//是否显示组尾
        private boolean showPhotoIcon;//是否显示照片图标
        /**
         * Server id of a food record, sent as a string when the row is deleted.
         */
        private long id;

        /**
         * type, use_time and date are carried through the Parcel and toString; the row building in
         * the activity and adapter does not set them.
         */
        private int type;
        private long use_time;
        private String date;
        private String groupName;


        private String food_name;
        /**
         * Calorie count as text; the adapter appends the unit when binding.
         */
        private String food_energy;
        /**
         * Amount and unit already joined into one display string.
         */
        private String food_num;
        private String url;
        private String status;//摄入评价
        private String bestEnergy;//最佳能量

        public boolean isShow_group_foot() {
            return show_group_foot;
        }

        public void setShow_group_foot(boolean show_group_foot) {
            this.show_group_foot = show_group_foot;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public long getUse_time() {
            return use_time;
        }

        public void setUse_time(long use_time) {
            this.use_time = use_time;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isShowPhotoIcon() {
            return showPhotoIcon;
        }

        public void setShowPhotoIcon(boolean showPhotoIcon) {
            this.showPhotoIcon = showPhotoIcon;
        }

        public boolean isEmpty() {
            return isEmpty;
        }

        public void setEmpty(boolean empty) {
            isEmpty = empty;
        }

        public boolean isGroup() {
            return isGroup;
        }

        public void setGroup(boolean group) {
            isGroup = group;
        }

        public String getFood_num() {
            return food_num;
        }

        public void setFood_num(String food_num) {
            this.food_num = food_num;
        }

        public String getFood_name() {
            return food_name;
        }

        public void setFood_name(String food_name) {
            this.food_name = food_name;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getFood_energy() {
            return food_energy;
        }

        public void setFood_energy(String food_energy) {
            this.food_energy = food_energy;
        }


        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getBestEnergy() {
            return bestEnergy;
        }

        public void setBestEnergy(String bestEnergy) {
            this.bestEnergy = bestEnergy;
        }

        @Override
        public String toString() {
            // Lists every field, including those the Parcel does not carry, for logging.
            return "ListBean{" +
                    "isGroup=" + isGroup +
                    ", isEmpty=" + isEmpty +
                    ", show_group_foot=" + show_group_foot +
                    ", showPhotoIcon=" + showPhotoIcon +
                    ", id=" + id +
                    ", type=" + type +
                    ", use_time=" + use_time +
                    ", date='" + date + '\'' +
                    ", groupName='" + groupName + '\'' +
                    ", food_name='" + food_name + '\'' +
                    ", food_energy='" + food_energy + '\'' +
                    ", food_num='" + food_num + '\'' +
                    ", url='" + url + '\'' +
                    ", status='" + status + '\'' +
                    ", bestEnergy='" + bestEnergy + '\'' +
                    '}';
        }



        /**
         * Zero because the row holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the Parcel constructor's read order exactly; only these five
            // fields are written, so names, energy, url and the other flags come back at their
            // defaults. The boolean is stored as a byte, 1 or 0.
            dest.writeByte(this.isGroup ? (byte) 1 : (byte) 0);
            dest.writeLong(this.id);
            dest.writeInt(this.type);
            dest.writeLong(this.use_time);
            dest.writeString(this.date);
        }

        public ListBean() {
        }

        /**
         * Reads the fields in the order writeToParcel wrote them; any nonzero byte restores
         * isGroup as true.
         */
        protected ListBean(Parcel in) {
            this.isGroup = in.readByte() != 0;
            this.id = in.readLong();
            this.type = in.readInt();
            this.use_time = in.readLong();
            this.date = in.readString();
        }

        /**
         * Required by Parcelable to rebuild ListBean instances and arrays from a Parcel.
         */
        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel source) {
                return new ListBean(source);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };
    }

    /**
     * Zero because the bean holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads; showPhotoIcon is not written. The list is
        // written as typed ListBean entries, so each row keeps only the fields ListBean itself
        // writes.
        dest.writeString(this.groupName);
        dest.writeString(this.status);
        dest.writeString(this.bestEnergy);
        dest.writeTypedList(this.list);
    }

    public NutritionalFoodBean() {
    }

    /**
     * Reads in write order; createTypedArrayList rebuilds each row through ListBean.CREATOR.
     */
    protected NutritionalFoodBean(Parcel in) {
        this.groupName = in.readString();
        this.status = in.readString();
        this.bestEnergy = in.readString();
        this.list = in.createTypedArrayList(ListBean.CREATOR);
    }

    public static final Creator<NutritionalFoodBean> CREATOR = new Creator<NutritionalFoodBean>() {
        @Override
        public NutritionalFoodBean createFromParcel(Parcel source) {
            return new NutritionalFoodBean(source);
        }

        @Override
        public NutritionalFoodBean[] newArray(int size) {
            return new NutritionalFoodBean[size];
        }
    };
}
