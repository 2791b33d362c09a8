/*
 * Robolectric tests of how MainActivity starts and what its clock screen shows. The first test
 * clears the static fields that MainActivity fills, builds it, and checks the application context,
 * the colour palette taken from resources, and a speech flag that turns true only after the
 * text-to-speech init callback reports success. The second test writes time-of-day hours and texts
 * to the default shared preferences before start, reads the period, day, date and time views, then
 * changes the settings while paused and checks that resume shows the new values.
 */
package com.lorrito.alzclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startSetsContextPaletteAndSpeech() {
        // These statics outlive one test in the same JVM, so they are cleared first; the
        // assertions then prove that this start-up set them.
        MainActivity.userColourPalette = null;
        MainActivity.speechavailable = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(activity.getApplicationContext(), MainActivity.mcontext);
        assertArrayEquals(activity.getResources().getStringArray(R.array.userColourDefaults),
                MainActivity.userColourPalette);
        assertFalse(MainActivity.speechavailable);
        // Nothing in setup calls the init listener, as the false just above shows, so the test
        // fires SUCCESS itself to reach the branch that sets the flag.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener()
                .onInit(TextToSpeech.SUCCESS);
        assertTrue(MainActivity.speechavailable);
    }

    /**
     * Throws ClassCastException if the id does not name a TextView.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void clockShowsTimeOfDaySettingsAndFollowsThemOnResume() {
        // The early morning period runs from an hour before now to two hours after.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Worked example: at 14:xx premorningstart is 13 and morningstart is 16, so the current
        // hour lies in the early morning period. Adding 23 instead of subtracting 1 keeps hour 0
        // at 23 rather than -1. The commit is synchronous, so the values are stored before the
        // activity reads them.
        prefs.edit()
                .putString("premorningstart", String.valueOf((hour + 23) % 24))
                .putString("morningstart", String.valueOf((hour + 2) % 24))
                .putString("afternoonstart", String.valueOf((hour + 3) % 24))
                .putString("eveningstart", String.valueOf((hour + 4) % 24))
                .putString("nightstart", String.valueOf((hour + 5) % 24))
                .putString("premorningtext", "Breakfast time")
                .putString("dateformat", "yyyy/MM/dd")
                .commit();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the tasks queued on the main looper so any posted view updates land before the
        // texts are read.
        ShadowLooper.idleMainLooper();
        MainActivity activity = controller.get();
        assertEquals("Breakfast time", text(activity, R.id.period));
        assertEquals(new SimpleDateFormat("EEEE").format(new Date()), text(activity, R.id.day));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), text(activity, R.id.date));
        // Only the shape of the time is checked, because the minute can turn between setting and
        // reading and the suffix depends on the format.
        assertTrue(text(activity, R.id.time).matches("\\d{1,2}:\\d{2}.*"));

        controller.pause();
        // An empty premorningtext makes the period view fall back to the label "Early Morning",
        // and both changes made while paused appear after resume.
        prefs.edit().putString("premorningtext", "").putString("dateformat", "dd.MM.yy").commit();
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Early Morning", text(activity, R.id.period));
        assertEquals(new SimpleDateFormat("dd.MM.yy").format(new Date()), text(activity, R.id.date));
    }
}
