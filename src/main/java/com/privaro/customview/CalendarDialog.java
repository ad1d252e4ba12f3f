/*
 * Shows a month calendar in a dialog pinned to the top of the window and hands a chosen day back
 * as a "yyyy-MM-dd" string through onItemClickListener. The nested Builder is configured with
 * setCurrentDate and setItemClickListener, then create() inflates the layout, wires the buttons
 * and the DrawCalendar view to the Builder itself, and returns the dialog. Day taps arrive in
 * onItemClick and button taps in onClick. Both read the views, the calendar and the dialog fields
 * that create() assigns, so neither can run before create(). The callback fires only when the
 * network check passes, and the dialog is dismissed after a past or present day is picked or the
 * back-today button is pressed.
 */
package com.privaro.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privaro.miaocloud.R;
import com.privaro.utils.SDKTimeUtil;
import com.privaro.utils.TaskToast;
import com.privaro.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarDialog extends Dialog {

    public CalendarDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The Builder is both the click listener for the header buttons and the day listener for the
     * calendar, so all UI events land in this one object.
     */
    public static class Builder implements View.OnClickListener, DrawCalendar.OnItemClickListener {

        private Context context;
        // 选择日期回调
        private onItemClickListener itemClickListener;
        private CalendarDialog dialog;
        private TextView titleText;
        private TextView dateText;
        private ImageView finishButton;
        private LinearLayout dateLayout;
        private ImageView leftButton;
        private ImageView rightButton;
        private ImageView backTodayButton;
        private DrawCalendar calendar;

        // 选中的日期
        private String selectedDate;
        private SimpleDateFormat dateFormat;

        /**
         * Captured when the Builder is constructed and read only by create(), so setCurrentDate
         * has an effect only if it is called before create().
         */
        private String currentDate = SDKTimeUtil.getTodayDate();

        public Builder(Context context) {
            this.context = context;
        }

        public CalendarDialog create() {
            dialog = new CalendarDialog(context, R.style.DietDialogStyle);
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View layout = inflater.inflate(R.layout.sdk_dialog_calendar, null);
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            // The window attributes are read and written back unchanged; only the gravity call
            // moves the dialog to the top.
            window.setGravity(Gravity.TOP);
            window.setAttributes(wl);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            titleText = layout.findViewById(R.id.tv_title);
            finishButton = layout.findViewById(R.id.iv_finish);
            dateLayout = layout.findViewById(R.id.ll_date);
            dateText = layout.findViewById(R.id.tv_date);
            leftButton = layout.findViewById(R.id.iv_left);
            rightButton = layout.findViewById(R.id.iv_right);
            backTodayButton = layout.findViewById(R.id.iv_back_today);
            finishButton.setOnClickListener(this);
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            backTodayButton.setOnClickListener(this);
            calendar = layout.findViewById(R.id.cale);
            calendar.setSelectMore(false); // 单选
            calendar.setmCurrentDay(currentDate);
            calendar.setOnItemClickListener(this);
            // The start date is turned into millis once and then formatted three ways. The
            // "yyyy-M" form gives an unpadded month, so "2024-3" splits into "2024" and "3" for
            // setYearAndMonth.
            long currentTimeMillis = SDKTimeUtil.dateToMillis(currentDate);
            dateText.setText(SDKTimeUtil.formatMillis(currentTimeMillis + "", "yyyy年M月"));
            titleText.setText(SDKTimeUtil.formatMillis(currentTimeMillis + "", "M月d日"));
            String format = SDKTimeUtil.formatMillis(currentTimeMillis + "", "yyyy-M");
            String[] split = format.split("-");

            calendar.setYearAndMonth(split[0], split[1]);
            updateBackTodayButton();
            formatYearMonth(calendar.getYearAndmonth());
            return this.dialog;
        }

        @Override
        public void onItemClick(Date startDate, Date endDate, Date selectDate) {
            // The field is assigned before the future check, so a rejected future tap still
            // overwrites selectedDate.
            selectedDate = dateFormat.format(selectDate);

            // A positive difference means the tapped day lies after the current instant. The early
            // return shows a toast and leaves the dialog open so another day can be picked.
            long millisAhead = selectDate.getTime() - System.currentTimeMillis();
            if (millisAhead > 0) {
                TaskToast.showToast("亲你太超前了");
                return;
            }

            // The dialog closes whether or not the listener is told, so on a failed network check
            // the selection is dropped silently.
            boolean networkAvailable = Util.chackNetStatus(context);
            if (networkAvailable) {
                if (itemClickListener != null) {
                    itemClickListener.onDateSelected(selectedDate);
                }
            }

            dismissDialog();
        }

        /**
         * Zero-pads the month half of a "year-month" string. For example, "2024-3" becomes
         * "2024-03" and "2024-11" is returned as is. Input without a hyphen throws
         * ArrayIndexOutOfBoundsException.
         */
        public String formatYearMonth(String yearMonth) {
            String[] parts = yearMonth.split("-");
            String year = parts[0];
            String month = parts[1];
            if (month.length() == 1) {
                month = "0" + month;
            }
            return year + "-" + month;
        }

        /**
         * Produces a yyyyMM digit string such as "2024-3" to "202403", so onClick can compare
         * months as integers.
         */
        public String compactYearMonth(String yearMonth) {
            String[] split = yearMonth.split("-");
            String year = split[0];
            String month = split[1];
            return year + padZero(month);
        }

        private String padZero(String month) {
            return month.length() == 1 ? "0" + month : month;
        }

        public void dismissDialog() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * Starts from the current date and overwrites year and month. The month argument is
         * 1-based, so "2" becomes Calendar index 1. The day is then set to that month's actual
         * maximum and formatted as "yyyy-MM-dd".
         */
        public static String getLastDate(String year, String month) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, Integer.parseInt(year));
            calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));  //设置为当月的最大天数
            Date date = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String lastDayOfMonth = sdf.format(date);
            return lastDayOfMonth;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_right) {
                // Months compare as yyyyMM integers. For example, 202403 < 202405 lets the
                // calendar advance, while 202405 does not, so the right button cannot page past
                // the current month.
                int shownMonth = Integer.parseInt(compactYearMonth(calendar.getYearAndmonth()));
                long time = System.currentTimeMillis();
                String thisMonthText = SDKTimeUtil.formatMillis(time + "", "yyyyMM");
                int thisMonth = Integer.parseInt(thisMonthText);
                if (shownMonth < thisMonth) {
                    calendar.nextMonth();
                    String yearAndmonth = calendar.getYearAndmonth();
                    String[] parts = yearAndmonth.split("-");
                    String monthTitle = parts[0] + "年" + parts[1] + "月";
                    dateText.setText(monthTitle);
                    // 日历定位到下个月
                    calendar.setYearAndMonth(parts[0], parts[1]);
                    String yearAndmonthToPad = calendar.getYearAndmonth();
                    String paddedYearMonth = formatYearMonth(yearAndmonthToPad);
                    if (paddedYearMonth.equals(SDKTimeUtil.getTodayDate().substring(0, 7))) {
                        String todayDate = SDKTimeUtil.getTodayDate();
                    } else {
                        String lastDay = getLastDate(paddedYearMonth.split("-")[0], paddedYearMonth.split("-")[1]);
                    }

                }
            } else if (id == R.id.iv_left) {
                // Unlike the right button, the left button has no lower bound, so any earlier
                // month can be reached.
                calendar.prevMonth();
                String yearAndmonth = calendar.getYearAndmonth();
                String[] parts = yearAndmonth.split("-");
                String monthTitle = parts[0] + "年" + parts[1] + "月";
                dateText.setText(monthTitle);
                // 日历定位到上个月
                calendar.setYearAndMonth(parts[0], parts[1]);
                String yearAndmonthToPad = calendar.getYearAndmonth();
                String paddedYearMonth = formatYearMonth(yearAndmonthToPad);

                String year = paddedYearMonth.split("-")[0];
                String month = paddedYearMonth.split("-")[1];

                String lastDay = getLastDate(year, month);
            } else if (id == R.id.iv_back_today) {
                // Back-today selects today directly. It fires the callback under the same network
                // check as a day tap, then dismisses and returns before the shared
                // updateBackTodayButton call at the end.
                String yearAndmonth = calendar.getYearAndmonth();
                String[] parts = yearAndmonth.split("-");
                String monthTitle = parts[0] + "年" + parts[1] + "月";
                dateText.setText(monthTitle);
                String yearAndmonthToPad = calendar.getYearAndmonth();
                String paddedYearMonth = formatYearMonth(yearAndmonthToPad);
                // 日历定位到本月
                calendar.resetToToday();
                updateBackTodayButton();
                boolean networkAvailable = Util.chackNetStatus(context);
                if (networkAvailable) {
                    if (itemClickListener != null) {
                        itemClickListener.onDateSelected(SDKTimeUtil.getTodayDate());
                    }
                }
                dismissDialog();
                return;
            } else if (id == R.id.iv_finish) {
                dismissDialog();
                return;
            } else {
                return;
            }
            // Reached only after the left or right branches, so the back-today icon reflects
            // whether paging landed on the current month.
            updateBackTodayButton();
        }

        // 接口回调
        public Builder setItemClickListener(onItemClickListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        public Builder setCurrentDate(String currentDate) {
            this.currentDate = currentDate;
            return this;
        }

        /**
         * When the calendar already shows the current month, the icon is dimmed and made
         * unclickable, since returning to today would change nothing.
         */
        private void updateBackTodayButton() {
            if (calendar.isCurrentMonth()) {
                backTodayButton.setImageResource(R.mipmap.sdk_calendar_backtoday_dark);
                backTodayButton.setClickable(false);
            } else {
                backTodayButton.setImageResource(R.mipmap.sdk_calendar_backtoday);
                backTodayButton.setClickable(true);
            }
        }

    }

    /**
     * Receives the chosen day as a "yyyy-MM-dd" string.
     */
    public interface onItemClickListener {
        void onDateSelected(String selectedDate);
    }

}
