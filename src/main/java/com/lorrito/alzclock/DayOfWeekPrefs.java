/*
 * Shows one editable text for each day of the week on a settings screen, and keeps each day's
 * title showing its current value. The activity puts a preference fragment into its root content
 * view. The fragment inflates its preference tree from an XML resource. For each of seven
 * EditTextPreferences it sets the title from the stored text and adds a listener that rewrites the
 * title when the user enters a new value. A click on a preference that names a fragment class is
 * handed to the activity's callback, which swaps that fragment in.
 */
package com.lorrito.alzclock;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Implementing the start-fragment callback lets the preference library pass clicks on preferences
 * that name a fragment class to this activity.
 */
public class DayOfWeekPrefs extends AppCompatActivity implements
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment replaces whatever is in android.R.id.content, the activity's root view, so
        // no layout file is needed. This runs on every creation, including recreation after a
        // configuration change, so a fragment restored by the fragment manager is swapped for a
        // new instance.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                new MyPreferenceFragment()).commit();

    }

    /**
     * pref.getFragment() is the class name set on the clicked preference. The fragment factory
     * builds that fragment by name with the activity's class loader, and it replaces the current
     * screen. The transaction is not added to the back stack. Returning true marks the click as
     * handled.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller,
                                             Preference pref) {
        // Replace the existing Fragment with a new one
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        getSupportFragmentManager().getFragmentFactory()
                                .instantiate(getClassLoader(), pref.getFragment())).commit();
        return true;
    }

    /**
     * The fragment is static and nested so the framework can recreate it through its no-argument
     * constructor when it restores the activity.
     */
    public static class MyPreferenceFragment extends PreferenceFragmentCompat {
        /**
         * The string argument is the root key: null inflates the whole day_of_week_prefs tree, and
         * a key makes only that screen the root. Each findPreference below returns null when its
         * key is missing from the inflated tree, so every key used here must exist in the XML.
         */
        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            // Load the preferences from an XML resource
            setPreferencesFromResource(R.xml.day_of_week_prefs,s);

            // The title puts the stored text in brackets, so a stored "Church" gives "Sunday
            // (Church)". isEmpty is called on getText(), so the preference must already hold a
            // text or an XML default before this runs. The second setTitle writes the same string
            // as the first.
            final EditTextPreference sundayPref = findPreference("sundayText");
            sundayPref.setTitle("Sunday ("+sundayPref.getText()+")");
            if (!sundayPref.getText().isEmpty()) {
                sundayPref.setTitle("Sunday (" + sundayPref.getText() + ")");
            }
            // The listener runs before the new value is saved. Returning true accepts it, so the
            // stored text and the title change together. An empty entry gives "Sunday ()".
            // String.valueOf turns a null value into "null", so a null value takes the first
            // branch.
            sundayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    if(!String.valueOf(newValue).isEmpty()) {
                        preference.setTitle("Sunday (" + newValue + ")");
                    }
                    else {
                        preference.setTitle("Sunday ()");
                    }
                    return true;
                }
            });

            // Monday repeats the Sunday pattern with the key "mondayText". Only the label differs,
            // so a change to the title format must be made in all seven blocks.
            final EditTextPreference mondayPref = findPreference("mondayText");
            mondayPref.setTitle("Monday ("+mondayPref.getText()+")");
            if (!mondayPref.getText().isEmpty()) {
                mondayPref.setTitle("Monday (" + mondayPref.getText() + ")");
            }
            mondayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    if(!String.valueOf(newValue).isEmpty()) {
                        preference.setTitle("Monday (" + newValue + ")");
                    }
                    else {
                        preference.setTitle("Monday ()");
                    }
                    return true;
                }
            });

            // The same title and listener pattern, for Tuesday with the key "tuesdayText".
            final EditTextPreference tuesdayPref = findPreference("tuesdayText");
            tuesdayPref.setTitle("Tuesday ("+tuesdayPref.getText()+")");
            if (!tuesdayPref.getText().isEmpty()) {
                tuesdayPref.setTitle("Tuesday (" + tuesdayPref.getText() + ")");
            }
            tuesdayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    if(!String.valueOf(newValue).isEmpty()) {
                        preference.setTitle("Tuesday (" + newValue + ")");
                    }
                    else {
                        preference.setTitle("Tuesday ()");
                    }
                    return true;
                }
            });

            // The same pattern for Wednesday with the key "wednesdayText"; an empty entry gives
            // "Wednesday ()".
            final EditTextPreference wednesdayPref = findPreference("wednesdayText");
            wednesdayPref.setTitle("Wednesday ("+wednesdayPref.getText()+")");
            if (!wednesdayPref.getText().isEmpty()) {
                wednesdayPref.setTitle("Wednesday (" + wednesdayPref.getText() + ")");
            }
            wednesdayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    if(!String.valueOf(newValue).isEmpty()) {
                        preference.setTitle("Wednesday (" + newValue + ")");
                    }
                    else {
                        preference.setTitle("Wednesday ()");
                    }
                    return true;
                }
            });
            // The same pattern for Thursday with the key "thursdayText".
            final EditTextPreference thursdayPref = findPreference("thursdayText");
            thursdayPref.setTitle("Thursday ("+thursdayPref.getText()+")");
            if (!thursdayPref.getText().isEmpty()) {
                thursdayPref.setTitle("Thursday (" + thursdayPref.getText() + ")");
            }
            thursdayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    if(!String.valueOf(newValue).isEmpty()) {
                        preference.setTitle("Thursday (" + newValue + ")");
                    }
                    else {
                        preference.setTitle("Thursday ()");
                    }
                    return true;
                }
            });

            // The same pattern for Friday with the key "fridayText".
            final EditTextPreference fridayPref = findPreference("fridayText");
            fridayPref.setTitle("Friday ("+fridayPref.getText()+")");
            if (!fridayPref.getText().isEmpty()) {
                fridayPref.setTitle("Friday (" + fridayPref.getText() + ")");
            }
            fridayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    if(!String.valueOf(newValue).isEmpty()) {
                        preference.setTitle("Friday (" + newValue + ")");
                    }
                    else {
                        preference.setTitle("Friday ()");
                    }
                    return true;
                }
            });

            // The same pattern for Saturday with the key "saturdayText", the last of the seven
            // blocks.
            final EditTextPreference saturdayPref = findPreference("saturdayText");
            saturdayPref.setTitle("Saturday ("+saturdayPref.getText()+")");
            if (!saturdayPref.getText().isEmpty()) {
                saturdayPref.setTitle("Saturday (" + saturdayPref.getText() + ")");
            }
            saturdayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    if(!String.valueOf(newValue).isEmpty()) {
                        preference.setTitle("Saturday (" + newValue + ")");
                    }
                    else {
                        preference.setTitle("Saturday ()");
                    }
                    return true;
                }
            });
        }
    }
}
