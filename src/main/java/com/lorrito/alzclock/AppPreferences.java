/*
 * Opens the top-level settings list from the prefs XML. When its fragment is created, it enables
 * or disables the calendar and photo entries according to whether the app holds the matching
 * runtime permission, and rewrites each entry's summary to say which state applies.
 */
package com.lorrito.alzclock;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

/**
 * Top-level settings activity. Its list opens each of the other settings screens, which show
 * their own fragments.
 */
public class AppPreferences extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment replaces whatever the content frame holds each time the activity is
        // created.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new MyPreferenceFragment())
                .commit();
    }

    public static class MyPreferenceFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.prefs, rootKey);

        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // PreferenceFragmentCompat.onCreate calls onCreatePreferences, so the entries exist
            // only after this super call, and findPreference can find them only below it.
            super.onCreate(savedInstanceState);
            PreferenceManager.getDefaultSharedPreferences(MainActivity.mcontext);

            Preference cal = findPreference("calendar_preference");
            // Permissions are read once here through the static MainActivity.mcontext. A
            // permission granted while the screen stays open shows only after the fragment is
            // created again.
            if (ContextCompat.checkSelfPermission(MainActivity.mcontext,
                    Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_DENIED) {
                cal.setSummary("Calendar permissions not enabled: Go to OS Settings, App Permissions to enable ");
                cal.setEnabled(false);
            }
            else{
                cal.setSummary("Allows the user to configure the Calendar settings");
                cal.setEnabled(true);
            }
            Preference pic = findPreference("photo_preference");
            // Only READ_EXTERNAL_STORAGE gates the photo entry; a denial disables the entry, so
            // its screen cannot be opened from this list.
            if (ContextCompat.checkSelfPermission(MainActivity.mcontext,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                pic.setSummary("Storage permissions not enabled: Enable Photo in Display Settings or go to OS Settings, App Permissions to enable ");
                pic.setEnabled(false);
            }
            else{
                pic.setSummary("Allows the user to configure the photo and google drive settings");
                pic.setEnabled(true);
            }
        }
        @Override
        public void onResume() {
            super.onResume();
            PreferenceManager.getDefaultSharedPreferences(MainActivity.mcontext);

        }
    }
}
