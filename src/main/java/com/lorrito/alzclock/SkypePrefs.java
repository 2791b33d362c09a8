/*
 * Shows the call settings screen. The activity hosts MyPreferenceFragment, which loads
 * skype_prefs, shows the stored contact in its title, and refreshes that title after each edit.
 * The useskype and usezoom switches clear each other: turning one on clears the other, while
 * turning one off leaves the other as it is.
 */
package com.lorrito.alzclock;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

public class SkypePrefs extends AppCompatActivity implements
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Every creation commits a new fragment into android.R.id.content, replacing any fragment
     * restored from a saved state.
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
     * This builds the fragment class named by the tapped preference and shows it in place of this
     * list. Returning true marks the navigation as handled.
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

    public static class MyPreferenceFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Load the preferences from an XML resource
            setPreferencesFromResource(R.xml.skype_prefs, rootKey);

            // The title shows the stored contact when the screen opens. The listener below accepts
            // any text, empty included, and shows it, for example "Skype Contact (abc)".
            final EditTextPreference skypeContact = findPreference("skypecontact");
            String title = "Skype Contact (" + skypeContact.getText() + ")";
            skypeContact.setTitle(title);

            Preference pref = findPreference("skypecontact");
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String title = "Skype Contact (" + newValue + ")";
                    preference.setTitle(title);
                    return true;
                }
            });

            // Skype and Zoom are mutually exclusive: turning one on turns the other off.
            final SwitchPreferenceCompat useSkype = findPreference("useskype");
            // Both switches are looked up before either listener is set, because each listener
            // captures the other switch as a final local.
            final SwitchPreferenceCompat useZoom = findPreference("usezoom");
            useSkype.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // For a SwitchPreferenceCompat the new value arrives as a Boolean.
                    Boolean on = (Boolean) newValue;
                    if (on.booleanValue() == true) {
                        // setChecked stores false for the other switch. It does not go through
                        // that switch's change listener, so the two listeners do not call each
                        // other in a loop.
                        useZoom.setChecked(false);
                    }
                    return true;
                }
            });

            useZoom.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean on = (Boolean) newValue;
                    if (on.booleanValue() == true) {
                        // This mirrors the Skype listener: turning Zoom on clears Skype, and
                        // turning Zoom off changes nothing else.
                        useSkype.setChecked(false);
                    }
                    return true;
                }
            });
        }
    }
}
