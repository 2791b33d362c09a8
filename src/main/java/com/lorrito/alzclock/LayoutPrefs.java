/*
 * Runs the layout settings screen: an activity hosts a preference fragment inflated from the
 * layout_prefs XML, and the fragment attaches a change listener to each preference so its title
 * shows the current value in parentheses. Position and size entries, and all but one font entry,
 * are checked against a numeric range, and text that fails is refused. The colour controls work as
 * a group: a list picks a slot in MainActivity.userColourPalette, and a text field and a colour
 * picker then edit that slot. Each of them writes to the "editColour" and "selectColour" keys
 * through one shared SharedPreferences editor. The current slot is held in the fragment field
 * paletteIndex, which only the list's listener changes, so edits always go to the slot most
 * recently chosen there.
 */
package com.lorrito.alzclock;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.skydoves.colorpickerpreference.ColorPickerPreference;
import com.skydoves.colorpickerview.ActionMode;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import java.util.Arrays;

/**
 * Hosts the layout preference fragment and opens nested preference screens; the activity declares
 * no fields of its own, so all settings live in the fragment's preferences and in MainActivity's
 * static fields.
 */
public class LayoutPrefs extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * The fragment is placed straight into android.R.id.content, so no layout resource is needed;
     * replace swaps out any fragment already in that container instead of stacking the new one on
     * top.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MyPreferenceFragment())
                .commit();
    }

    /**
     * The preference library calls this when a preference that names a fragment class is clicked.
     * The class name from pref.getFragment() is instantiated through the activity's
     * FragmentFactory and shown in place of the current screen.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, getSupportFragmentManager().getFragmentFactory()
                        .instantiate(getClassLoader(), pref.getFragment()))
                .commit();

        // Returning true tells the library the navigation was handled here, so it does not try to
        // open the fragment itself.
        return true;
    }

    // Main preference fragment for the layout.
    public static class MyPreferenceFragment extends PreferenceFragmentCompat {
        /**
         * Last colour chosen in the picker or restored by Cancel, held as hex digits without the
         * leading '#'. The '#' is added when the value is copied into the palette slot.
         */
        String selectedColour;
        /**
         * One editor is shared by all the colour listeners. Each change calls apply(), which
         * updates the in-memory preferences at once and writes to disk in the background.
         */
        SharedPreferences.Editor editor;
        /**
         * Starts as the "colourSelected" list, but it is reused as a cursor for every later
         * ListPreference lookup in onCreatePreferences. After setup it therefore refers to the
         * last list found, not to the palette selector.
         */
        ListPreference listPreference;
        /**
         * Zero-based slot in MainActivity.userColourPalette that the edit field and the colour
         * picker write to. It is set from the "colourSelected" value at setup and changed
         * afterwards only by that list's listener; the colour-list listeners further down declare
         * a local with the same name, which shadows this field.
         */
        int paletteIndex = 0;
        /**
         * Text field for the "editColour" key. The picker, Cancel and palette-list listeners push
         * the current slot's colour into it, so it shows the same value as the picker.
         */
        EditTextPreference editPreference;

        /**
         * Accepts one or two comma-separated integers, each from 0 to 100 inclusive, and is used
         * for every position and size entry. For example "25,80" and "100" pass, while "101",
         * "50,60,70", an empty string and " 50" fail; the leading space makes parseInt throw.
         * String.split drops trailing empty strings, so "50," becomes one element and passes like
         * "50", whereas ",50" yields an empty first element that parseInt rejects.
         */
        public boolean validPercentages(String percent) {
            if (!percent.isEmpty()) {
                String[] args = percent.split(",");
                if (args.length == 2) {
                    try {
                        int x = Integer.parseInt(args[0]);
                        int y = Integer.parseInt(args[1]);
                        // Both numbers must be in range. A pair with only one valid value, such as
                        // "50,150", skips this return and ends in the final false.
                        if ((x >= 0) && (x <= 100) && (y >= 0) && (y <= 100)) {
                            return true;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                } else if (args.length == 1) {
                    // A single value is checked against the same 0..100 range. A parse failure is
                    // swallowed in this branch and also ends in the false below.
                    try {
                        int x = Integer.parseInt(args[0]);
                        if ((x >= 0) && (x <= 100)) {
                            return true;
                        }
                    } catch (Exception e) {}
                }
            }
            return false;
        }

        /**
         * Requires exactly two comma-separated integers: the first from 0 to 4 and the second from
         * 5 to 100. For example "2,40" passes, while "5,40", "2,4" and a lone "2" fail, because
         * unlike validPercentages there is no single-value form. Any parse failure is caught and
         * gives false.
         */
        public boolean validFonts(String font) {
            if (!font.isEmpty()) {
                String[] args = font.split(",");
                if (args.length == 2) {
                    try {
                        int x = Integer.parseInt(args[0]);
                        int y = Integer.parseInt(args[1]);
                        if ((x >= 0) && (x <= 4) && (y >= 5) && (y <= 100)) {
                            return true;
                        }
                    } catch (Exception e) {}
                }
            }
            return false;
        }

        /**
         * Loads the layout preferences and wires up the title updates and
         * validation for each preference.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            // The screen is inflated first because every findPreference call below looks up a key
            // defined in layout_prefs. findPreference returns null for a key that the inflated
            // hierarchy does not contain.
            setPreferencesFromResource(R.xml.layout_prefs, rootKey);
            // prefs is also captured by the Cancel handler further down, which reads the last
            // written "selectColour" int back from it.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.mcontext);

            editor = prefs.edit();
            listPreference = findPreference("colourSelected");
            // The list value is parsed as an integer and turned into a zero-based slot. A stored
            // value of "3", or "-3" because of Math.abs, selects userColourPalette[2].
            paletteIndex = Math.abs(Integer.parseInt(listPreference.getValue())) - 1;
            // Copies the selected slot's colour into both keys before the widgets are set up.
            // "editColour" keeps the text form and "selectColour" the packed ARGB int from
            // Color.parseColor, which throws IllegalArgumentException for a string it does not
            // recognise as a colour.
            editor.putString("editColour", MainActivity.userColourPalette[paletteIndex]);
            editor.putInt("selectColour", Color.parseColor(MainActivity.userColourPalette[paletteIndex]));
            editor.apply();
            // apply() has already updated the in-memory preferences, so these reads log the values
            // just written.
            Log.d("ALZ", "Colour: " + MainActivity.userColourPalette[paletteIndex]);
            Log.d("ALZ", "edit Value:" + prefs.getString("editColour", ""));
            Log.d("ALZ", "select Value:" + prefs.getInt("selectColour", 0));
            editPreference = findPreference("editColour");
            ColorPickerPreference palPreference = findPreference("selectColour");

            // Each title carries the current value in parentheses. Every listener below rebuilds
            // its title the same way, so the title stays in step after a change.
            listPreference.setTitle("User Colour (" + listPreference.getEntry() + ")");
            editPreference.setTitle("Edit Colour (" + editPreference.getText() + ")");
            // Integer.toHexString adds no '#' and drops leading zeros. Opaque white shows as
            // FFFFFFFF, but a fully transparent red, 0x00FF0000, shows as FF0000.
            palPreference.setTitle("Select Colour (" + Integer.toHexString(prefs.getInt("selectColour", Color.WHITE)).toUpperCase() + ")");
            // With ActionMode.ALWAYS the picker reports colours to its listener while the user
            // drags, not only when the touch ends. As a result, the titles and the text field
            // follow the picker live.
            palPreference.getColorPickerView().setActionMode(ActionMode.ALWAYS);

            // For a typed colour, parsing comes first. Text that Color.parseColor rejects throws
            // before the palette slot or the preferences are touched, and the catch shows a toast
            // and returns false, which stops the preference from storing the text.
            editPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    try {
                        editor.putInt("selectColour", Color.parseColor((String) newValue));
                        // On success the slot in the static palette array is overwritten in place,
                        // so any code that reads MainActivity.userColourPalette gets the new
                        // string.
                        MainActivity.userColourPalette[paletteIndex] = (String) newValue;
                        editor.putString("editColour", (MainActivity.userColourPalette[paletteIndex]));
                        editor.apply();
                        // Both titles show the text as entered, for example a colour name, while
                        // "selectColour" holds the parsed ARGB int for it.
                        preference.setTitle("Edit Colour ("  + newValue + ")");
                        palPreference.setTitle("Select Colour (" + newValue + ")");
                        return true;
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.mcontext, "Invalid Colour Selected: " + newValue, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        return false;
                    }
                }
            });


            // Each picker update arrives as a hex code without '#'. It is stored in the palette
            // slot with a '#' prefix and pushed to both titles and to the text field. This
            // listener writes only "editColour" and leaves "selectColour" unchanged, and the
            // Cancel handler below reads that key back.
            palPreference.getColorPickerView().setColorListener(new ColorEnvelopeListener() {
                @Override
                public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                    selectedColour = envelope.getHexCode();
                    MainActivity.userColourPalette[paletteIndex] = "#" + selectedColour;
                    palPreference.setTitle("Select Colour (" + MainActivity.userColourPalette[paletteIndex] + ")");
                    editPreference.setTitle("Edit Colour (" + MainActivity.userColourPalette[paletteIndex] + ")");
                    // setText on the EditTextPreference also saves the text under its own key,
                    // "editColour". The putString that follows writes the same value through the
                    // shared editor.
                    editPreference.setText(MainActivity.userColourPalette[paletteIndex]);
                    editor.putString("editColour", (MainActivity.userColourPalette[paletteIndex]));
                    editor.apply();
                }
            });

            // Cancelling the picker restores the last saved colour.
            palPreference.getPreferenceDialog().setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                // Cancel rebuilds the colour from the saved "selectColour" int, so previews made
                // by dragging are discarded from the palette slot, the titles and the text field.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "%08X" prints the int as eight upper-case hex digits with zero padding.
                    // Color.WHITE (0xFFFFFFFF) becomes "FFFFFFFF" and 0x00FF0000 becomes
                    // "00FF0000"; with the '#' added, both are #AARRGGBB strings that
                    // Color.parseColor accepts.
                    selectedColour = String.format("%08X", prefs.getInt("selectColour", Color.WHITE));

                    // The slot, both titles and the text field are all reset to the restored
                    // string, so every view of the colour agrees again.
                    MainActivity.userColourPalette[paletteIndex] = "#" + selectedColour;
                    palPreference.setTitle("Select Colour (" + MainActivity.userColourPalette[paletteIndex] + ")");
                    editPreference.setTitle("Edit Colour (" + MainActivity.userColourPalette[paletteIndex] + ")");
                    editPreference.setText(MainActivity.userColourPalette[paletteIndex]);
                    editor.putString("editColour", (MainActivity.userColourPalette[paletteIndex]));
                    editor.apply();
                }
            });


            // When the user switches slots, paletteIndex is recomputed the same way as at setup: a
            // value of "2" gives slot 1. Every later edit or pick writes to that slot.
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    paletteIndex = Math.abs(Integer.parseInt((String) newValue))-1;
                    // The title comes from the userPalletteArray resource at the same index, so
                    // that array must list the slots in the order of their numeric values.
                    preference.setTitle("User Colour (" + getResources().getStringArray(R.array.userPalletteArray)[paletteIndex] + ")");
                    editor.putString("editColour", (MainActivity.userColourPalette[paletteIndex]));
                    // Both keys are rewritten from the new slot. This way the Cancel handler
                    // restores this slot's colour rather than the colour of the slot chosen
                    // before.
                    editor.putInt("selectColour", Color.parseColor(MainActivity.userColourPalette[paletteIndex]));
                    editor.apply();
                    editPreference.setTitle("Edit Colour (" + MainActivity.userColourPalette[paletteIndex] + ")");
                    editPreference.setText(MainActivity.userColourPalette[paletteIndex]);
                    palPreference.setTitle("Select Colour (" + MainActivity.userColourPalette[paletteIndex] + ")");
                    // Returning true lets the list store the new value.
                    return true;
                }
            });

            // Position entries all follow one pattern. The title shows the stored text, and the
            // listener accepts new text only if validPercentages passes; otherwise it returns
            // false, so the old value stays stored and the title is unchanged.
            EditTextPreference editTextPreference = findPreference("positionTime");
            editTextPreference.setTitle("Screen Position ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                      final Object newValue) {
                    // newValue.toString() is used instead of a cast, so whatever object the
                    // preference passes is checked in its string form.
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Screen Position ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // editTextPreference is reassigned for each key. Every listener updates only its own
            // preference argument, so reusing the variable does not mix up the titles.
            editTextPreference = findPreference("positionDate");
            editTextPreference.setTitle("Screen Position ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Screen Position ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // Same check as the time position. For example "50,50" is accepted and "50;50" is
            // rejected, because without a comma the whole text is parsed as one number and
            // parseInt throws.
            editTextPreference = findPreference("positionDay");
            editTextPreference.setTitle("Screen Position ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Screen Position ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // A one-number entry such as "30" passes the check just as a pair does; the check
            // itself does not require two values.
            editTextPreference = findPreference("positionAmpm");
            editTextPreference.setTitle("Screen Position ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Screen Position ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // Values at the bounds pass: "0,0" and "100,100" are accepted, while "-1,50" fails the
            // lower bound after parsing.
            editTextPreference = findPreference("positionAllday");
            editTextPreference.setTitle("Screen Position ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Screen Position ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // The three description entries, numbered 1 to 3, each get a listener of the same form
            // with the same 0..100 rule.
            editTextPreference = findPreference("positionDescription1");
            editTextPreference.setTitle("Screen Position ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Screen Position ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // Rejected input leaves this key's previous text stored and in the title, because
            // setTitle runs only on the accepted branch.
            editTextPreference = findPreference("positionDescription2");
            editTextPreference.setTitle("Screen Position ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Screen Position ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // parseInt accepts a leading plus sign, so "+40,+60" is accepted and stored as the
            // text typed.
            editTextPreference = findPreference("positionDescription3");
            editTextPreference.setTitle("Screen Position ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Screen Position ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // The image position uses the same 0..100 check as the text items.
            editTextPreference = findPreference("positionImage");
            editTextPreference.setTitle("Screen Position ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Screen Position ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // The clock position is the last of the position entries. The size entries below use
            // the same validPercentages check with a "Size" title.
            editTextPreference = findPreference("positionClock");
            editTextPreference.setTitle("Screen Position ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Screen Position ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // Size entries reuse validPercentages, so sizes are limited to the same 0..100 integer
            // range as positions. A value such as "12.5" is rejected because parseInt does not
            // accept decimals.
            editTextPreference = findPreference("sizeTime");
            editTextPreference.setTitle("Size ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Size ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // Each size listener returns true only for a passing value, and that return is what
            // allows the preference to store it.
            editTextPreference = findPreference("sizeDate");
            editTextPreference.setTitle("Size ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Size ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // An empty entry is refused, because validPercentages returns false before splitting
            // an empty string.
            editTextPreference = findPreference("sizeDay");
            editTextPreference.setTitle("Size ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Size ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // Whitespace is not trimmed, so "20, 30" fails: the second element, " 30", makes
            // parseInt throw.
            editTextPreference = findPreference("sizeAmpm");
            editTextPreference.setTitle("Size ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Size ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // A number beyond int range makes parseInt throw as well, and the exception is caught,
            // so such an entry is refused rather than stored.
            editTextPreference = findPreference("sizeAllday");
            editTextPreference.setTitle("Size ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Size ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // As with positions, a trailing comma such as "40," is accepted and checked as the
            // single value 40.
            editTextPreference = findPreference("sizeDescription1");
            editTextPreference.setTitle("Size ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Size ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // Same rule and title format as the first description size.
            editTextPreference = findPreference("sizeDescription2");
            editTextPreference.setTitle("Size ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Size ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // Same rule and title format as the other description sizes.
            editTextPreference = findPreference("sizeDescription3");
            editTextPreference.setTitle("Size ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Size ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // The image size shares the same rule, and its title is refreshed only on accepted
            // input.
            editTextPreference = findPreference("sizeImage");
            editTextPreference.setTitle("Size ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Size ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // The clock size is the last entry checked by validPercentages.
            editTextPreference = findPreference("sizeClock");
            editTextPreference.setTitle("Size ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validPercentages(newValue.toString())) {
                        preference.setTitle("Size ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // The font entries start with fontTime, whose listener calls no validator. Any text is
            // accepted and copied into the title.
            editTextPreference = findPreference("fontTime");
            editTextPreference.setTitle("Font ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    preference.setTitle("Font ("+newValue+")");
                    return true;
                }
            });

            // The remaining font entries require validFonts to pass. For example "1,30" is stored,
            // while "1" on its own or "1,3" is refused and the previous value kept.
            editTextPreference = findPreference("fontDate");
            editTextPreference.setTitle("Font ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validFonts(newValue.toString())){
                        preference.setTitle("Font ("+newValue+")");
                            return true;
                    }
                    return false;
                }
            });

            editTextPreference = findPreference("fontDay");
            editTextPreference.setTitle("Font ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validFonts(newValue.toString())){
                        preference.setTitle("Font ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // The first number must be between 0 and 4, so "4,50" passes and "5,50" fails.
            editTextPreference = findPreference("fontAmpm");
            editTextPreference.setTitle("Font ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validFonts(newValue.toString())){
                        preference.setTitle("Font ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // The second number must be between 5 and 100, so "0,5" and "0,100" pass while "0,101"
            // fails.
            editTextPreference = findPreference("fontAllday");
            editTextPreference.setTitle("Font ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validFonts(newValue.toString())){
                        preference.setTitle("Font ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // The description fonts share the same two-number rule, one listener per description
            // entry.
            editTextPreference = findPreference("fontDescription1");
            editTextPreference.setTitle("Font ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validFonts(newValue.toString())){
                        preference.setTitle("Font ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            editTextPreference = findPreference("fontDescription2");
            editTextPreference.setTitle("Font ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validFonts(newValue.toString())){
                        preference.setTitle("Font ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            editTextPreference = findPreference("fontDescription3");
            editTextPreference.setTitle("Font ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validFonts(newValue.toString())){
                        preference.setTitle("Font ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // The image font uses validFonts as well; a refused value leaves its title showing the
            // old text.
            editTextPreference = findPreference("fontImage");
            editTextPreference.setTitle("Font ("+editTextPreference.getText()+")");
            editTextPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    if (validFonts(newValue.toString())){
                        preference.setTitle("Font ("+newValue+")");
                        return true;
                    }
                    return false;
                }
            });

            // Gravity lists set their title by position in orientationArray, treating the stored
            // value as a one-based index: "1" shows the first entry and "3" the third. This works
            // only if the list values are the numbers 1..n in the same order as orientationArray.
            listPreference = findPreference("orientTime");
            listPreference.setTitle("Gravity ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    preference.setTitle("Gravity ("+getResources().getStringArray(R.array.orientationArray)[Integer.parseInt((String) newValue)-1]+")");
                    return true;
                }
            });

            // newValue arrives as the list's value String, hence the cast before parseInt.
            listPreference = findPreference("orientDate");
            listPreference.setTitle("Gravity ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    preference.setTitle("Gravity ("+getResources().getStringArray(R.array.orientationArray)[Integer.parseInt((String) newValue)-1]+")");
                    return true;
                }
            });

            listPreference = findPreference("orientDay");
            listPreference.setTitle("Gravity ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    preference.setTitle("Gravity ("+getResources().getStringArray(R.array.orientationArray)[Integer.parseInt((String) newValue)-1]+")");
                    return true;
                }
            });

            // Like the other gravity lists, this one always returns true, so any listed value is
            // stored.
            listPreference = findPreference("orientAmpm");
            listPreference.setTitle("Gravity ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    preference.setTitle("Gravity ("+getResources().getStringArray(R.array.orientationArray)[Integer.parseInt((String) newValue)-1]+")");
                    return true;
                }
            });

            listPreference = findPreference("orientAllday");
            listPreference.setTitle("Gravity ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    preference.setTitle("Gravity ("+getResources().getStringArray(R.array.orientationArray)[Integer.parseInt((String) newValue)-1]+")");
                    return true;
                }
            });

            // The description lists use the same value-to-title mapping, one listener per
            // description.
            listPreference = findPreference("orientDescription1");
            listPreference.setTitle("Gravity ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    preference.setTitle("Gravity ("+getResources().getStringArray(R.array.orientationArray)[Integer.parseInt((String) newValue)-1]+")");
                    return true;
                }
            });

            listPreference = findPreference("orientDescription2");
            listPreference.setTitle("Gravity ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    preference.setTitle("Gravity ("+getResources().getStringArray(R.array.orientationArray)[Integer.parseInt((String) newValue)-1]+")");
                    return true;
                }
            });

            listPreference = findPreference("orientDescription3");
            listPreference.setTitle("Gravity ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    preference.setTitle("Gravity ("+getResources().getStringArray(R.array.orientationArray)[Integer.parseInt((String) newValue)-1]+")");
                    return true;
                }
            });

            // Colour lists map a value to its display name by position: indexOf finds newValue in
            // palletteValues, and that index is then read from palletteArray. The two resources
            // must therefore be parallel arrays of the same length and order.
            listPreference = findPreference("backgroundColour");
            listPreference.setTitle("Screen Background Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    // Look up the display name matching the selected palette value.
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    // This local paletteIndex shadows the fragment field. Picking a background
                    // colour therefore does not change which user palette slot the edit and picker
                    // controls write to.
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("Screen Background Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

            // Each label and text pair below repeats the background lookup for one screen element;
            // only the key and the title wording differ.
            listPreference = findPreference("labelColourTime");
            listPreference.setTitle("Time Background Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("Time Background Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

            // indexOf compares with equals, so it matches the exact value string as listed in
            // palletteValues.
            listPreference = findPreference("textColourTime");
            listPreference.setTitle("Time text Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("Time text Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

            listPreference = findPreference("labelColourDate");
            listPreference.setTitle("Date Background Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("Date Background Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

            listPreference = findPreference("textColourDate");
            listPreference.setTitle("Date text Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("Date text Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

            // Same lookup for the day element's background colour.
            listPreference = findPreference("labelColourDay");
            listPreference.setTitle("Day Background Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("Day Background Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

            listPreference = findPreference("textColourDay");
            listPreference.setTitle("Day text Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("Day text Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

            // The time-of-day pair uses the same parallel-array lookup as the time and date pairs.
            listPreference = findPreference("labelColourAmpm");
            listPreference.setTitle("Time of Day Background Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("Time of Day Background Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

            listPreference = findPreference("textColourAmpm");
            listPreference.setTitle("Time of Day text Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("Time of Day text Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

            // Same lookup for the all-day event's background colour.
            listPreference = findPreference("labelColourAllday");
            listPreference.setTitle("All day event Background Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("All day event Background Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

            listPreference = findPreference("textColourAllday");
            listPreference.setTitle("All Day text Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("All Day text Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

            // The three event description entries each have a background list and a text list, six
            // listeners in all.
            listPreference = findPreference("labelColourDescription1");
            listPreference.setTitle("Next Event Background Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("Next Event Background Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

            listPreference = findPreference("textColourDescription1");
            listPreference.setTitle("Next Event text Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("Next Event text Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

            listPreference = findPreference("labelColourDescription2");
            listPreference.setTitle("Second Event Background Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("Second Event Background Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

            // Same lookup as the other event text colours.
            listPreference = findPreference("textColourDescription2");
            listPreference.setTitle("Second Event text Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("Second Event text Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

            listPreference = findPreference("labelColourDescription3");
            listPreference.setTitle("Third Event Background Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("Third Event Background Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

            listPreference = findPreference("textColourDescription3");
            listPreference.setTitle("Third Event text Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("Third Event text Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

            // The photo label pair closes the screen. Like every colour list, it returns true, so
            // any listed value is stored; only the title depends on the two arrays lining up.
            listPreference = findPreference("labelColourImageLabel");
            listPreference.setTitle("Photo label Background Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("Photo label Background Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

            listPreference = findPreference("textColourImageLabel");
            listPreference.setTitle("Photo label text Colour ("+listPreference.getEntry()+")");
            listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(final Preference preference,
                                                  final Object newValue) {
                    String itemlist[] = getResources().getStringArray(R.array.palletteValues);
                    int paletteIndex = Arrays.asList(itemlist).indexOf(newValue);
                    preference.setTitle("Photo label text Colour (" + getResources().getStringArray(R.array.palletteArray)[paletteIndex] + ")");
                    return true;
                }
            });

        }
    }
}
