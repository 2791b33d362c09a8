/*
 * Builds a settings screen for five day periods: early morning, morning, afternoon, evening and
 * night. Each period has a brightness, a start hour, a text, and a display option chosen from a
 * list. The activity hosts MyPreferenceFragment, which loads time_of_day_prefs, writes each stored
 * value into its preference's title, and attaches change listeners. A listener either refuses
 * input by returning false, so the old value stays, or accepts it and rebuilds the title. The
 * brightness and hour checks are shared through onBrightnessChange and onHourChange, and option
 * titles turn the stored index string into a label from timeofday_option_labels.
 */
package com.lorrito.alzclock;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class TimeOfDayPrefs extends AppCompatActivity implements
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * This runs on every creation, including re-creation with a saved state, so a new fragment
     * always replaces the one the fragment manager restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(android.R.id.content, new MyPreferenceFragment())
            .commit();
    }

    /**
     * The preference library calls this when a preference names a fragment class. That class is
     * instantiated through the fragment factory and swapped into the content area. Returning true
     * tells the library that the navigation has been handled.
     */
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Instantiate the new Fragment for hierarchical items.
        getSupportFragmentManager()
            .beginTransaction()
            .replace(android.R.id.content, getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), pref.getFragment()))
            .commit();
        return true;
    }

    /**
     * The anonymous listeners created in onCreatePreferences call the two helpers below. A
     * helper's return value becomes the listener's answer, and that answer decides whether the new
     * value is saved.
     */
    public static class MyPreferenceFragment extends PreferenceFragmentCompat {

        /**
         * This accepts empty text or a whole number from 0 to 100 inclusive. When it accepts, it
         * sets the title to the label with the value in brackets. For example, "55" gives "Morning
         * Brightness (55)". An input of "101" or "-1" returns false, so the stored value and title
         * stay as they were. Empty text skips the parse and is saved, which gives a title such as
         * "Night Brightness ()".
         */
        public boolean onBrightnessChange(Preference preference, Object newValue, String title) {
            // String.valueOf is used only for the empty test. A null newValue becomes "null",
            // which is not empty, so it reaches the parse below, fails there, and is refused.
            String text = String.valueOf(newValue);
            if (!text.isEmpty()) {
                try {
                    Integer value = Integer.valueOf((String) newValue);
                    if (value < 0 || value > 100) {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
            String titleText = title + " (" + newValue + ")";
            preference.setTitle(titleText);
            return true;
        }

        /**
         * This accepts only a whole hour from 0 to 23 and shows it as the label plus ":00". For
         * example, "7" gives "Morning (7:00)", and "24" returns false. Unlike the brightness check
         * there is no empty branch. An empty string makes Integer.valueOf throw, the catch returns
         * false, and the previous hour is kept.
         */
        public boolean onHourChange(Preference preference, Object newValue, String title) {
            try {
                Integer value = Integer.valueOf((String) newValue);
                if (value < 0 || value > 23) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
            // The value is shown as it was typed, so "07" is accepted as 7 but titled "Morning
            // (07:00)".
            String titleText = title + " (" + newValue + ":00)";
            preference.setTitle(titleText);
            return true;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Load the preferences from an XML resource
            setPreferencesFromResource(R.xml.time_of_day_prefs, rootKey);

            // The initial title is built from the stored text as it is, without running the range
            // check.
            final EditTextPreference premorningbrightness = findPreference("premorningbrightness");
            String title = "Early Morning Brightness (" + premorningbrightness.getText() + ")";
            premorningbrightness.setTitle(title);

            // This is the same key as above, so pref and premorningbrightness are one object. The
            // digits-only keyboard and the listener are attached only when the key exists in the
            // loaded XML.
            Preference pref = findPreference("premorningbrightness");
            if (pref != null) {
                premorningbrightness.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(@NonNull EditText editText) {
                        // TYPE_CLASS_NUMBER without the signed or decimal flags gives a
                        // digits-only keyboard, so a minus sign or decimal point is not normally
                        // typed. onBrightnessChange still checks the text that arrives.
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                });
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The label passed here has to match the one used for the initial title
                        // above. Otherwise the title wording changes after the first edit.
                        return onBrightnessChange(preference, newValue, "Early Morning Brightness");
                    }
                });
            }

            // Morning brightness repeats the early morning pattern: stored text in the title, a
            // digits-only editor, and 0 to 100 or empty accepted.
            final EditTextPreference morningbrightness = findPreference("morningbrightness");
            title = "Morning Brightness (" + morningbrightness.getText() + ")";
            morningbrightness.setTitle(title);

            pref = findPreference("morningbrightness");
            if (pref != null) {
                morningbrightness.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(@NonNull EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                });
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // A refused value, such as "150", keeps both the old stored number and the
                        // old title "Morning Brightness (…)".
                        return onBrightnessChange(preference, newValue, "Morning Brightness");
                    }
                });
            }

            // Afternoon brightness uses the same pattern, with the label "Afternoon Brightness" in
            // both the initial title and the listener.
            final EditTextPreference afternoonbrightness = findPreference("afternoonbrightness");
            title = "Afternoon Brightness (" + afternoonbrightness.getText() + ")";
            afternoonbrightness.setTitle(title);

            pref = findPreference("afternoonbrightness");
            if (pref != null) {
                afternoonbrightness.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(@NonNull EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                });
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        return onBrightnessChange(preference, newValue, "Afternoon Brightness");
                    }
                });
            }

            // Evening brightness uses the same pattern and the same 0 to 100 range.
            final EditTextPreference eveningbrightness = findPreference("eveningbrightness");
            title = "Evening Brightness (" + eveningbrightness.getText() + ")";
            eveningbrightness.setTitle(title);

            pref = findPreference("eveningbrightness");
            if (pref != null) {
                eveningbrightness.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(@NonNull EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                });
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        return onBrightnessChange(preference, newValue, "Evening Brightness");
                    }
                });
            }

            // Night brightness uses the same pattern; an empty entry is saved and shown as "Night
            // Brightness ()".
            final EditTextPreference nightbrightness = findPreference("nightbrightness");
            title = "Night Brightness (" + nightbrightness.getText() + ")";
            nightbrightness.setTitle(title);

            pref = findPreference("nightbrightness");
            if (pref != null) {
                nightbrightness.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(@NonNull EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                });
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        return onBrightnessChange(preference, newValue, "Night Brightness");
                    }
                });
            }

            // Hour titles append ":00" to the stored text. A stored "6" shows "Early Morning
            // (6:00)", which matches the format onHourChange writes after an edit.
            final EditTextPreference premorningstart = findPreference("premorningstart");
            title = "Early Morning (" + premorningstart.getText() + ":00)";
            premorningstart.setTitle(title);

            // The numeric keyboard and the 0 to 23 check are set only when the key is found, as
            // with the brightness fields.
            pref = findPreference("premorningstart");
            if (pref != null) {
                premorningstart.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(@NonNull EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                });
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The label here must stay the same as in the initial title two lines
                        // above the lookup.
                        return onHourChange(preference, newValue, "Early Morning");
                    }
                });
            }

            // The morning start hour uses the same hour pattern: stored text plus ":00" at
            // creation, and 0 to 23 after an edit.
            final EditTextPreference morningstart = findPreference("morningstart");
            title = "Morning (" + morningstart.getText() + ":00)";
            morningstart.setTitle(title);

            pref = findPreference("morningstart");
            if (pref != null) {
                morningstart.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(@NonNull EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                });
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        return onHourChange(preference, newValue, "Morning");
                    }
                });
            }

            // The afternoon start hour uses the same pattern; for example, "13" gives "Afternoon
            // (13:00)".
            final EditTextPreference afternoonstart = findPreference("afternoonstart");
            title = "Afternoon (" + afternoonstart.getText() + ":00)";
            afternoonstart.setTitle(title);

            pref = findPreference("afternoonstart");
            if (pref != null) {
                afternoonstart.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(@NonNull EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                });
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        return onHourChange(preference, newValue, "Afternoon");
                    }
                });
            }

            // The evening start hour uses the same pattern; "18" gives "Evening (18:00)", and "25"
            // is refused.
            final EditTextPreference eveningstart = findPreference("eveningstart");
            title = "Evening (" + eveningstart.getText() + ":00)";
            eveningstart.setTitle(title);

            pref = findPreference("eveningstart");
            if (pref != null) {
                eveningstart.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(@NonNull EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                });
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        return onHourChange(preference, newValue, "Evening");
                    }
                });
            }

            // The night start hour uses the same pattern; "0" is accepted and shows "Night
            // (0:00)".
            final EditTextPreference nightstart = findPreference("nightstart");
            title = "Night (" + nightstart.getText() + ":00)";
            nightstart.setTitle(title);

            pref = findPreference("nightstart");
            if (pref != null) {
                nightstart.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(@NonNull EditText editText) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                });
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        return onHourChange(preference, newValue, "Night");
                    }
                });
            }

            // Text fields have no check. Every edit, including empty text, is accepted and shown
            // in brackets, so "Good morning" gives "Early Morning Text (Good morning)".
            final EditTextPreference premorningtext = findPreference("premorningtext");
            title = "Early Morning Text (" + premorningtext.getText() + ")";
            premorningtext.setTitle(title);

            pref = findPreference("premorningtext");
            if (pref != null) {
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String title = "Early Morning Text (" + newValue + ")";
                        preference.setTitle(title);
                        return true;
                    }
                });
            }

            final EditTextPreference premorningtext1 = findPreference("premorningtext");
            title = "Early Morning Text (" + premorningtext1.getText() + ")";
            premorningtext1.setTitle(title);

            pref = findPreference("premorningtext");
            if (pref != null) {
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String title = "Early Morning Text (" + newValue + ")";
                        preference.setTitle(title);
                        return true;
                    }
                });
            }

            // Morning text uses the same unchecked pattern: the title shows the stored text, then
            // each new text.
            final EditTextPreference morningtext = findPreference("morningtext");
            title = "Morning Text (" + morningtext.getText() + ")";
            morningtext.setTitle(title);

            pref = findPreference("morningtext");
            if (pref != null) {
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String title = "Morning Text (" + newValue + ")";
                        preference.setTitle(title);
                        return true;
                    }
                });
            }

            // Afternoon text uses the same pattern, accepting any string.
            final EditTextPreference afternoontext = findPreference("afternoontext");
            title = "Afternoon Text (" + afternoontext.getText() + ")";
            afternoontext.setTitle(title);

            pref = findPreference("afternoontext");
            if (pref != null) {
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String title = "Afternoon Text (" + newValue + ")";
                        preference.setTitle(title);
                        return true;
                    }
                });
            }

            // Evening text uses the same pattern, accepting any string.
            final EditTextPreference eveningtext = findPreference("eveningtext");
            title = "Evening Text (" + eveningtext.getText() + ")";
            eveningtext.setTitle(title);

            pref = findPreference("eveningtext");
            if (pref != null) {
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String title = "Evening Text (" + newValue + ")";
                        preference.setTitle(title);
                        return true;
                    }
                });
            }

            // Night text uses the same pattern; an empty entry is saved and shown as "Night Text
            // ()".
            final EditTextPreference nighttext = findPreference("nighttext");
            title = "Night Text (" + nighttext.getText() + ")";
            nighttext.setTitle(title);

            pref = findPreference("nighttext");
            if (pref != null) {
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String title = "Night Text (" + newValue + ")";
                        preference.setTitle(title);
                        return true;
                    }
                });
            }

            // A ListPreference stores the chosen entry's value as a string. Here that string is
            // parsed as an index into timeofday_option_labels, so a stored "2" shows the label at
            // position 2. The entry values in the XML therefore have to be numeric strings from 0
            // to one less than the array's length.
            final ListPreference premorningOptions = findPreference("premorningoptions");
            Integer index = Integer.valueOf(premorningOptions.getValue());
            CharSequence optionText = getResources().getStringArray(R.array.timeofday_option_labels)[index];
            title = "Early Morning Display Options (" + optionText + ")";
            premorningOptions.setTitle(title);

            pref = findPreference("premorningoptions");
            if (pref != null) {
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // newValue is the entry value string just picked. The label array is read
                        // again from resources on every change.
                        Integer index = Integer.valueOf((String) newValue);
                        CharSequence optionText = getResources().getStringArray(R.array.timeofday_option_labels)[index];
                        String title = "Early Morning Display Options (" + optionText + ")";
                        preference.setTitle(title);
                        return true;
                    }
                });
            }

            // Morning options follow the same index-to-label mapping for the initial title and the
            // listener.
            final ListPreference morningOptions = findPreference("morningoptions");
            index = Integer.valueOf(morningOptions.getValue());
            optionText = getResources().getStringArray(R.array.timeofday_option_labels)[index];
            title = "Morning Display Options (" + optionText + ")";
            morningOptions.setTitle(title);

            pref = findPreference("morningoptions");
            if (pref != null) {
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Integer index = Integer.valueOf((String) newValue);
                        CharSequence optionText = getResources().getStringArray(R.array.timeofday_option_labels)[index];
                        String title = "Morning Display Options (" + optionText + ")";
                        preference.setTitle(title);
                        return true;
                    }
                });
            }

            // Afternoon options follow the same index-to-label mapping.
            final ListPreference afternoonOptions = findPreference("afternoonoptions");
            index = Integer.valueOf(afternoonOptions.getValue());
            optionText = getResources().getStringArray(R.array.timeofday_option_labels)[index];
            title = "Afternoon Display Options (" + optionText + ")";
            afternoonOptions.setTitle(title);

            pref = findPreference("afternoonoptions");
            if (pref != null) {
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Integer index = Integer.valueOf((String) newValue);
                        CharSequence optionText = getResources().getStringArray(R.array.timeofday_option_labels)[index];
                        String title = "Afternoon Display Options (" + optionText + ")";
                        preference.setTitle(title);
                        return true;
                    }
                });
            }

            // Evening options use the same mapping, and the listener below adds an empty check.
            final ListPreference eveningOptions = findPreference("eveningoptions");
            index = Integer.valueOf(eveningOptions.getValue());
            optionText = getResources().getStringArray(R.array.timeofday_option_labels)[index];
            title = "Evening Display Options (" + optionText + ")";
            eveningOptions.setTitle(title);

            pref = findPreference("eveningoptions");
            if (pref != null) {
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String text = (String) newValue;
                        // An empty value returns false before Integer.valueOf is reached, so the
                        // earlier option and title stay.
                        if (text.isEmpty()) {
                            return false;
                        }
                        Integer index = Integer.valueOf(text);
                        CharSequence optionText = getResources().getStringArray(R.array.timeofday_option_labels)[index];
                        String title = "Evening Display Options (" + optionText + ")";
                        preference.setTitle(title);
                        return true;
                    }
                });
            }

            // Night options use the same mapping, with the same empty check in the listener as
            // evening.
            final ListPreference nightOptions = findPreference("nightoptions");
            index = Integer.valueOf(nightOptions.getValue());
            optionText = getResources().getStringArray(R.array.timeofday_option_labels)[index];
            title = "Night Display Options (" + optionText + ")";
            nightOptions.setTitle(title);

            pref = findPreference("nightoptions");
            if (pref != null) {
                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String text = (String) newValue;
                        // As with evening, empty text is refused before parsing, and any other
                        // value is used directly as the label index.
                        if (text.isEmpty()) {
                            return false;
                        }
                        Integer index = Integer.valueOf(text);
                        CharSequence optionText = getResources().getStringArray(R.array.timeofday_option_labels)[index];
                        String title = "Night Display Options (" + optionText + ")";
                        preference.setTitle(title);
                        return true;
                    }
                });
            }
        }
    }
}
