/*
 * Data holder for the voice recognition result, nested three levels: each recognised item holds
 * its matched foods, and each food holds its units. There are only getters and setters, so every
 * list is null until set and must be checked before iterating. count and measure are strings,
 * while calorie and amount are ints, so numeric use of the first two needs parsing.
 */
package com.privaro.bean;

import java.util.List;

/**
 * 语音识别的结果：code，以及识别出的每项（名称、数量、量词）和匹配到的食物
 */
public class AudioDiscernBean {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String name;
        private String count;
        private String measure;
        /**
         * The getter returns this stored list itself, so changes made through it change the bean.
         */
        private List<FoodsBean> foods;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getMeasure() {
            return measure;
        }

        public void setMeasure(String measure) {
            this.measure = measure;
        }

        public List<FoodsBean> getFoods() {
            return foods;
        }

        public void setFoods(List<FoodsBean> foods) {
            this.foods = foods;
        }

        /**
         * One matched food: image address, calorie and the units it can be counted in.
         */
        public static class FoodsBean {

            private String imageUrl;
            private int calorie;
            private List<UnitsBean> units;

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public int getCalorie() {
                return calorie;
            }

            public void setCalorie(int calorie) {
                this.calorie = calorie;
            }

            public List<UnitsBean> getUnits() {
                return units;
            }

            public void setUnits(List<UnitsBean> units) {
                this.units = units;
            }

            /**
             * A unit carries only an integer amount.
             */
            public static class UnitsBean {

                private int amount;

                public int getAmount() {
                    return amount;
                }

                public void setAmount(int amount) {
                    this.amount = amount;
                }
            }
        }
    }
}
