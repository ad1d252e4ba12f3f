/*
 * Draws a month calendar as a Sunday-first header row above a 6-by-7 grid of 42 day cells, fills
 * the leading and trailing cells with days of the neighbouring months, and turns taps into a
 * single date or a start–end range reported to a listener. Measuring fixes the view size, layout
 * sizes the geometry and paints held in Surface, and each draw recomputes the cell numbers before
 * painting today's ring, day numbers, marker dots and selection rings. One Calendar instance is
 * shared, and each operation that reads it first resets it with setTime, so its leftover state
 * carries no meaning between calls. A touch-down resolves the cell into touchedDate and the
 * matching touch-up commits it to the selection.
 */
package com.privaro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.privaro.utils.SDKTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DrawCalendar extends View implements OnTouchListener{
	
	/**
	 * Sizes, colors and paints; its geometry and paints exist only after onLayout has called
	 * initPaints.
	 */
	private Surface surface;
    private Calendar calendar;
    /**
     * Dates of cell 0 and cell 41, refreshed by computeDayNumbers; drawSelectionRange uses them to
     * skip ranges lying wholly outside the grid.
     */
    private Date firstDate;
    private Date lastDate;
    private Date todayDate;
    /**
     * Cell last resolved by a touch-down; null until the first tap inside the grid, and a touch in
     * the header leaves it unchanged.
     */
    private Date touchedDate;
    private Date selectedStartDate;
    private Date selectedEndDate;
    /**
     * Any instant in the shown month; its time of day is carried into every Date built from a
     * tapped cell.
     */
    private Date displayDate;
    private String currentDay;
	
	/**
	 * In selectMore mode, true once a range has been completed, so the next tap starts a new range
	 * instead of extending it.
	 */
	private boolean rangeSelecting = false;
	private boolean selectMore = false;
	/**
	 * Cell index of the 1st of the month, always 1 to 7, because a month starting on Sunday gets a
	 * full row of previous-month days first.
	 */
	private int firstDayOffset;
	/**
	 * Index of the first next-month cell; at most 7 + 31 = 38, so at least four next-month cells
	 * always follow.
	 */
	private int monthEndIndex;
	
	private int selectedCellIndex;
	
	/**
	 * Day-of-month shown in each cell, row by row, 7 cells per row.
	 */
	private int[] dayNumbers = new int[42];
	
	private OnItemClickListener onItemClickListener;
	
	private String docDate = "2015-06-01";
	/**
	 * Together with month, builds the lookup keys for marker dots; these are not derived from
	 * displayDate, so the caller must keep them matching the shown month.
	 */
	private String year = "2015";
	private String month = "1";
	/**
	 * Dates that get a marker dot; isDateInList pads its argument to two-digit month and day
	 * before looking it up.
	 */
	private ArrayList<String> dateList = new ArrayList<String>();
	private boolean allCanSelect = false;
	private boolean todayCanSelect = true;//今天是否可选择
	private boolean currentMonth = false;//是否是当前月
	
	public DrawCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
	
	public DrawCalendar(Context context) {
        super(context);
        init();
    }
	
	/**
	 * With a default of 0, only an EXACTLY spec yields a non-zero size: AT_MOST gives min(0, size)
	 * = 0 and UNSPECIFIED gives 0.
	 */
	private int resolveSize(int measureSpec) {
    	return resolveSizeWithDefault(measureSpec, 0);
    }
	
	private int resolveSizeWithDefault(int measureSpec, int defaultSize) {
    	int result = defaultSize;
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (View.MeasureSpec.getMode(measureSpec)) {
        	case View.MeasureSpec.UNSPECIFIED:
            	result = defaultSize;
            	break;
            case View.MeasureSpec.AT_MOST:
            	result = Math.min(defaultSize, specSize);
            	break;
            case View.MeasureSpec.EXACTLY:
            	result = specSize;
            	break;
        }
        return result;
    }
	/**
	 * 选择日期，根据触摸事件的位置
	 */
	private void selectDateAt(float x, float y) {
		
		// Touches on the header still repaint but resolve no cell.
		if(y > surface.gridTop + surface.headerHeight) {
            // Columns and rows are 1-based; with cellWidth 100, x = 250 gives column 3.
            int col = (int)(1 + Math.floor(x / surface.cellWidth));
            int row = (int)(1 + Math.floor((y - (surface.gridTop + surface.headerHeight)) / surface.cellHeight));
            // The grid is 6.1 cells high, so a touch in the last tenth below row 6 counts as row 6.
            row = Math.min(row, 6);
            // Row 2, column 3 gives index 7 + 3 - 1 = 9.
            selectedCellIndex = (row - 1) * 7 + col - 1;
            
            calendar.setTime(displayDate); // reset date
            // Calendar.add clamps the day of month, so shifting from a 31st into a 30-day month
            // stays valid before the day is overwritten.
            if(isPrevMonthCell(selectedCellIndex)) {
                calendar.add(Calendar.MONTH, -1);
            }
            else if(isNextMonthCell(selectedCellIndex)) {
                calendar.add(Calendar.MONTH, 1);
            }
            calendar.set(Calendar.DATE, dayNumbers[selectedCellIndex]);
            touchedDate = calendar.getTime();
        }
        invalidate();
	}
	
    /**
     * Scans cells start to end-1 with cal set to their month, storing the index of the selection
     * start in slot 0 and of the end in slot 1, and stops once the end is found.
     */
    private void findSelectedIndices(int start, int end, Calendar cal, int[] indices) {
        for(int i=start; i<end; i++) {
            cal.set(Calendar.DATE, dayNumbers[i]);
            Date date = cal.getTime();
            // Equality includes time of day; dates from selectDateAt match because both they and
            // cal take their time from displayDate.
            if(date.compareTo(selectedStartDate) == 0) {
                indices[0] = i;
            }
            if(date.compareTo(selectedEndDate) == 0) {
                indices[1] = i;
                break;
            }
        }
    }
	private void drawSelectionRange(Canvas canvas) {
        // Proceeds only when the selection overlaps the grid span from firstDate to lastDate.
        if(!(selectedEndDate.before(firstDate) || selectedStartDate.after(lastDate))) {
            int[] selectedIndices = new int[] {-1, -1};

            // Searches the previous-month, current-month and next-month cells in turn, each with
            // the calendar moved to that month, and stops once the end is found.
            calendar.setTime(displayDate);
            calendar.add(Calendar.MONTH, -1);
            findSelectedIndices(0, firstDayOffset, calendar, selectedIndices);
            if(selectedIndices[1] == -1) {
                calendar.setTime(displayDate);
                findSelectedIndices(firstDayOffset, monthEndIndex, calendar, selectedIndices);
            }
            if(selectedIndices[1] == -1) {
                calendar.setTime(displayDate);
                calendar.add(Calendar.MONTH, 1);
                findSelectedIndices(monthEndIndex, 42, calendar, selectedIndices);
            }

            // A start before the grid rings from cell 0, an end after it rings to cell 41.
            if(selectedIndices[0] == -1) {
                selectedIndices[0] = 0;
            }
            if(selectedIndices[1] == -1) {
                selectedIndices[1] = 41;
            }

            for(int i=selectedIndices[0]; i<=selectedIndices[1]; i++) {
                drawDayCircle(canvas, i,  surface.accentColor, false);
            }
        }
    }
	/**
	 * 点击的圆圈
	 */
	private void drawDayCircle(Canvas canvas, int index, int color, boolean today) {
		// Draws a stroked ring centred in the cell; for non-today cells it then redraws the number
		// in the accent color, with a marker dot when the date is listed.
		int col = getColumn(index);
        int row = getRow(index);
        
        surface.rangePaint.setColor(color);
        float cellWidth = surface.cellWidth;;
        float strokeWidth = surface.strokeWidth;
        float top = surface.gridTop + surface.headerHeight;
        float cellHeight = surface.cellHeight;;
        
        int paintColor = surface.dayTextColor;
        boolean bgSymbol = false;
        boolean isCurrentMonth = true;//是否是当前日期月
        float left = cellWidth * (col - 1) + strokeWidth + cellWidth / 2.0f;
        float y = top + (row - 1) * cellHeight + strokeWidth + cellHeight / 2.0f;
        // Radius is half the cell height, so the ring spans the full cell height.
        float radius = cellHeight / 2.0f;
        canvas.drawCircle(left, y, radius, surface.rangePaint);
        // For today only the ring is drawn; onDraw draws the number afterwards.
        if(today)
        {
        	return;
        }
        for(int i=0; i<42; i++) {
            if(i == index) {
                if(isPrevMonthCell(i)) {
                    isCurrentMonth = false;
                } else if(isNextMonthCell(i)) {
                    isCurrentMonth = false;
                }
                // Compares the unpadded year-month-day text directly with the list entries,
                // without padDate.
                for (int j = 0; j < dateList.size(); j++) {
                	String tempDay = year+ "-"+ month+ "-"+ dayNumbers[i];
					if(tempDay.equals(dateList.get(j)))
					{
						bgSymbol = true;
					}
				}
            }

        	// Set on every pass of the loop, so the number is always drawn in the accent color.
        	paintColor = surface.accentColor;
        }
        
        String strDay = "" + dayNumbers[index];
		drawDayText(canvas, index, strDay, paintColor, bgSymbol);
	}
	
	/**
	 * 点击的日期
	 */
	private void drawDayText(Canvas canvas, int index, String day, int color, boolean bgSymbol) {
        // Draws the day number and, when bgSymbol is set, a 2dp dot 5dp above the cell bottom in
        // the border color.
        int col = getColumn(index);
        int row = getRow(index);

        surface.dayPaint.setColor(color);
        float cellWidth = surface.cellWidth;
        float strokeWidth = surface.strokeWidth;
        float top = surface.gridTop + surface.headerHeight;
        float cellHeight = surface.cellHeight;

        // Centred horizontally by the measured text width; baseline two thirds down the cell.
        float left = cellWidth * (col - 1) + (cellWidth - surface.dayPaint.measureText(day)) / 2.0f;
        float y = top + (row - 1) * cellHeight + (2.0f * cellHeight / 3.0f);

        float cellLeft = cellWidth * (col - 1) + strokeWidth;
        float cellTop = surface.gridTop + surface.headerHeight + (row - 1) * cellHeight + strokeWidth;
        
        canvas.drawText(day, left , y, surface.dayPaint);
		if(bgSymbol)
		{
			surface.dayPaint.setColor(surface.borderColor);
			left = cellLeft + surface.cellWidth / 2.0f;
			y = cellTop + surface.cellHeight - 5 * surface.density;
			float radius = 2 * surface.density;
			canvas.drawCircle(left, y, radius, surface.dayPaint);
			
			// Restores the day color after the dot.
			surface.dayPaint.setColor(surface.dayTextColor);
		}
    }
	/**
	 * Cells before firstDayOffset belong to the previous month, cells from monthEndIndex on to the
	 * next.
	 */
	private boolean isPrevMonthCell(int index) {
        return index < firstDayOffset;
    }

    private boolean isNextMonthCell(int index) {
        return index >= monthEndIndex;
    }
	/**
	 * Index 9 gives column 9 % 7 + 1 = 3 and row 9 / 7 + 1 = 2.
	 */
	private int getColumn(int index) {
        return (index % 7) + 1;
    }
	private int getRow(int index) {
        return (index / 7) + 1;
    }
    /**
     * Starts with the selection and the shown month at the current instant; Surface gets its
     * density here, but its geometry waits for layout.
     */
    private void init() {
        todayDate = new Date();
        selectedStartDate = todayDate;
        selectedEndDate = todayDate;
        
        displayDate = todayDate;
        
        calendar = Calendar.getInstance();
        calendar.setTime(displayDate);
        
        surface = new Surface();
        surface.density = getResources().getDisplayMetrics().density;
        setBackgroundColor(surface.backgroundColor);
        setOnTouchListener(this);
    }
    
    /**
     * 更新是否为 当前月的标识
     */
    private void updateCurrentDayFlag(){
		// currentDay must already be set, through resetToToday or setmCurrentDay, before this
		// runs.
		if(currentDay.equals(SDKTimeUtil.getTodayDate()))
		{
			currentMonth = true;
		}else
		{
			currentMonth = false;
		}
	}
    
    /**
	 * 计算当前月的日期和周判断信息
	 */
	private void computeDayNumbers() {
        // Example, a 30-day month starting on Monday: firstDay 1, cell 0 holds the previous
        // month's last day, days 1–30 fill cells 1–30, monthEndIndex is 31, and cells 31–41 hold
        // days 1–11 of the next month.
        calendar.setTime(displayDate);

        calendar.set(Calendar.DATE, 1);
        int firstDay = calendar.get(Calendar.DAY_OF_WEEK);
        // Moving Sunday to 8 gives an offset of 7 instead of 0, so the 1st never lands on the
        // top-left cell.
        if(firstDay == Calendar.SUNDAY) {
            firstDay = 8;
            }
            // 0-based
        firstDay--;
        firstDayOffset = firstDay;

        dayNumbers[firstDay] = 1;
        
        //previous month
        if(firstDay > 0) {
            // Lenient day 0 moves to the last day of the previous month, whose number starts the
            // backward count.
            calendar.set(Calendar.DATE, 0);
            int prevMonthDay = calendar.get(Calendar.DAY_OF_MONTH);
            for(int i=firstDay-1; i>=0; i--) {
                dayNumbers[i] = (prevMonthDay--);
            }
            // The calendar is still in the previous month, so this yields the date of cell 0.
            calendar.set(Calendar.DATE, dayNumbers[0]);
        }
        firstDate = calendar.getTime();
        
        //current month
        calendar.setTime(displayDate);
        calendar.add(Calendar.MONTH, 1);
        // Day 0 of the following month is the last day of the shown month, so monthEnd is the
        // month's length.
        calendar.set(Calendar.DATE, 0);
        int monthEnd = calendar.get(Calendar.DAY_OF_MONTH);
        // Starts at day 2 because day 1 was placed above.
        for(int i=1; i<monthEnd; i++) {
            dayNumbers[firstDay+i] = (i+1); // start counting from 1
        }
        monthEndIndex = firstDay + monthEnd;
        
        // next month
        for(int i=monthEndIndex; i<42; i++) {
            // 42-monthEndIndex = days belonging to the next month
            dayNumbers[i] = (i-monthEndIndex+1);
        }
        // Steps from the month's last day into the next month, then to cell 41's day to get
        // lastDate.
        if(monthEndIndex < 42) calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.DATE, dayNumbers[41]);
        lastDate = calendar.getTime();
	}
	
	/**
	 * 返回当前 月的标识
	 */
	public boolean isCurrentMonth() {
		return currentMonth;
	}
	
	/**
	 * 判定传入的日期是否在标识列表中
	 */
	public boolean isDateInList(String date)
	{
		// Padding lets an unpadded key match a two-digit list entry.
		date = padDate(date);
		if(dateList.contains(date))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 返回上一月
	 */
	public String prevMonth() {
        // Calendar.add clamps the day, so moving from a 31st into a 30-day month lands on the
        // 30th.
        calendar.setTime(displayDate); // reset date
        calendar.add(Calendar.MONTH, -1);
        
        displayDate = calendar.getTime();
        invalidate();
        return getYearAndmonth();
    }
	/**
	 * 6月或 06
	 */
	public String padDate(String param)
	{
		// Needs at least three dash-separated parts; a key such as Y-6-1 becomes Y-06-01.
		String[] tempAry = param.split("-");
		return tempAry[0] + "-" + padTwoDigits(tempAry[1]) + "-" + padTwoDigits(tempAry[2]);
	}
	/**
	 * 返回下一月
	 */
	public String nextMonth() {
        calendar.setTime(displayDate); // reset date
        calendar.add(Calendar.MONTH, 1);
        
        displayDate = calendar.getTime();
        invalidate();
        return getYearAndmonth();
    }
	/**
	 * 6或 06
	 */
	public String padTwoDigits(String day) {
        String result = day;
        // Only one-character values are padded; longer and empty values return unchanged.
        if(day.length() == 1) {
            result = "0"+ day;
        }
        return result;
    }
	
	/**
	 * 返回今天月
	 */
	public String resetToToday() {
		// Resets selection, today and shown month to the current instant and reloads currentDay,
		// then returns the year-month text.
		todayDate = new Date();
        selectedStartDate = todayDate;
        selectedEndDate = todayDate;
        
        displayDate = todayDate;
        currentDay = SDKTimeUtil.getTodayDate();
        calendar.setTime(displayDate);
        
        displayDate = calendar.getTime();
        // currentDay was just loaded from the same source, so this normally sets currentMonth
        // true.
        updateCurrentDayFlag();
        invalidate();
        return getYearAndmonth();
    }
	
	/**
	 * 获取日期
	 */
	public Date getCalendatData()
	{
		return displayDate;
	}
	public Date getSelectedEndDate() {
		return selectedEndDate;
	}

	public Date getSelectedStartDate() {
		return selectedStartDate;
	}
	
	/**
	 * 2015-5
	 */
	public String getYearAndmonth() {
		// Month is 0-based in Calendar, hence +1; no padding, so the fifth month ends in -5.
		calendar.setTime(displayDate); // reset date
		String result = calendar.get(Calendar.YEAR)+"-"+ (calendar.get(Calendar.MONTH)+1);
		return result;
	}
	
	public String getmCurrentDay() {
		return currentDay;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(surface.path, surface.borderPaint);
        // Week-day labels are centred in each column with their baseline three quarters down the
        // header.
        float textBase = surface.gridTop + surface.headerHeight * 3.0f/4.0f;
        
		float left, y;
		for(int i=0; i<surface.weekDays.length; i++) {
            float cellWidth = surface.cellWidth;
            left = cellWidth * i + (cellWidth - surface.weekPaint.measureText(surface.weekDays[i])) / 2.0f;
            y = textBase;
            canvas.drawText(surface.weekDays[i], left, y, surface.weekPaint);
        }
		
		// Recomputed on every draw because displayDate can change through several setters.
		computeDayNumbers();
		
		int todayIndex = -1;
		calendar.setTime(displayDate);
		// Year and 0-based month joined as text decide whether today falls in the shown month.
		String displayMonth = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH);
		calendar.setTime(todayDate);
        if(displayMonth.equals(""+calendar.get(Calendar.YEAR)+calendar.get(Calendar.MONTH))) {
            int day = calendar.get(Calendar.DATE);
            // Today's cell is its day counted from the cell of the 1st.
            todayIndex = firstDayOffset + day - 1;
        }
        boolean chooseDay = false;
    	int dColor=surface.dayTextColor;
        for(int i=0; i<42; i++) {
        	// Other-month cells are greyed and never get a marker dot.
        	if(isPrevMonthCell(i) || isNextMonthCell(i)){// 上个月或下个月的
        		dColor = surface.borderColor;
        		chooseDay = false;
        	}else{
        		// The lookup key takes year and month from the fields, not from displayDate.
        		String tempDay = year+ "-"+ month+ "-"+ dayNumbers[i];
        		chooseDay = isDateInList(tempDay);//该日期是否在标识列表中
        		dColor = surface.dayTextColor;
        	}
        	// The ring is drawn before the number, so the number appears on top of it.
        	if(todayIndex != -1 && i == todayIndex) {//今天的
        		drawDayCircle(canvas, i, surface.todayColor, true);
        	}
            drawDayText(canvas, i, "" + dayNumbers[i], dColor, chooseDay);
        }
        // Drawn last so selection rings and accent numbers cover the normal rendering.
        drawSelectionRange(canvas);
        super.onDraw(canvas);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	    // Geometry is recomputed only when bounds change, from the width and height stored by
	    // onMeasure.
	    if(changed) {
	    	surface.initPaints();
	    }
	    super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is always the full screen width in pixels, whatever the parent allows.
        surface.width = getResources().getDisplayMetrics().widthPixels;
        // Height is non-zero only for an EXACTLY spec, such as a fixed layout height.
        surface.height = resolveSize(heightMeasureSpec);
        setMeasuredDimension(View.MeasureSpec.makeMeasureSpec(surface.width, MeasureSpec.EXACTLY), 
            View.MeasureSpec.makeMeasureSpec(surface.height, MeasureSpec.EXACTLY));
        super.onMeasure(MeasureSpec.makeMeasureSpec(surface.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(surface.height, MeasureSpec.EXACTLY));
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selectDateAt(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			// A touch-up with no cell ever resolved does nothing.
			if(touchedDate==null){
				break;
			}
			if(selectMore){
				// After a completed range, this tap starts a new single-day selection and notifies
				// no one.
				if (rangeSelecting) {
					selectedEndDate = touchedDate;
					selectedStartDate = touchedDate;
					rangeSelecting = false;
				} else {
					// A tap before the start becomes the new start; the old start becomes the end.
					if (touchedDate.before(selectedStartDate)) {
						selectedEndDate = selectedStartDate;
						selectedStartDate = touchedDate;
					} else {
						selectedEndDate = touchedDate;
					}
					rangeSelecting = true;
					// Notifies after 100 ms on the view's handler; a listener must be set before a
					// tap completes, since the task calls it directly.
					getHandler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							onItemClickListener.onItemClick(selectedStartDate, selectedEndDate, touchedDate);
						}
					}, 100);
				}
			}else{
				// Single-date mode: start and end both become the tapped date.
				selectedEndDate = touchedDate;
				selectedStartDate = touchedDate;
				getHandler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						onItemClickListener.onItemClick(selectedStartDate, selectedEndDate, touchedDate);
					}
				}, 100);
			}
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Holds the measured size, colors, cell geometry and paints used by every drawing method.
	 */
	private class Surface{
		public int width;
		public int height;
		public int backgroundColor = Color.WHITE;
		
		public float density;
		
		private int dayTextColor = 0xFF535353;
        private int selectedFillColor = 0xFF666666;
        private int borderColor = 0xFF9e9e9e;
        
        public int todayColor = 0xFF9e9e9e;
        public int selectedColor = 0xFF9880e6;
        public int accentColor = 0xFF9880e6;
        
        
        public String[] weekDays = new String[] {"日", "一", "二", "三", "四", "五", "六"};
        public float headerHeight;
        public float cellWidth;
        public float cellHeight;
        public float gridTop;
        public float strokeWidth;
        
        public Paint titlePaint;
        public Paint borderPaint;
        public Paint weekPaint;
        public Paint dayPaint;
        
        public Paint selectedPaint;
        public Paint rangePaint;
        
        public Path path;
        
		public void initPaints() {
            // Example: height 700 gives dim 100, header 100 × 1.3 × 0.7 = 91 and cellHeight 609 /
            // 6.1 ≈ 99.8, leaving a tenth of a cell spare at the bottom.
            float dim = height / 7.0f;
            gridTop = 0f;
            headerHeight = dim + 0.3f*dim;
            headerHeight *= 0.7;
        	cellHeight = (height - gridTop - headerHeight) / 6.1f;
        	cellWidth = width / 7.0f;
        	
        	//border
        	borderPaint = new Paint();
        	borderPaint.setColor(borderColor);
        	borderPaint.setStyle(Paint.Style.STROKE);
        	// Half a dp, never below 1 pixel; density 3 gives 1.5.
        	strokeWidth = (float) (0.5 * density);
        	strokeWidth = strokeWidth < 1.0f ? 1.0f : strokeWidth;
        	borderPaint.setStrokeWidth(strokeWidth);
        	
        	titlePaint = new Paint();
        	titlePaint.setColor(dayTextColor);
        	titlePaint.setAntiAlias(true);
        	titlePaint.setTextSize(cellHeight * 0.4f);
        	titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        	
        	weekPaint = new Paint();
        	weekPaint.setColor(Color.parseColor("#9e9e9e"));
        	weekPaint.setAntiAlias(true);
        	weekPaint.setTextSize(headerHeight * 0.5f);
        	weekPaint.setTypeface(Typeface.DEFAULT_BOLD);
        	
        	dayPaint = new Paint();
        	dayPaint.setColor(dayTextColor);
        	dayPaint.setAntiAlias(true);
        	dayPaint.setTextSize(cellHeight * 0.4f);
        	
        	path = new Path();
        	
        	selectedPaint = new Paint();
        	selectedPaint.setAntiAlias(true);
        	selectedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        	selectedPaint.setColor(selectedFillColor);
        	
        	rangePaint = new Paint();
        	rangePaint.setAntiAlias(true);
        	rangePaint .setStrokeWidth(2f);
        	rangePaint.setStyle(Paint.Style.STROKE);
        	rangePaint.setColor(accentColor);
		}
	}
	
	/**
	 * 设置时间点击事件
	 */
	public void setOnItemClickListener(OnItemClickListener listener)
	{
		onItemClickListener = listener;
	}
	public interface OnItemClickListener
	{
		void onItemClick(Date startTime, Date endTime, Date theDay);
	}
	
	/**
	 * 设置日历日期
	 */
	public void setCalendarData(Date date)
	{
		// The shared calendar is reset by every draw, so the date is kept in displayDate, which
		// also moves the drawn month to it.
		displayDate = date;
		calendar.setTime(date);
		invalidate();
	}
	public void setCurrentMonth(boolean currentMonth) {
		this.currentMonth = currentMonth;
	}
	/**
	 * Calls updateCurrentDayFlag, so currentDay must already be set.
	 */
	public void setYearAndMonth(String param_year,String param_month)
	{
		year = param_year;
		month = param_month;
		updateCurrentDayFlag();
	}
	/**
	 * 设置需要标识的日期集合
	 */
	public void setDatelist(ArrayList<String> list) {
		// Keeps the caller's list itself, so later changes to it show at the next draw;
		// postInvalidate may be called from any thread.
		dateList = list;
		postInvalidate();
	}
	
	public void setIsTodayCanSelect(boolean isTodaySel)
	{
		todayCanSelect = isTodaySel;
	}
	
	public void setDocDate(String doctor_date)
	{
		docDate = doctor_date;
	}
	
	public void setAllCanSelect(boolean isAll)
	{
		allCanSelect = isAll;
	}
	
	/**
	 * When true, taps alternate between completing a range and starting a new one.
	 */
	public void setSelectMore(boolean selectMore){
		this.selectMore = selectMore;
	}

	public void setmCurrentDay(String currentDay) {
		this.currentDay = currentDay;
		// The day text is turned into millis by SDKTimeUtil, and selection, today and the shown
		// month all move to that instant.
		Date date = new Date(SDKTimeUtil.dateToMillis(currentDay).longValue());
		selectedStartDate = date;
		selectedEndDate = date;
		todayDate = date;
		displayDate = date;
		invalidate();
	}
	
}
