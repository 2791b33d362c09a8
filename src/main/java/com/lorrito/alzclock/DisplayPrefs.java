/*
 * Builds the display settings screen and keeps its entries consistent. The activity hosts a
 * preference fragment inflated from an XML resource. Two text preferences show their stored values
 * in their titles. The date format entry is accepted only when a trial formatting of the current
 * time succeeds. Three checkboxes form a group: checking one unchecks the other two, and a checked
 * box cannot be unchecked directly.
 */
package com.lorrito.alzclock;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Calendar;

public class DisplayPrefs extends AppCompatActivity implements
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment fills the activity's root content view, so no layout file is used. A new
        // instance replaces it each time the activity is created.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                new MyPreferenceFragment()).commit();

    }

    /**
     * Builds the fragment named on the clicked preference from its class name and puts it in place
     * of the current screen, with no back stack entry. Returning true marks the click as handled.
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
     * Static and nested so the framework can recreate the fragment through its no-argument
     * constructor.
     */
    public static class MyPreferenceFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            // Load the preferences from an XML resource
            setPreferencesFromResource(R.xml.display_prefs,s);

            // These titles take the value as it is, with no empty check, so an empty banner text
            // shows "Banner Text ()". Returning true accepts each new value.
            final EditTextPreference bannerPref = findPreference("bannertext");
            bannerPref.setTitle("Banner Text ("+bannerPref.getText()+")");
            bannerPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    preference.setTitle("Banner Text (" + newValue + ")");

                    return true;
                }
            });

            final EditTextPreference noeventPref = findPreference("noeventtext");
            noeventPref.setTitle("No Events Text ("+noeventPref.getText()+")");
            noeventPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    preference.setTitle("No Events Text (" + newValue + ")");
                    return true;
                }
            });

            // The pattern is tested by formatting the current time with
            // DateUtility.displaydateformatted. Any exception counts as a bad pattern. Returning
            // false rejects the entry, so neither the stored format nor the title changes.
            final EditTextPreference dateFormat = findPreference("dateformat");
            dateFormat.setTitle("Date Format ("+dateFormat.getText()+")");
            dateFormat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    boolean goodDate = true;
                    /* Check that we have actually been provided a valid date display format */
                    try {
                        DateUtility.displaydateformatted(Calendar.getInstance(), newValue.toString());
                    } catch (Exception e) {
                        goodDate = false;
                    }
                    if (!goodDate) {
                        return false;
                    }
                    preference.setTitle("Date Format ("+newValue+")");
                    return true;
                }
            });

            // The three display modes are kept exclusive. Each listener accepts its box being
            // checked and unchecks the other two. It rejects the box being unchecked by returning
            // false, so the box stays checked. setChecked writes the other boxes directly, without
            // calling their listeners.
            CheckBoxPreference displayphoto = findPreference("displayphoto");
            displayphoto.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // For a checkbox, newValue is a Boolean: the cast unboxes it and valueOf boxes
                    // it again. Example: with analog checked, checking digital clears analog and
                    // photo, and tapping digital again leaves it checked.
                    Boolean displayphoto = Boolean.valueOf((boolean)newValue);
                    if (displayphoto) {
                        CheckBoxPreference analogmode = findPreference("analogmode");
                        analogmode.setChecked(false);
                        CheckBoxPreference digitalmode = findPreference("digitalmode");
                        digitalmode.setChecked(false);
                        return true;
                    }
                    return false;
                }
            });

            // Analog mode follows the same rule: checking it clears photo and digital, and
            // unchecking it is refused.
            CheckBoxPreference analogmode = findPreference("analogmode");
            analogmode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean analogmode = Boolean.valueOf((boolean)newValue);
                    if (analogmode) {
                        CheckBoxPreference displayphoto = findPreference("displayphoto");
                        displayphoto.setChecked(false);
                        CheckBoxPreference digitalmode = findPreference("digitalmode");
                        digitalmode.setChecked(false);
                        return true;
                    }
                    return false;
                }
            });

            // Digital mode is the third member of the group, with the same accept and refuse
            // rules.
            CheckBoxPreference digitalmode = findPreference("digitalmode");
            digitalmode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean digitalmode = Boolean.valueOf((boolean)newValue);
                    if (digitalmode) {
                        CheckBoxPreference displayphoto = findPreference("displayphoto");
                        displayphoto.setChecked(false);
                        CheckBoxPreference analogmode = findPreference("analogmode");
                        analogmode.setChecked(false);

                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
