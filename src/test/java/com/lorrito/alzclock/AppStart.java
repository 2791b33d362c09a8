package com.lorrito.alzclock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.DriveStandIn;

/**
 * The start (./start.sh, not part of the test run): runs the app in its host, Robolectric, with
 * the Drive stand-in over stubs/drive/sample. Settings given as key=value pairs in the system
 * property alzclock.settings are stored first ("true"/"false" as switches). It launches
 * MainActivity as the launcher would, lets it run a few seconds, prints the texts on its screen
 * and the photo shown, and writes a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        try (DriveStandIn drive = new DriveStandIn(new File("stubs/drive/sample"), 100)) {
            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("driveRootUrl", drive.rootUrl());
            for (String setting : System.getProperty("alzclock.settings", "").trim().split("\\s+")) {
                String[] keyValue = setting.split("=", 2);
                if (keyValue.length < 2) {
                    continue;
                }
                if (keyValue[1].equals("true") || keyValue[1].equals("false")) {
                    editor.putBoolean(keyValue[0], Boolean.parseBoolean(keyValue[1]));
                } else {
                    editor.putString(keyValue[0], keyValue[1]);
                }
            }
            editor.commit();

            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }

            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen texts:");
            printTexts(screen);
            DriveServiceHelper photo = activity.driveHelper;
            System.out.println(activity.findViewById(R.id.photo).getVisibility() != View.VISIBLE
                    ? "Photo: hidden"
                    : "Photo: " + (photo.fileid.isEmpty() ? "(no Drive file)" : photo.fileid)
                    + " " + photo.image.getWidth() + "x" + photo.image.getHeight());

            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            File file = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
