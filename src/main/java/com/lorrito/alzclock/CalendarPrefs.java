/*
 * Shows the calendar settings screen as a preference fragment loaded from the calendar_prefs XML,
 * and swaps in any nested screen a preference names. The update rate entry gets a number keyboard
 * and a change listener that saves only whole numbers of at least 10, with the title showing the
 * value followed by s. The master calendar account entry saves any text and echoes it in its
 * title.
 */
package com.lorrito.alzclock;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class CalendarPrefs extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new MyPreferenceFragment())
                .commit();
    }

    /**
     * Called by the preference library when a preference naming a fragment class is clicked. The
     * named class is built through the fragment factory and replaces the current screen, and
     * returning true marks the click as handled.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Replace the existing Fragment with the new Fragment
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, getSupportFragmentManager().getFragmentFactory()
                        .instantiate(getClassLoader(), pref.getFragment()))
                .commit();

        return true;
    }

    public static class MyPreferenceFragment extends PreferenceFragmentCompat {


        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.calendar_prefs, rootKey);

            EditTextPreference etpCalendar = findPreference("calendarrate");
            etpCalendar.setTitle("Calendar Update Rate (" + etpCalendar.getText() + "s)");
            if (etpCalendar != null){
            etpCalendar.setOnBindEditTextListener(
                    new EditTextPreference.OnBindEditTextListener() {
                        @Override
                        public void onBindEditText(@NonNull EditText editText) {
                            // Digits-only keyboard; the listener below still parses and
                            // range-checks whatever text arrives.
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                    });
                    etpCalendar.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange( Preference pref,  Object newValue) {
                            // && short-circuits, so empty text never reaches Integer.valueOf. "10"
                            // is accepted and "9" is refused, as is text that is no int.
                            String str_value = (String) newValue;

                            try {
                                // There is no upper bound: any value from 10 up to the int maximum
                                // is saved. Integer.valueOf's result is unboxed for the
                                // comparison.
                                if (!str_value.isEmpty() && Integer.valueOf(str_value) >= 10) {
                                    pref.setTitle("Calendar Update Rate (" + newValue + "s)");
                                    return true;
                                }
                            } catch (NumberFormatException e) {
                                return false;
                            }
                            // Reached when the text is empty or parses to less than 10; the stored
                            // value and the title stay as they were.
                            return false;
                        }
                    });
            }

            EditTextPreference etpcalaccount = findPreference("calendaraccount");
            etpcalaccount.setTitle("Master Calendar Account (" + etpcalaccount.getText() + ")");
            if (etpcalaccount != null){
                etpcalaccount.setOnPreferenceChangeListener(
                        new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange( Preference pref,  Object newValue) {

                                // Any text, empty included, is saved for the account and shown in
                                // the title.
                                pref.setTitle("Master Calendar Account (" + newValue + ")");
                                return true;
                            }
                        });
            }
        }
    }//public static class MyPreferenceFragment extends PreferenceFragmentCompat{

}// public class CalendarPrefs extends AppCompatActivity
