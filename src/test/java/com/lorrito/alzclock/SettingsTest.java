/*
 * Robolectric tests of the settings screens. Each test starts MainActivity, builds one preference
 * activity and reaches its PreferenceFragmentCompat in android.R.id.content. Edits go through
 * change, which calls the preference's change listener and stores the value only when the listener
 * accepts it. A false result therefore means the screen refused the value, and the stored
 * preferences show what was kept. The default SharedPreferences and MainActivity's static palette
 * and speech flag are shared between screens and tests, so setUp and some tests reset them.
 */
package com.lorrito.alzclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import com.skydoves.colorpickerpreference.ColorPickerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The same default preferences the screens write to; tests read them back to see what a change
     * kept or cleared.
     */
    private SharedPreferences stored;

    @Before
    public void setUp() {
        // The palette is static and would carry slots edited by an earlier test; nulling it lets
        // MainActivity rebuild it from its defaults, which the layout tests rely on, such as slot
        // 0 at "#FFFFFF".
        MainActivity.userColourPalette = null;
        stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** MainActivity first, then the screen, as the app opens it. */
    private static PreferenceFragmentCompat open(Class<? extends AppCompatActivity> screen) {
        // The controller is dropped: only MainActivity's start-up effects are needed, such as the
        // static palette the Layout screen edits.
        Robolectric.buildActivity(MainActivity.class).setup();
        return fragment(Robolectric.buildActivity(screen).setup().get());
    }

    private static PreferenceFragmentCompat fragment(AppCompatActivity activity) {
        // Every screen shows its fragment in android.R.id.content; the cast fails if something
        // else is there.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    /** What a preference's dialog does: asks the change listener, then stores the value. */
    private static boolean change(PreferenceFragmentCompat fragment, String key, Object value) {
        Preference preference = fragment.findPreference(key);
        // A refused value returns here before anything is stored, so the old preference value
        // stays, as it would after a real dialog.
        if (!preference.callChangeListener(value)) {
            return false;
        }
        // Any preference that is neither an EditTextPreference nor a ListPreference is cast to
        // TwoStatePreference, so switch and checkbox keys must be given a Boolean.
        if (preference instanceof EditTextPreference) {
            ((EditTextPreference) preference).setText((String) value);
        } else if (preference instanceof ListPreference) {
            ((ListPreference) preference).setValue((String) value);
        } else {
            ((TwoStatePreference) preference).setChecked((Boolean) value);
        }
        return true;
    }

    private static void grantPermissions() {
        // Robolectric grants neither permission until asked to, and without them the calendar and
        // photo entries stay disabled, as calendarAndPhotoFollowTheirPermissions shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void settingsListsEachScreenAndOpensIt() {
        grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings menu item starts AppPreferences; its intent is taken from the shadow and
        // used to build that activity.
        shadowOf(main).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        AppPreferences settings = Robolectric.buildActivity(AppPreferences.class, intent).setup().get();
        PreferenceScreen list = fragment(settings).getPreferenceScreen();

        // Order matters: entry i of the settings list must open screens[i].
        Class<?>[] screens = {ApplicationPrefs.class, AdvancedPrefs.class, CalendarPrefs.class,
                DayOfWeekPrefs.class, DisplayPrefs.class, LayoutPrefs.class, PhotoPrefs.class,
                SkypePrefs.class, TimeOfDayPrefs.class};
        // The count check also catches an extra entry that the loop would never visit.
        assertEquals(screens.length, list.getPreferenceCount());
        for (int i = 0; i < screens.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // launch from this click.
            list.getPreference(i).performClick();
            Intent opened = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends AppCompatActivity> screen = (Class<? extends AppCompatActivity>) screens[i];
            AppCompatActivity activity = Robolectric.buildActivity(screen, opened).setup().get();
            PreferenceFragmentCompat shown = fragment(activity);
            // Each screen hosts a nested class named MyPreferenceFragment.
            assertEquals(screens[i].getName() + "$MyPreferenceFragment", shown.getClass().getName());

            // A nested screen opens the fragment that its preference names.
            Preference nested = new Preference(activity);
            nested.setFragment(shown.getClass().getName());
            ((PreferenceFragmentCompat.OnPreferenceStartFragmentCallback) activity).onPreferenceStartFragment(shown, nested);
            // The fragment swap is queued, so the looper is run before reading the fragment back.
            ShadowLooper.idleMainLooper();
            assertEquals(shown.getClass(), fragment(activity).getClass());
        }
    }

    @Test
    public void calendarAndPhotoFollowTheirPermissions() {
        // With displayphoto on, MainActivity asks for storage permission at start, which the next
        // assertion checks.
        stored.edit().putBoolean("displayphoto", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        PreferenceFragmentCompat denied = open(AppPreferences.class);
        Preference calendar = denied.findPreference("calendar_preference");
        Preference photo = denied.findPreference("photo_preference");
        assertFalse(calendar.isEnabled());
        // Only the start is compared because the summary goes on after this text.
        assertTrue(calendar.getSummary().toString().startsWith("Calendar permissions not enabled"));
        assertFalse(photo.isEnabled());
        assertTrue(photo.getSummary().toString().startsWith("Storage permissions not enabled"));

        grantPermissions();
        // Enabled state and summary are set when the screen is built, so a new screen is opened
        // after granting.
        PreferenceFragmentCompat granted = open(AppPreferences.class);
        calendar = granted.findPreference("calendar_preference");
        photo = granted.findPreference("photo_preference");
        assertTrue(calendar.isEnabled());
        assertEquals("Allows the user to configure the Calendar settings", calendar.getSummary());
        assertTrue(photo.isEnabled());
        assertEquals("Allows the user to configure the photo and google drive settings", photo.getSummary());
    }

    @Test
    public void applicationKeepsItsRanges() {
        // The screen reads the speech flag when it opens: false hides both speech entries, and the
        // screen is opened again after setting it to true.
        MainActivity.speechavailable = false;
        PreferenceFragmentCompat screen = open(ApplicationPrefs.class);
        assertFalse(screen.findPreference("enableSpeech").isVisible());
        assertFalse(screen.findPreference("selectedvoice").isVisible());
        // The cases fix the edges: empty, 0 and 16 are refused and 15 is accepted and stored.
        assertFalse(change(screen, "alarmWarning", ""));
        assertFalse(change(screen, "alarmWarning", "0"));
        assertFalse(change(screen, "alarmWarning", "16"));
        assertTrue(change(screen, "alarmWarning", "15"));
        assertEquals("15", stored.getString("alarmWarning", null));
        // The edges shown: numberEvents refuses 4 and takes 1, and numberDays refuses 8 and takes
        // 7.
        assertFalse(change(screen, "numberEvents", "4"));
        assertTrue(change(screen, "numberEvents", "1"));
        assertFalse(change(screen, "numberDays", "8"));
        assertTrue(change(screen, "numberDays", "7"));
        // An empty backup file name is accepted.
        assertTrue(change(screen, "backupfilename", ""));

        MainActivity.speechavailable = true;
        screen = open(ApplicationPrefs.class);
        assertTrue(screen.findPreference("enableSpeech").isVisible());
        assertTrue(screen.findPreference("selectedvoice").isVisible());
        // Reset because the static flag would otherwise leak into later tests.
        MainActivity.speechavailable = false;
    }

    @Test
    public void advancedCacheSizeRefusesEmptyAndBelowOne() {
        PreferenceFragmentCompat screen = open(AdvancedPrefs.class);
        // Both refusals leave the stored value at 100.
        assertFalse(change(screen, "cachemax", ""));
        assertFalse(change(screen, "cachemax", "0"));
        assertEquals("100", stored.getString("cachemax", null));
        assertTrue(change(screen, "cachemax", "2"));
        // The listener rewrites the title with the accepted value in brackets.
        assertEquals("Cache Size (2)", screen.findPreference("cachemax").getTitle());
        assertTrue(change(screen, "devicelocale", "en_GB"));
        assertEquals("en_GB", stored.getString("devicelocale", null));
    }

    @Test
    public void calendarRateIsTenSecondsOrMore() {
        PreferenceFragmentCompat screen = open(CalendarPrefs.class);
        // 9 is refused and 10 accepted, so the rate's lower bound is 10.
        assertFalse(change(screen, "calendarrate", "9"));
        assertTrue(change(screen, "calendarrate", "10"));
        assertEquals("10", stored.getString("calendarrate", null));
        // The account takes free text; no format check appears here.
        assertTrue(change(screen, "calendaraccount", "me@example.org"));
    }

    @Test
    public void dayOfWeekStoresEachDaysText() {
        PreferenceFragmentCompat screen = open(DayOfWeekPrefs.class);
        assertTrue(change(screen, "mondayText", "Bingo"));
        assertEquals("Bingo", stored.getString("mondayText", null));
        // The title is the day name with its text in brackets, so an empty text still gives
        // "Monday ()".
        assertEquals("Monday (Bingo)", screen.findPreference("mondayText").getTitle());
        assertTrue(change(screen, "mondayText", ""));
        assertEquals("Monday ()", screen.findPreference("mondayText").getTitle());
    }

    @Test
    public void displayChecksDateFormatAndKeepsOneMode() {
        PreferenceFragmentCompat screen = open(DisplayPrefs.class);
        // q is not a SimpleDateFormat pattern letter, and the change is refused; a valid pattern
        // is stored as given.
        assertFalse(change(screen, "dateformat", "qq"));
        assertTrue(change(screen, "dateformat", "yyyy-MM-dd"));
        assertEquals("yyyy-MM-dd", stored.getString("dateformat", null));

        // The display modes exclude each other. Turning displayphoto on clears digitalmode,
        // turning analogmode on clears displayphoto, and turning analogmode off is refused, so it
        // stays on.
        assertTrue(change(screen, "displayphoto", true));
        assertFalse(stored.getBoolean("digitalmode", true));
        assertTrue(change(screen, "analogmode", true));
        assertFalse(stored.getBoolean("displayphoto", true));
        assertFalse(change(screen, "analogmode", false));
        assertTrue(stored.getBoolean("analogmode", false));
    }

    @Test
    public void layoutEditsTheChosenUserColour() {
        PreferenceFragmentCompat screen = open(LayoutPrefs.class);
        // With no slot chosen, the title shows palette slot 0 with its default "#FFFFFF".
        assertEquals("Edit Colour (#FFFFFF)", screen.findPreference("editColour").getTitle());
        // colourSelected counts from 1, so "2" picks palette index 1; choosing it copies that
        // slot's hex into editColour and its parsed int into selectColour.
        assertTrue(change(screen, "colourSelected", "2"));
        assertEquals(MainActivity.userColourPalette[1], stored.getString("editColour", null));
        assertEquals(Color.parseColor(MainActivity.userColourPalette[1]), stored.getInt("selectColour", 0));

        // An eight-digit hex with alpha is accepted; it replaces the chosen slot and updates
        // selectColour to match.
        assertTrue(change(screen, "editColour", "#0C336699"));
        assertEquals("#0C336699", MainActivity.userColourPalette[1]);
        assertEquals(Color.parseColor("#0C336699"), stored.getInt("selectColour", 0));
        // Color.parseColor throws for a length other than 6 or 8 digits, and the screen refuses
        // the value with a toast and leaves the slot unchanged.
        assertFalse(change(screen, "editColour", "#12"));
        assertEquals("Invalid Colour Selected: #12", ShadowToast.getTextOfLatestToast());
        assertEquals("#0C336699", MainActivity.userColourPalette[1]);

        ColorPickerPreference picker = screen.findPreference("selectColour");
        // The dialog comes from the colour picker library; it is shown and the looper run so that
        // its views exist before the listener is fired.
        AlertDialog dialog = picker.getPreferenceDialog();
        dialog.show();
        ShadowLooper.idleMainLooper();
        // Fires the listener as a user drag would (fromUser true). The slot and editColour follow
        // the picked colour at once, before any button is pressed.
        picker.getColorPickerView().fireColorListener(0xFF00FF00, true);
        String picked = "#" + picker.getColorPickerView().getColorEnvelope().getHexCode();
        assertEquals(picked, MainActivity.userColourPalette[1]);
        assertEquals(picked, stored.getString("editColour", null));
        // Cancel puts the slot back to the colour it had before the dialog opened.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("#0C336699", MainActivity.userColourPalette[1]);

        // Layout opens again on the restored slot, and the picker's OK stores the picked colour.
        screen = open(LayoutPrefs.class);
        picker = screen.findPreference("selectColour");
        dialog = picker.getPreferenceDialog();
        dialog.show();
        ShadowLooper.idleMainLooper();
        picker.getColorPickerView().fireColorListener(0xFF00FF00, true);
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        ShadowLooper.idleMainLooper();
        // The OK button stores the picker's int colour in selectColour.
        assertEquals(picker.getColorPickerView().getColor(), stored.getInt("selectColour", 0));

        // positionTime refuses 101 and sizeClock takes "30,20". fontDate refuses "5,30", while
        // fontTime takes any text. orientTime "3" is titled Right.
        assertFalse(change(screen, "positionTime", "101"));
        assertTrue(change(screen, "sizeClock", "30,20"));
        assertFalse(change(screen, "fontDate", "5,30"));
        assertTrue(change(screen, "fontTime", "anything"));
        assertTrue(change(screen, "orientTime", "3"));
        assertEquals("Gravity (Right)", screen.findPreference("orientTime").getTitle());
    }

    @Test
    public void layoutColourListLeavesTheUserColourSlot() {
        PreferenceFragmentCompat screen = open(LayoutPrefs.class);
        // Colour list entries show the colour's name in the title, so "#FF0000" reads Red.
        assertTrue(change(screen, "backgroundColour", "#FF0000"));
        assertEquals("Screen Background Colour (Red)", screen.findPreference("backgroundColour").getTitle());
        assertTrue(change(screen, "textColourImageLabel", "#808080"));
        // Picking colours from the lists does not move the chosen slot: editColour still writes
        // slot 0, and slot 1 keeps its default "#000000".
        assertTrue(change(screen, "editColour", "#ABCDEF"));
        assertEquals("#ABCDEF", MainActivity.userColourPalette[0]);
        assertEquals("#000000", MainActivity.userColourPalette[1]);
    }

    @Test
    public void layoutPercentagesAndFontsRules() {
        // Built without an activity; both validators work unattached, as these calls show.
        LayoutPrefs.MyPreferenceFragment layout = new LayoutPrefs.MyPreferenceFragment();
        // Accepted: one or two integers from 0 to 100, including "40," with nothing after the
        // comma. Refused: empty input, three parts, negatives, 101, an empty first part and
        // decimals.
        assertTrue(layout.validPercentages("0"));
        assertTrue(layout.validPercentages("25,100"));
        assertTrue(layout.validPercentages("40,"));
        assertFalse(layout.validPercentages(""));
        assertFalse(layout.validPercentages("1,2,3"));
        assertFalse(layout.validPercentages("-5,10"));
        assertFalse(layout.validPercentages("50,101"));
        assertFalse(layout.validPercentages(",40"));
        assertFalse(layout.validPercentages("1.5"));

        // Two parts are needed. The cases mark the edges: a first part of 4 is accepted and 5
        // refused; a second part of 5 and 100 is accepted, and 4 and 101 refused; a non-number is
        // refused.
        assertTrue(layout.validFonts("0,5"));
        assertTrue(layout.validFonts("4,100"));
        assertFalse(layout.validFonts("2"));
        assertFalse(layout.validFonts("5,30"));
        assertFalse(layout.validFonts("2,4"));
        assertFalse(layout.validFonts("2,101"));
        assertFalse(layout.validFonts("a,30"));
    }

    @Test
    public void photoDriveSwitchFollowsDriveAndRateIsTwentyOrMore() {
        // useDrivePhoto follows enableDrive as read when the screen opens, so the screen is opened
        // again after the flag changes.
        stored.edit().putBoolean("enableDrive", false).commit();
        PreferenceFragmentCompat screen = open(PhotoPrefs.class);
        assertFalse(screen.findPreference("useDrivePhoto").isEnabled());
        // 19 is refused and 20 accepted, so the slideshow rate's lower bound is 20.
        assertFalse(change(screen, "slideshowrate", "19"));
        assertTrue(change(screen, "slideshowrate", "20"));
        assertEquals("20", stored.getString("slideshowrate", null));
        assertTrue(change(screen, "driveFolderID", "Garden"));
        assertEquals("Cloud Folder ID (Garden)", screen.findPreference("driveFolderID").getTitle());

        stored.edit().putBoolean("enableDrive", true).commit();
        screen = open(PhotoPrefs.class);
        assertTrue(screen.findPreference("useDrivePhoto").isEnabled());
    }

    @Test
    public void skypeAndZoomTurnEachOtherOff() {
        PreferenceFragmentCompat screen = open(SkypePrefs.class);
        // Turning either service on clears the other, and turning skype off does not turn zoom
        // back on.
        assertTrue(change(screen, "useskype", true));
        assertTrue(change(screen, "usezoom", true));
        assertFalse(stored.getBoolean("useskype", true));
        assertTrue(change(screen, "useskype", true));
        assertFalse(stored.getBoolean("usezoom", true));
        assertTrue(change(screen, "useskype", false));
        assertFalse(stored.getBoolean("usezoom", true));
    }

    @Test
    public void timeOfDayKeepsBrightnessAndHourRanges() {
        PreferenceFragmentCompat screen = open(TimeOfDayPrefs.class);
        // An empty brightness is accepted, and 0 is too; 101 and text that is not a number are
        // refused.
        assertTrue(change(screen, "morningbrightness", ""));
        assertFalse(change(screen, "morningbrightness", "101"));
        assertFalse(change(screen, "morningbrightness", "bright"));
        assertTrue(change(screen, "nightbrightness", "0"));
        // Hours must be numbers from 0 to 23: empty and 24 are refused and 23 is stored.
        assertFalse(change(screen, "eveningstart", ""));
        assertFalse(change(screen, "eveningstart", "24"));
        assertTrue(change(screen, "eveningstart", "23"));
        assertEquals("23", stored.getString("eveningstart", null));
        // List titles show the chosen entry's label, so "2" reads Time Only.
        assertTrue(change(screen, "nightoptions", "2"));
        assertEquals("Night Display Options (Time Only)", screen.findPreference("nightoptions").getTitle());
    }
}
