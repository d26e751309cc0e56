/*
 * Pairs a start and an end Calendar with a selected flag and turns either date into text. Dates
 * can be formatted in three ways: the default yyyy-MM-dd, a caller-supplied pattern, or a
 * day-first 12-hour timestamp built by getDateStr. The constructor stores the Calendars
 * themselves, so later changes the caller makes to them show up in every formatted result.
 */
package com.quarivo.asenov.getaway;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateRange {
    private Calendar _startDate, _endDate;
    private boolean _selected;

    public DateRange(Calendar startDate, Calendar endDate, boolean selected) {
        _startDate = startDate;
        _endDate = endDate;
        _selected = selected;
    }

    /**
     * Rebuilds a Calendar from epoch milliseconds and formats it in the default locale and time
     * zone. Because hh is the 12-hour field and a is the AM/PM marker, 14:05:09 prints as 02:05:09
     * PM.
     */
    private String getDateStr(long timeStamp) {
        String dateFormat = "dd/MM/yyyy hh:mm:ss a";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Calendar finishTime = Calendar.getInstance();
        finishTime.setTimeInMillis(timeStamp);
        return sdf.format(finishTime.getTime());
    }

    public String getEndDateFormattedStr() {
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        return sdf.format(_endDate.getTime());
    }

    /**
     * Accepts any SimpleDateFormat pattern. An invalid pattern makes the SimpleDateFormat
     * constructor throw IllegalArgumentException.
     */
    public String getEndDateFormattedStr(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        return sdf.format(_endDate.getTime());
    }

    public String getEndDateStr() {
        return getDateStr(_endDate.getTimeInMillis());
    }

    /**
     * Has the fixed yyyy-MM-dd layout, so the result is date only, with no time part.
     */
    public String getStartDateFormattedStr() {
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        return sdf.format(_startDate.getTime());
    }

    public String getStartDateFormattedStr(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        return sdf.format(_startDate.getTime());
    }

    public String getStartDateStr() {
        return getDateStr(_startDate.getTimeInMillis());
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean selected) {
        _selected = selected;
    }


}
