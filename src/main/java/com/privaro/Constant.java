/*
 * Holds string action identifiers for diet-state queries, food lookup and deletion, and task
 * completion. They are public static and not final, so any code can reassign them.
 */
package com.privaro;

public class Constant {
    //记录饮食状态的标识符
    public static String caloricIntakeStateAction = "getcaloricintakestate";
    public static String threeMealsDetailAction = "getthreemealsdetail";
    public static String foodInfoByNameListAction = "getFoodInfoByNameList";
    public static String deleteFoodAction = "deleteFood";

    public static String taskCompleteAction = "taskcomplete";



}
