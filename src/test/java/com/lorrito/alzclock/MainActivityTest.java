package com.lorrito.alzclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startSetsContextPaletteAndSpeech() {
        MainActivity.userColourPalette = null;
        MainActivity.speechavailable = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(activity.getApplicationContext(), MainActivity.mcontext);
        assertArrayEquals(activity.getResources().getStringArray(R.array.userColourDefaults),
                MainActivity.userColourPalette);
        assertFalse(MainActivity.speechavailable);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener()
                .onInit(TextToSpeech.SUCCESS);
        assertTrue(MainActivity.speechavailable);
    }
}
