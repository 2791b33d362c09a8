package com.lorrito.alzclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.DriveStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrivePhotosTest {
    private static final String DOCUMENTS = "com.lorrito.alzclock.test.documents";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DriveStandIn drive;

    @Before
    public void setUp() throws IOException {
        image("Garden", "a.png", Color.RED, 8);
        image("Garden", "b.png", Color.GREEN, 8);
        image("Family", "c.png", Color.BLUE, 8);
        image("Family", "d.png", Color.YELLOW, 8);
        image("Autumn", "c.png", Color.BLUE, 16);
        drive = new DriveStandIn(folder.getRoot(), 1);
    }

    @After
    public void tearDown() {
        drive.close();
    }

    private File image(String parent, String name, int colour, int side) throws IOException {
        File file = new File(folder.getRoot(), parent + "/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T> T await(Task<T> task) throws InterruptedException {
        waitFor(task::isComplete);
        return task.getResult();
    }

    /** Drive photos on, the stand-in as Drive, then MainActivity as the launcher starts it. */
    private MainActivity startWithDrivePhotos(String link) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("driveRootUrl", drive.rootUrl())
                .putBoolean("displayphoto", true)
                .putBoolean("enableDrive", true)
                .putBoolean("useDrivePhoto", true)
                .putString("driveFolderID", "Garden")
                .putString("driveUri", link)
                .putString("slideshowrate", "20")
                .commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The colour of the photo the clock screen shows, after its next refresh. */
    private static int shownColour(MainActivity activity) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ImageView photo = activity.findViewById(R.id.photo);
        return ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private DriveServiceHelper helper() {
        return new DriveServiceHelper(new Drive.Builder(new NetHttpTransport(),
                GsonFactory.getDefaultInstance(), null).setRootUrl(drive.rootUrl()).build());
    }

    @Test
    public void slideshowGoesThroughTheFolderAndWraps() throws Exception {
        MainActivity activity = startWithDrivePhotos("");
        DriveServiceHelper helper = activity.driveHelper;
        waitFor(() -> "a.png".equals(helper.filename));
        assertEquals(Color.RED, shownColour(activity));

        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        waitFor(() -> "b.png".equals(helper.filename));
        assertEquals(Color.GREEN, shownColour(activity));

        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        waitFor(() -> "a.png".equals(helper.filename));
        assertEquals(Color.RED, shownColour(activity));
    }

    @Test
    public void driveLinkShowsThatFile() throws Exception {
        MainActivity activity = startWithDrivePhotos(drive.webViewLink("Garden:b.png").toUpperCase());
        waitFor(() -> "Garden:b.png".equals(activity.driveHelper.fileid)
                && activity.driveHelper.image.getWidth() == 8);
        assertEquals(Color.GREEN, shownColour(activity));
    }

    /** Names the one document the picker returns, Family/c.png, with its size. */
    public static class Documents extends ContentProvider {
        static File document;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {document.getName(), document.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(document, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void choosePhotoStoresShowsAndFindsItInDrive() throws Exception {
        Documents.document = new File(folder.getRoot(), "Family/c.png");
        Robolectric.setupContentProvider(Documents.class, DOCUMENTS);
        MainActivity activity = startWithDrivePhotos("");
        DriveServiceHelper helper = activity.driveHelper;
        waitFor(() -> "a.png".equals(helper.filename));

        shadowOf(activity).clickMenuItem(R.id.choose_photo);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        Uri document = Uri.parse("content://" + DOCUMENTS + "/document/42");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));

        assertEquals(document.toString(), PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("pictureURL", null));
        assertEquals("c.png", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("photoFilename", null));
        waitFor(() -> "Family".equals(helper.folderid));
        assertEquals("Family:c.png", helper.fileid);
        assertEquals(Color.BLUE, shownColour(activity));

        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        waitFor(() -> "d.png".equals(helper.filename));
        assertEquals(Color.YELLOW, shownColour(activity));
    }

    /** A photo twice the screen's size or more is read at half size or less. */
    @Test
    public void localPhotoShowsWhileDrivePhotosAreOff() throws Exception {
        Documents.document = image("Family", "large.png", Color.MAGENTA, 1000);
        Robolectric.setupContentProvider(Documents.class, DOCUMENTS);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("displayphoto", true)
                .putString("pictureURL", "content://" + DOCUMENTS + "/document/7")
                .commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.driveHelper.image.getPixel(0, 0) == Color.MAGENTA);
        assertEquals(Color.MAGENTA, shownColour(activity));
        assertEquals(500, activity.driveHelper.image.getWidth());
    }

    @Test
    public void downloadWritesTheCacheFileOnce() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("driveRootUrl", drive.rootUrl()).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DriveServiceHelper helper = activity.driveHelper;
        byte[] first = Files.readAllBytes(new File(folder.getRoot(), "Garden/a.png").toPath());
        await(helper.downloadmediaId("Garden:a.png", activity));
        File cached = new File(activity.getCacheDir(), "Garden:a.png");
        assertArrayEquals(first, Files.readAllBytes(cached.toPath()));

        image("Garden", "a.png", Color.BLACK, 30);
        await(helper.downloadmediaId("Garden:a.png", activity));
        assertArrayEquals(first, Files.readAllBytes(cached.toPath()));

        // A failed download leaves no file that would later pass for the photo.
        Task<Void> failed = helper.downloadmediaId("Garden:z.png", activity);
        waitFor(failed::isComplete);
        assertFalse(failed.isSuccessful());
        assertFalse(new File(activity.getCacheDir(), "Garden:z.png").exists());
    }

    @Test
    public void slideshowPagesToTheNextFileAndWrapsWithNok() throws Exception {
        DriveServiceHelper helper = helper();
        helper.folderid = "Garden";
        helper.fileid = "Garden:a.png";
        assertEquals("OK", await(helper.nextSlideshowFile(100, 100)));
        assertEquals("Garden:b.png", helper.fileid);
        assertEquals("NOK", await(helper.nextSlideshowFile(100, 100)));
        assertEquals("Garden:a.png", helper.fileid);
        waitFor(() -> "a.png".equals(helper.filename));
    }

    @Test
    public void findByNameAndSizePagesFoldersAndSkipsOtherSizes() throws Exception {
        DriveServiceHelper helper = helper();
        helper.loadfilename = "C.PNG";
        helper.loadfilesize = (int) new File(folder.getRoot(), "Family/c.png").length();
        assertEquals("TRUE", await(helper.findFilebyNameSize(100, 100)));
        waitFor(() -> "Family:c.png".equals(helper.fileid));
        assertEquals("Family", helper.folderid);
        assertEquals(Color.BLUE, helper.image.getPixel(0, 0));

        helper.loadfilesize = 1;
        assertEquals("NOK", await(helper.findFilebyNameSize(100, 100)));
    }

    @Test
    public void findFileWithoutAMatchingLinkIsNok() throws Exception {
        DriveServiceHelper helper = helper();
        assertEquals("NOK", await(helper.findFile(drive.webViewLink("Garden:z.png"))));
        assertEquals("", helper.fileid);
        assertEquals("OK", await(helper.findFile(drive.webContentLink("Family:d.png"))));
        assertEquals("Family:d.png", helper.fileid);
    }

    @Test
    public void liveLoadYieldsToAStagedImage() throws Exception {
        DriveServiceHelper helper = helper();
        Bitmap placeholder = helper.image;
        assertFalse(helper.loadNewFile());
        assertSame(placeholder, helper.image);

        Bitmap staged = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        helper.loadimage = staged;
        helper.loadfolderid = "Family";
        helper.loadfileid = "Family:d.png";
        helper.loading = true;
        await(helper.loadImageId("Garden:a.png", 100, 100, true));
        assertSame(staged, helper.image);
        assertNull(helper.loadimage);
        assertEquals("Family:d.png", helper.fileid);
        assertFalse(helper.loading);
    }
}
