/*
 * Static helpers for the clock face: they name the part of the day an hour falls in, format dates,
 * weekdays and times, and compare a Calendar with the current moment. Every part-of-day test goes
 * through between, which treats a range whose end hour is below its start as wrapping past
 * midnight. displayampm reads its default names through the static MainActivity.mcontext, so that
 * context must be set before it is called. The comparisons call Calendar.getInstance each time, so
 * their results follow the device clock at the moment of the call.
 */
package com.lorrito.alzclock;

import android.content.res.Resources;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtility {

    static String displayampm( Calendar calendar,
                               int prestart, String prename,
                               int morningstart, String morningname,
                               int afternoonstart, String afternoonname,
                               int eveningstart, String eveningname,
                               int nightstart, String nightname)
    {
        String username = "";
        // Only the hour is compared, so period boundaries fall on whole hours: with morning
        // starting at 9, 8:59 still counts as the period before it.
        int caltime = calendar.get(Calendar.HOUR_OF_DAY);

        Resources res=MainActivity.mcontext.getResources();

        // The five checks run in order, and a later match overwrites an earlier one; if no range
        // holds the hour, the empty string is returned. Example with starts 5, 9, 12, 17 and 21:
        // hour 22 fails the first four, and between(22, 21, 5) wraps, so the night name is chosen.
        // An empty custom name falls back to the resource string.
        if (between(caltime, prestart, morningstart)){
            String defaultusername = res.getString(R.string.PreMorning);
            if(prename.isEmpty())
                username = defaultusername;
            else
                username = prename;
        }
        if (between(caltime, morningstart, afternoonstart)){
            String defaultusername = res.getString(R.string.Morning);
            if(morningname.isEmpty())
                username = defaultusername;
            else
                username = morningname;
        }
        if (between(caltime, afternoonstart, eveningstart)){
            String defaultusername = res.getString(R.string.Afternoon);
            if(afternoonname.isEmpty())
                username = defaultusername;
            else
                username = afternoonname;
        }
        if (between(caltime, eveningstart, nightstart)){
            String defaultusername = res.getString(R.string.Evening);
            if(eveningname.isEmpty())
                username = defaultusername;
            else
                username = eveningname;
        }
        if (between(caltime, nightstart, prestart)){
            String defaultusername = res.getString(R.string.Night);
            if(nightname.isEmpty())
                username = defaultusername;
            else
                username = nightname;
        }
        return username;
    }
    static boolean isNight(Calendar calendar,
                           int preMorningStart,
                           int morningStart,
                           int afternoonStart,
                           int eveningStart,
                           int nightStart   )
    {
        // Night runs from nightStart round midnight to preMorningStart; with 21 and 5, hours 21 to
        // 23 and 0 to 4 are night.
        return between(calendar.get(Calendar.HOUR_OF_DAY), nightStart, preMorningStart);
    }

    static boolean isPreMorning(Calendar calendar,
                                int preMorningStart,
                                int morningStart,
                                int afternoonStart,
                                int eveningStart,
                                int nightStart   )
    {
        return between(calendar.get(Calendar.HOUR_OF_DAY), preMorningStart, morningStart);
    }

    static boolean isMorning(Calendar calendar,
                             int preMorningStart,
                             int morningStart,
                             int afternoonStart,
                             int eveningStart,
                             int nightStart   )
    {
        return between(calendar.get(Calendar.HOUR_OF_DAY), morningStart, afternoonStart);
    }
    static boolean isAfternoon(Calendar calendar,
                               int preMorningStart,
                               int morningStart,
                               int afternoonStart,
                               int eveningStart,
                               int nightStart   )
    {
        return between(calendar.get(Calendar.HOUR_OF_DAY), afternoonStart, eveningStart);
    }
    static boolean isEvening(Calendar calendar,
                             int preMorningStart,
                             int morningStart,
                             int afternoonStart,
                             int eveningStart,
                             int nightStart   )
    {
        return between(calendar.get(Calendar.HOUR_OF_DAY), eveningStart, nightStart);
    }
    static String displaydate(Calendar calendar) {

        // The month name follows the default locale, giving day, full month name and four-digit
        // year.
        SimpleDateFormat df= new SimpleDateFormat("dd MMMM yyyy");

        return df.format(calendar.getTime());

    }
    static String displaydatelocale(Calendar calendar) {
        // LONG style lets the default locale choose the order and the month spelling.
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        return df.format(calendar.getTime());
    }
    static String displaydateformatted(Calendar calendar, String formatstr) {

       // formatstr is a SimpleDateFormat pattern; an invalid one makes the constructor throw
       // IllegalArgumentException.
       SimpleDateFormat df= new SimpleDateFormat(formatstr);

        return df.format(calendar.getTime());

    }
    static String displaydatenoyear(Calendar calendar) {

        SimpleDateFormat sdf= new SimpleDateFormat("dd MMMM");

        return sdf.format(calendar.getTime());

    }
    static String displaydatenoyearlocale(Calendar calendar) {
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        String ss = df.format(calendar.getTime());
        // drop the trailing four-digit year and any separating comma
        String sss = ss.substring(0, ss.length() - 4).trim();
        // Only the last four characters are cut, then one trailing comma, so a long form shaped
        // "Month day, year" loses both the year and the comma.
        if(sss.endsWith(","))
            sss = sss.substring(0, sss.length() - 1);
        return sss;
    }

    static boolean istoday(Calendar calendar) {

        boolean result = false;

        Calendar now = Calendar.getInstance();

        // Both fields are read in each calendar's own time zone; matching the year as well keeps
        // the same day number in another year from counting.
        if(calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR))
            result = true;
        return result;
    }

    static boolean istomorrow(Calendar calendar) {

        Calendar tomorrow = Calendar.getInstance();

        // add rolls over month and year ends, so on the last day of a year, tomorrow is day 1 of
        // the next year.
        tomorrow.add(Calendar.DATE, 1);

        if(calendar.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR))
            return true;
        else
            return false;

    }



    static long numberofdays(Calendar calendar) {

        long days=0;

        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);

        Calendar to = calendar;

        long diff = to.getTimeInMillis() - from.getTimeInMillis();

        // convert truncates toward zero: a target 36 hours after from gives 1, and one 12 hours
        // before it gives 0.
        days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

        return days;
    }

    static boolean issoon(Calendar calendar, int minutes) {

        boolean result = false;

        Calendar now = Calendar.getInstance();

        long diff = calendar.getTime().getTime() - now.getTime().getTime();

        // The limit is minutes*60*1000 ms: 15 gives 900000 ms.
        // Times already past have a negative diff and always count. The product is int arithmetic
        // and overflows for values above 35791.
        if((diff) < minutes*60*1000)
            result = true;
        else
            result = false;
        return result;
    }

    static boolean isafter(Calendar calendar) {

        boolean result = false;

        Calendar now = Calendar.getInstance();

        long diff = calendar.getTime().getTime() - now.getTime().getTime();

        // True when the calendar's moment is earlier than now; equal moments give false.
        if((diff) < 0)
            result = true;
        else
            result = false;
        return result;
    }

    static boolean isnow(Calendar calendar, int seconds) {

        Calendar now = Calendar.getInstance();

        // diff is how long ago the calendar moment was: the result is true for a moment 0 to
        // seconds*1000 ms in the past and false for any future moment.
        long diff = now.getTime().getTime() - calendar.getTime().getTime();

        Log.i("ALZ", "isnow:"+diff);

        if ((diff >= 0) && (diff <= seconds*1000))
            return true;
        else
            return false;
    }
    static Calendar offsetTimeZone(Calendar  c) {
        // Subtracts the zone's raw offset from c's instant, plus the DST savings when daylight
        // time is in force at the current moment rather than at c's time. The result is returned
        // in a new calendar in the default zone; a zone one hour ahead with no daylight time moves
        // 10:00 UTC to 09:00 UTC.
        long utc = c.getTimeInMillis();
        final TimeZone tz = c.getTimeZone();
        int offset = tz.getRawOffset();
        if ( tz.inDaylightTime( new Date() ) ) {
            offset = offset + tz.getDSTSavings();
        }

        Calendar result = Calendar.getInstance();
        Date d = new Date((utc-offset));
        result.setTime(d );
        return result;
    }
    static String timetostring(Calendar calendar, boolean use24hour) {

        SimpleDateFormat sdf;
        // 24-hour mode gives "14:05"; otherwise the result is "2:05 PM" with the locale's am/pm
        // marker.
        if(use24hour)
            sdf = new SimpleDateFormat("HH:mm");
        else
            sdf = new SimpleDateFormat("h:mm a");
        return sdf.format(calendar.getTime());
    }

    static String displayDoW( Calendar calendar) {
            SimpleDateFormat sdf= new SimpleDateFormat("EEEE");

        return sdf.format(calendar.getTime());
    }
    static int getDoW( Calendar calendar) {
        // Calendar.SUNDAY is 1, through Calendar.SATURDAY at 7.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
    static boolean isNoon(Calendar calendar) {
        // SimpleDateFormat formats in the default time zone, so the test holds only during the
        // minute from 12:00 to 12:00:59 there.
        String ss = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        if(ss.equals("12:00")){
            return true;
        } else
            return false;
    }
    static boolean isMidnight(Calendar calendar) {
        String ss = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        if(ss.equals("00:00")){
            return true;
        } else
            return false;
    }

    // true if timetocheck lies in [start, stop), wrapping past midnight when stop < start
    static boolean between(int timetocheck, int start, int stop) {
        // Example: between(23, 21, 5) and between(3, 21, 5) are true, and between(12, 21, 5) is
        // false; when start equals stop, the range is empty and the result is always false.
        if (stop < start) {
            return (timetocheck >= start ||
                    timetocheck < stop);
        } else {
            return (timetocheck >= start &&
                    timetocheck < stop);
        }
    }
}
