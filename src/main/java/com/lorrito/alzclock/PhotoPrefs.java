/*
 * Shows the photo and slideshow settings screen. onCreate places MyPreferenceFragment in the
 * activity's content area, and onPreferenceStartFragment swaps in any nested screen that a
 * preference names. The fragment loads photo_prefs, writes each stored value into its preference's
 * title, and attaches change listeners that rebuild the title after an edit. A listener that
 * returns false stops the preference library from saving the new value; the slideshow rate
 * listener uses this to refuse short rates. The drive photo switch is enabled or disabled from the
 * static MainActivity.driveAvailable flag, read once when the screen is built.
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

public class PhotoPrefs extends AppCompatActivity implements
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * This runs on every creation, including re-creation with a saved state, so a fresh fragment
     * always replaces whatever the fragment manager restored into android.R.id.content.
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
     * The preference library calls this when a preference that names a fragment class is tapped.
     * The class is built through the fragment factory with the activity's class loader and shown
     * in place of the current list. Returning true tells the library that navigation has been
     * handled.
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
     * Holds all setup and listeners for this screen. Each listener's boolean result decides
     * whether the library saves the new value.
     */
    public static class MyPreferenceFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Load the preferences from an XML resource
            setPreferencesFromResource(R.xml.photo_prefs, rootKey);
            final SwitchPreferenceCompat useDrivePhoto = findPreference("useDrivePhoto");
            // The flag is read only here, so a later change to driveAvailable shows only after the
            // screen is built again.
            useDrivePhoto.setEnabled(MainActivity.driveAvailable);
            final EditTextPreference slideshowRate = findPreference("slideshowrate");
            // EditTextPreference.getText returns the stored string. If nothing is stored and there
            // is no default, the concatenation prints "null", as in "Slideshow Rate (nulls)".
            String title = "Slideshow Rate (" + slideshowRate.getText() + "s)";
            slideshowRate.setTitle(title);

            // This looks up the same key again, so pref and slideshowRate are one object. The
            // keyboard type and the change listener are set only when the lookup succeeds.
            Preference pref = findPreference("slideshowrate");
            if (pref != null) {
                slideshowRate.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(@NonNull EditText editText) {
                        // TYPE_CLASS_NUMBER without the signed or decimal flags gives a
                        // digits-only keyboard. The listener below still checks whatever text
                        // arrives.
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                });

                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // For an EditTextPreference the new value arrives as a String.
                        String text = (String) newValue;
                        // The empty check must come first so Integer.valueOf never receives "".
                        // Rates under 20 seconds are refused: "15" keeps the old value, while "20"
                        // is saved and shows "Slideshow Rate (20s)". Text too long for an int is
                        // refused too.
                        try {
                            if (text.isEmpty() || Integer.valueOf(text) < 20) {
                                return false;
                            }
                        } catch (NumberFormatException e) {
                            return false;
                        }
                        // The title is rebuilt only after the value has passed the checks, so a
                        // refused entry leaves the old title and the old value together.
                        String title = "Slideshow Rate (" + newValue + "s)";
                        preference.setTitle(title);
                        return true;
                    }
                });
            }

            // Each cloud field follows one pattern: the title is built from the stored text at
            // creation, and a listener puts the new text in the title after an edit. That listener
            // returns true for any text, empty included, so everything typed is saved.
            final EditTextPreference cloudFolderID = findPreference("driveFolderID");
            title = "Cloud Folder ID (" + cloudFolderID.getText() + ")";
            cloudFolderID.setTitle(title);

            pref = findPreference("driveFolderID");
            // For example, entering "abc" is saved and shows "Cloud Folder ID (abc)".
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String title = "Cloud Folder ID (" + newValue + ")";
                    preference.setTitle(title);
                    return true;
                }
            });

            // This uses the same pattern as the folder ID, keyed by "driveID".
            final EditTextPreference cloudFileID = findPreference("driveID");
            title = "Cloud File ID (" + cloudFileID.getText() + ")";
            cloudFileID.setTitle(title);

            pref = findPreference("driveID");
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String title = "Cloud File ID (" + newValue + ")";
                    preference.setTitle(title);
                    return true;
                }
            });

            // This uses the same pattern, keyed by "driveUri"; the text is not checked as a URI
            // here.
            final EditTextPreference cloudFileURI = findPreference("driveUri");
            title = "Cloud File URI (" + cloudFileURI.getText() + ")";
            cloudFileURI.setTitle(title);

            pref = findPreference("driveUri");
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String title = "Cloud File URI (" + newValue + ")";
                    preference.setTitle(title);
                    return true;
                }
            });

            // This uses the same pattern, keyed by "cloudAccount".
            final EditTextPreference cloudAccount = findPreference("cloudAccount");
            title = "Cloud Account (" + cloudAccount.getText() + ")";
            cloudAccount.setTitle(title);

            pref = findPreference("cloudAccount");
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String title = "Cloud Account (" + newValue + ")";
                    preference.setTitle(title);
                    return true;
                }
            });

            // There is no change listener for this field, so its title shows the value stored when
            // the screen was built until the screen is created again.
            final EditTextPreference pictureURL = findPreference("pictureURL");
            title = "LocalPicture URL (" + pictureURL.getText() + ")";
            pictureURL.setTitle(title);

            // Like the picture URL, this title is set once and not refreshed after an edit.
            final EditTextPreference photoFileNamePref = findPreference("photoFilename");
            title = "Photo Filename (" + photoFileNamePref.getText() + ")";
            photoFileNamePref.setTitle(title);

            final SwitchPreferenceCompat enableDrive = findPreference("enableDrive");
            // This listener accepts every toggle and does nothing else, so the switch is always
            // saved.
            enableDrive.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });
        }
    }
}
