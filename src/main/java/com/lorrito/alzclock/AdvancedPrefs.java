/*
 * Shows the advanced settings screen: the activity puts a preference fragment built from the
 * advanced_prefs XML into its content view and swaps in any nested screen a preference names. For
 * each text preference, the fragment shows the stored value in parentheses in the title. It also
 * installs a change listener that rewrites the title with the new value, so the title tracks what
 * is saved. Every listener except the cache size one accepts any text; the cache size listener
 * refuses anything that is not a whole number of at least 1.
 */
package com.lorrito.alzclock;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class AdvancedPrefs extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // android.R.id.content is the window's own content frame, so no layout file is needed;
        // replace drops whatever fragment the frame already holds.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new MyPreferenceFragment())
                .commit();
    }

    /**
     * The preference library calls this when a preference that names a fragment class is clicked.
     * The class is built through the fragment factory and shown in place of the current screen,
     * and returning true marks the click as handled. The transaction is not added to the back
     * stack.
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
            // Load the preferences from an XML resource
            setPreferencesFromResource(R.xml.advanced_prefs, rootKey);
            //locale
            EditTextPreference etpLocale = findPreference("devicelocale");
            // If getText returns null, Java string concatenation writes the word null between the
            // parentheses.
            etpLocale.setTitle("Locale (" + etpLocale.getText() + ")");
            etpLocale.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference pref, Object newValue) {
                    // The preference does not rewrite its title by itself, so the listener does
                    // it; returning true lets the new value be stored.
                    pref.setTitle("Locale (" + newValue + ")");
                    return true;
                }
            });
            EditTextPreference etpFontsizes = findPreference("fontsizes");
            etpFontsizes.setTitle("Font Sizes (" + etpFontsizes.getText() + ")");
            etpFontsizes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference pref, Object newValue) {
                    pref.setTitle("Font Sizes (" + newValue + ")");
                    return true;
                }
            });
            EditTextPreference etpFonttypes = findPreference("fonttypes");
            etpFonttypes.setTitle("Font Types (" + etpFonttypes.getText() + ")");
            etpFonttypes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference pref,  Object newValue) {
                    pref.setTitle("Font Types (" + newValue + ")");
                    return true;
                }
            });
            EditTextPreference etpTodColours = findPreference("todcolour");
            etpTodColours.setTitle("Time Of Day Colours (" + etpTodColours.getText() + ")");
            etpTodColours.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference pref,  Object newValue) {
                   pref.setTitle("Time Of Day Colours (" + newValue + ")");
                    return true;
                }
            });

            EditTextPreference etpCacheMax = findPreference("cachemax");
            etpCacheMax.setTitle("Cache Size (" + etpCacheMax.getText() + ")");
            etpCacheMax.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference pref,  Object newValue) {
                    // EditTextPreference delivers its new value as a String, so the cast holds.
                    String str_value = (String) newValue;
                    if(!str_value.isEmpty()) {
                        // Non-digit text, a number beyond int range and values below 1, such as
                        // "0", are refused.
                        int value;
                        try {
                            // Integer.valueOf takes an optional sign, so "+5" is accepted, and
                            // "-3" parses but fails the next check.
                            value = Integer.valueOf(str_value);
                        } catch (NumberFormatException e) {
                            return false;
                        }

                        if (value < 1) {
                            return false;
                        } else {
                            // The title changes only on this accepted path; each false return
                            // leaves both the stored value and the title as they were.
                            pref.setTitle("Cache Size (" + newValue + ")");
                        }
                    } else
                        return false;

                    return true;
                }
            });

            EditTextPreference etpDebugString = findPreference("debugstring");
            // The debug string is saved exactly as typed, empty text included.
            etpDebugString.setTitle("Debug String (" + etpDebugString.getText() + ")");
            etpDebugString.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference pref,  Object newValue) {
                    pref.setTitle("Debug String (" + newValue + ")");
                    return true;
                }

            });
        }



    }

}
