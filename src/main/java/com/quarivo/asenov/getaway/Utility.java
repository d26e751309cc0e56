/*
 * Reads the user's upcoming calendar events and turns the free time between them into suggested
 * trip date ranges. getSuggestionDates queries events that start from now on, in start order, and
 * records each event's title and formatted dates in the public static lists. It feeds each event's
 * start and end to updateSuggestionDates. That method splits each gap of at least three days
 * between _lastDate and the next event into ranges of up to seven days, then moves _lastDate to
 * the event's end. State lives in static fields shared by all callers, and the list returned is
 * _suggestionDates itself, which never holds more than ten ranges.
 */
package com.quarivo.asenov.getaway;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Utility {


    private static Calendar _lastDate;
    private static ArrayList<DateRange> _suggestionDates = new ArrayList<>();
    private static final int DAYS_MINIMUM_FREE = 3;
    private static final int DAYS_DIVIDER = 7;
    private static final int SUGGESTIONS_MAX = 10;

    public static ArrayList<String> nameOfEvent = new ArrayList<String>();
    public static ArrayList<String> startDates = new ArrayList<String>();
    public static ArrayList<String> endDates = new ArrayList<String>();

    public static int daysBetween(Date date1, Date date2) {
        // Whole days, truncated by integer division: 36 hours gives 1, and a negative difference
        // truncates toward zero.
        return (int) ((date2.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24));
    }

    public static String getDate(long milliSeconds)
    {
        // hh is the 12-hour clock, so the trailing a (AM/PM marker) is what tells morning from
        // evening.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    public static String getDateString(Calendar calendar, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(calendar.getTime());
    }

    public static ArrayList<DateRange> getSuggestionDates(Context context) {
        Uri EVENTS_URI = CalendarContract.Events.CONTENT_URI;
        String startTime = "dtstart";
        String endTime = "dtend";
        String [] projection = { "calendar_id", "title",startTime, endTime };

        Calendar dateFrom = Calendar.getInstance();
        String selection = "(" + startTime + " >= " + dateFrom.getTimeInMillis() + ")";

        // Without calendar permission it asks for it and returns the current list at once. The
        // query only runs on a later call, after permission has been granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity)context,
                    new String[]{Manifest.permission.READ_CALENDAR},
                    MainActivity.CALENDAR_PERMISSION_CODE);
            return _suggestionDates;
        }

        // Sorted by dtstart, which updateSuggestionDates relies on to walk the gaps in time order.
        Cursor cursor = context.getContentResolver().query(EVENTS_URI, projection, selection, null, "dtstart");
        cursor.moveToFirst();
        String[] CalNames = new String[cursor.getCount()];
        nameOfEvent.clear();
        startDates.clear();
        endDates.clear();

        // The first gap is measured from now to the first upcoming event.
        _lastDate = Calendar.getInstance();

        for (int i = 0; i < CalNames.length; i++) {
            try {
                nameOfEvent.add(cursor.getString(1));

                // Long.parseLong throws NumberFormatException on a null or non-numeric value, and
                // the catch turns that into skipping the row without a suggestion update.
                long startMillis = Long.parseLong(cursor.getString(2));
                Calendar calStartTime = Calendar.getInstance();
                calStartTime.setTimeInMillis(startMillis);

                long endMillis = Long.parseLong(cursor.getString(3));
                Calendar calEndTime = Calendar.getInstance();
                calEndTime.setTimeInMillis(endMillis);

                updateSuggestionDates(calStartTime, calEndTime);

                startDates.add(getDate(Long.parseLong(cursor.getString(2))));
                endDates.add(getDate(Long.parseLong(cursor.getString(3))));

                CalNames[i] = cursor.getString(1);
                // Both this path and the catch advance the cursor, so the cursor row stays in step
                // with i.
                cursor.moveToNext();
            } catch (NumberFormatException e) {
                cursor.moveToNext();
            }
        }
        cursor.close();

        return _suggestionDates;
    }

    private static void updateSuggestionDates(Calendar startTime, Calendar endTime) {
        // An event that starts before _lastDate, such as one overlapping the previous event,
        // leaves both _lastDate and the list as they are.
        if (_lastDate.after(startTime)) {
            return;
        }

        int daysBetween = daysBetween(_lastDate.getTime(), startTime.getTime());

        // Split the free gap before this event into ranges of at most a week
        while (daysBetween >= DAYS_MINIMUM_FREE && _suggestionDates.size() < SUGGESTIONS_MAX) {
            Calendar endDate = (Calendar)_lastDate.clone();

            // A 17-day gap yields ranges of 7, 7 and 3 days. A 9-day gap yields 7 days, and the 2
            // days left are below DAYS_MINIMUM_FREE, so the loop ends.
            if (daysBetween >= DAYS_DIVIDER) {
                endDate.add(Calendar.DAY_OF_YEAR, DAYS_DIVIDER);
                daysBetween -= DAYS_DIVIDER;
            } else {
                endDate.add(Calendar.DAY_OF_YEAR, daysBetween);
                daysBetween = 0;
            }

            // Clones, so the range keeps its own calendars while _lastDate moves on to endDate.
            DateRange dateRange = new DateRange((Calendar)_lastDate.clone(), (Calendar)endDate.clone(), false);

            _suggestionDates.add(dateRange);

            _lastDate = endDate;
        }

        // The next gap is measured from this event's end, even when the loop stopped early because
        // the cap was reached.
        _lastDate = endTime;
    }
}
