package com.lorrito.alzclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateUtilityTest {

    @Before
    public void setUp() {
        MainActivity.mcontext = RuntimeEnvironment.getApplication();
    }

    private static Calendar at(int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.DECEMBER, 20, hour, minute, second);
        return calendar;
    }

    private static Calendar fromNow(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return calendar;
    }

    private static String period(int hour, String nightName) {
        return DateUtility.displayampm(at(hour, 0, 0), 5, "Dawn", 8, "Morning tea", 12, "Lunch",
                17, "Dinner", 21, nightName);
    }

    @Test
    public void displayampmNamesThePeriodOfTheHour() {
        assertEquals("Dawn", period(5, "Sleep"));
        assertEquals("Lunch", period(16, "Sleep"));
        assertEquals("Sleep", period(22, "Sleep"));
        assertEquals("Sleep", period(3, "Sleep"));
        assertEquals("Night", period(3, ""));
        assertEquals("", DateUtility.displayampm(at(3, 0, 0), 5, "a", 5, "b", 5, "c", 5, "d", 5, "e"));
    }

    @Test
    public void betweenWrapsPastMidnightAndAnEqualRangeIsEmpty() {
        assertTrue(DateUtility.between(8, 8, 12));
        assertFalse(DateUtility.between(12, 8, 12));
        assertTrue(DateUtility.between(23, 21, 5));
        assertTrue(DateUtility.between(3, 21, 5));
        assertFalse(DateUtility.between(5, 21, 5));
        assertFalse(DateUtility.between(12, 21, 5));
        assertFalse(DateUtility.between(7, 7, 7));
    }

    @Test
    public void periodPredicatesUseTheirOwnBounds() {
        assertTrue(DateUtility.isPreMorning(at(6, 0, 0), 5, 8, 12, 17, 21));
        assertFalse(DateUtility.isPreMorning(at(8, 0, 0), 5, 8, 12, 17, 21));
        assertTrue(DateUtility.isMorning(at(11, 59, 0), 5, 8, 12, 17, 21));
        assertTrue(DateUtility.isAfternoon(at(12, 0, 0), 5, 8, 12, 17, 21));
        assertFalse(DateUtility.isAfternoon(at(17, 0, 0), 5, 8, 12, 17, 21));
        assertTrue(DateUtility.isEvening(at(20, 0, 0), 5, 8, 12, 17, 21));
        assertTrue(DateUtility.isNight(at(2, 0, 0), 5, 8, 12, 17, 21));
        assertFalse(DateUtility.isNight(at(5, 0, 0), 5, 8, 12, 17, 21));
    }

    @Test
    public void timeAndDateTexts() {
        assertEquals("07:05", DateUtility.timetostring(at(7, 5, 0), true));
        assertEquals("19:05", DateUtility.timetostring(at(19, 5, 0), true));
        assertTrue(DateUtility.timetostring(at(19, 5, 0), false).startsWith("7:05 "));
        assertEquals("December 20", DateUtility.displaydatenoyearlocale(at(7, 5, 0)));
        assertEquals("Sunday", DateUtility.displayDoW(at(7, 5, 0)));
        assertEquals(Calendar.SUNDAY, DateUtility.getDoW(at(7, 5, 0)));
    }

    @Test
    public void todayTomorrowAndNumberOfDays() {
        assertTrue(DateUtility.istoday(Calendar.getInstance()));
        assertFalse(DateUtility.istoday(fromNow(Calendar.DATE, 1)));
        assertFalse(DateUtility.istoday(fromNow(Calendar.YEAR, 1)));
        assertTrue(DateUtility.istomorrow(fromNow(Calendar.DATE, 1)));
        Calendar tomorrowNextYear = fromNow(Calendar.DATE, 1);
        tomorrowNextYear.add(Calendar.YEAR, 1);
        assertFalse(DateUtility.istomorrow(tomorrowNextYear));
        assertFalse(DateUtility.istomorrow(Calendar.getInstance()));
        assertEquals(3, DateUtility.numberofdays(fromNow(Calendar.DATE, 3)));
        assertEquals(0, DateUtility.numberofdays(Calendar.getInstance()));
        assertEquals(0, DateUtility.numberofdays(fromNow(Calendar.HOUR, -23)));
    }

    @Test
    public void soonAfterAndNowAgainstTheRealClock() {
        assertTrue(DateUtility.issoon(fromNow(Calendar.MINUTE, 10), 15));
        assertFalse(DateUtility.issoon(fromNow(Calendar.MINUTE, 20), 15));
        assertTrue(DateUtility.issoon(fromNow(Calendar.HOUR, -1), 15));
        assertTrue(DateUtility.isafter(fromNow(Calendar.SECOND, -1)));
        assertFalse(DateUtility.isafter(fromNow(Calendar.MINUTE, 1)));
        assertTrue(DateUtility.isnow(fromNow(Calendar.SECOND, -30), 60));
        assertFalse(DateUtility.isnow(fromNow(Calendar.SECOND, -90), 60));
        assertFalse(DateUtility.isnow(fromNow(Calendar.SECOND, 30), 60));
    }

    @Test
    public void offsetTimeZoneSubtractsTheZonesOffset() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+02:00"));
        assertEquals(calendar.getTimeInMillis() - 7200000L,
                DateUtility.offsetTimeZone(calendar).getTimeInMillis());
    }

    @Test
    public void noonAndMidnightLastAWholeMinute() {
        assertTrue(DateUtility.isNoon(at(12, 0, 59)));
        assertFalse(DateUtility.isNoon(at(12, 1, 0)));
        assertTrue(DateUtility.isMidnight(at(0, 0, 30)));
        assertFalse(DateUtility.isMidnight(at(23, 59, 59)));
    }
}
