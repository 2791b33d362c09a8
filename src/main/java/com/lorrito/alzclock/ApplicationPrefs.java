/*
 * Shows the application settings screen as a preference fragment loaded from the application_prefs
 * XML, and swaps in any nested screen a preference names. Numeric entries get a number keyboard
 * and a change listener that parses the text and refuses values outside a fixed range: 1 to 15 for
 * the event warning period, 1 to 3 for the number of events and 1 to 7 for the number of days.
 * Accepted values also rewrite the title, which shows the current value in parentheses. The speech
 * switch and selected voice entries are shown only when MainActivity.speechavailable is set.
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
import androidx.preference.SwitchPreferenceCompat;

public class ApplicationPrefs extends AppCompatActivity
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
     * class named by pref.getFragment() is built through the fragment factory and replaces the
     * current screen, and true tells the library the click is handled.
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

    /**
     * Titles set here are not saved; they are rebuilt from the stored values every time
     * onCreatePreferences runs.
     */
    public static class MyPreferenceFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.application_prefs, rootKey);
            final EditTextPreference etpAlarmWarning = findPreference("alarmWarning");

            etpAlarmWarning.setTitle("Event Warning Period (" + etpAlarmWarning.getText() + ")");
           if (etpAlarmWarning != null){
                etpAlarmWarning.setOnBindEditTextListener(
                        new EditTextPreference.OnBindEditTextListener() {
                            @Override
                            public void onBindEditText(@NonNull EditText editText) {
                                // TYPE_CLASS_NUMBER without the signed or decimal flags brings up
                                // a digits-only keyboard; the change listener still checks the
                                // text it receives.
                                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            }
                        });
            }
            etpAlarmWarning.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange( Preference pref,  Object newValue) {
                            // Accepts 1 to 15 inclusive. Empty text, "0", "16" or text too long
                            // for an int, such as "99999999999", return false, so the stored value
                            // and the title stay unchanged.
                            String str_value = (String) newValue;
                            if(!str_value.isEmpty()) {
                                int value;
                                try {
                                    // Integer.valueOf also throws on a lone sign such as "-",
                                    // which takes the same false path.
                                    value = Integer.valueOf(str_value);
                                } catch (NumberFormatException e) {
                                    return false;
                                }

                                if (value < 1 || value > 15) {
                                    return false;
                                } else {
                                    // The title takes the raw text, so "05" is shown as "05"
                                    // although it parses to 5.
                                    pref.setTitle("Event Warning period (" + newValue + ")");
                                }
                            } else
                                return false;

                            return true;
                        }
                    });
            SwitchPreferenceCompat spcEnableSpeech = findPreference("enableSpeech");
            // speechavailable is read once, when the preferences are built; a later change to it
            // shows only when this fragment builds its preferences again.
            if(MainActivity.speechavailable)
                spcEnableSpeech.setVisible(true);
            else
                spcEnableSpeech.setVisible(false);
            EditTextPreference etpSelectedVoice = findPreference("selectedvoice");
            // The voice entry has no change listener, so its title keeps the text from when the
            // screen was built, even after a new value is saved.
            etpSelectedVoice.setTitle("Selected Voice (" + etpSelectedVoice.getText() + ")");
            if(MainActivity.speechavailable)
                etpSelectedVoice.setVisible(true);
            else
                etpSelectedVoice.setVisible(false);
            //number of events
            EditTextPreference etpNumEvents = findPreference("numberEvents");
            // The title is built from the stored text before any listener exists, so it shows the
            // value saved on an earlier visit.
            etpNumEvents.setTitle("Number of Events (" + etpNumEvents.getText() + ")");
            etpNumEvents.setOnBindEditTextListener(
                    new EditTextPreference.OnBindEditTextListener() {
                        @Override
                        public void onBindEditText(@NonNull EditText editText) {
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                    });
            etpNumEvents.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange( Preference pref,  Object newValue) {
                            // Traced: "2" passes both checks and becomes the title, "0" and "4"
                            // fail the range check, and "x" fails parsing. Each failure returns
                            // false and keeps the saved value.
                            String str_value = (String) newValue;
                            if(!str_value.isEmpty()) {
                                int value;
                                try {
                                    value = Integer.valueOf(str_value);
                                } catch (NumberFormatException e) {
                                    return false;
                                }
                                if (value < 1 || value > 3) {

                                    return false;
                                } else {
                                    pref.setTitle("Number of Events (" + newValue + ")");

                                }
                            } else
                                return false;
                            return true;
                        }
                    });
            //number of days
            EditTextPreference etpNumDays = findPreference("numberDays");
            etpNumDays.setTitle("Number of Days (" + etpNumDays.getText() + ")");
            etpNumDays.setOnBindEditTextListener(
                    new EditTextPreference.OnBindEditTextListener() {
                        @Override
                        public void onBindEditText(@NonNull EditText editText) {
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                    });
            etpNumDays.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange( Preference pref,  Object newValue) {
                            // Same shape as the event count check, with an upper bound of 7: "7"
                            // is accepted and "8" is refused.
                            String str_value = (String) newValue;
                            if(!str_value.isEmpty()) {
                                int value;
                                try {
                                    value = Integer.valueOf(str_value);
                                } catch (NumberFormatException e) {
                                    return false;
                                }
                                if (value < 1 || value > 7) {

                                    return false;
                                } else {
                                    pref.setTitle("Number of Days (" + newValue + ")");

                                }
                            } else
                                return false;

                            return true;
                        }

                    });

            EditTextPreference etpBackupFileName = findPreference("backupfilename");
            // The backup file name is not validated: any text, empty included, is saved and shown
            // in the title.
            etpBackupFileName.setTitle("Backup File (" + etpBackupFileName.getText() + ")");
            etpBackupFileName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference pref,  Object newValue) {
                    pref.setTitle("Backup File (" + newValue + ")");
                    return true;
                }

            });
        }



    }
}// public class ApplicationPrefs extends AppCompatActivity
