/*
 * Loads photos from Google Drive and from local content into bitmaps that callers read from public
 * fields. Drive work runs as Tasks on one background thread, so they run one at a time in
 * submission order. A task that starts another only queues it behind itself. Two groups of fields
 * hold state: the current photo with its source, and a pending photo with its own fields.
 * loadNewFile copies the pending group into the current one. Lookups report "OK", "TRUE" or "NOK";
 * the bitmap arrives later through the fields.
 */
package com.lorrito.alzclock;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveServiceHelper {
    /**
     * The single thread runs queued tasks one after another, so no two tasks of this class
     * overlap.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;
    /**
     * The bitmap currently shown. It starts as a placeholder and is replaced by loadImageId,
     * loadImageUri, loadImageIdOld or loadNewFile.
     */
    public Bitmap image;
    /**
     * The pending photo decoded after a search by name and size. When it is non-null, loadNewFile
     * has something to promote.
     */
    public Bitmap loadimage;
    /**
     * The slideshow pages through the images in folderid and uses fileid as its position. An empty
     * fileid makes the next step start at the first image.
     */
    public String folderid = "";
    public String foldername = "";
    public String fileid = "";
    public int filesize = 0;
    public String filename = "";
    public String cachefilename = "";
    /**
     * Cleared by loadNewFile. While it is true and no photo is pending, a live load downloads the
     * file but leaves image as it is.
     */
    public boolean loading = false;

    /**
     * These fields describe the pending photo. A caller sets loadfilename and loadfilesize before
     * findFilebyNameSize, which fills in the rest.
     */
    public String loadfolderid = "";
    public String loadfoldername = "";
    public String loadfileid = "";
    public int loadfilesize = 0;
    public String loadfilename = "";
    public String loadcachefilename = "";

    public DriveServiceHelper(Drive mDriveService) {
        this.mDriveService = mDriveService;
        // Until a photo is decoded, image holds a "Loading Photo" placeholder. loadimage starts as
        // null, so loadNewFile returns false.
        image = textAsBitmap("Loading Photo", 50, Color.BLACK);
        loadimage = null;
    }
    public Drive getmDriveService() {
        return mDriveService;
    }

    /**
     * Draws the text on a bitmap as wide as the measured text and twice the line height. ascent()
     * is negative, so baseline is the distance from the top to the baseline. With an ascent of -46
     * and a descent of 12, the height is (int)((46 + 12 + 0.5) * 2) = 117 and the baseline is
     * drawn at y = 92. The canvas turns 10 degrees counterclockwise about its centre before
     * drawing, so the words slope upward.
     */
    public Bitmap textAsBitmap(String text, float textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) ((baseline + paint.descent() + 0.5f)*2); // doubled for zoom
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.rotate(-10, width/2, height/2); // rotate around center
        canvas.drawText(text, 0, baseline*2, paint); // zoomed baseline
        return image;
    }
    /**
     * When a photo is pending, it becomes image, the load values are copied into the current
     * fields, loadimage is cleared so the same photo is not promoted twice, and loading is reset;
     * the method returns true. With nothing pending it changes nothing and returns false.
     */
    public boolean loadNewFile() {
        if (loadimage != null) {
            image = loadimage;
            loadimage = null;
            folderid = loadfolderid;
            foldername = loadfoldername;
            fileid = loadfileid;
            filesize = loadfilesize;
            filename = loadfilename;
            cachefilename = loadcachefilename;
            loading = false;
            return true;
        }
        return false;
    }


    /**
     * Lists every image the account can see, page by page, and compares url, ignoring case, with
     * the download link and then the view link. A match stores the id in fileid and returns "OK".
     * After the last page, where the page token is null, it returns "NOK" and fileid is unchanged.
     */
    public Task<String> findFile(final String url) {
        return Tasks.call(mExecutor, new Callable<String>() {
            @Override
            public String call() throws Exception {
                String pageToken = null;
                do {
                    Log.i("ALZ","Search for file:"+url);
                    FileList result = mDriveService.files().list()
                            .setQ("mimeType contains 'image'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name, webContentLink, webViewLink)")
                            .setPageToken(pageToken)
                            .execute();
                    for (File file : result.getFiles()) {
                        Log.i("ALZ","Found file:" + file.getId() + ":" + file.getWebViewLink() + ":" + file.getWebContentLink());


                        if (file.getWebContentLink().equalsIgnoreCase(url)) {
                            Log.i("ALZ","URL Found");
                            fileid = file.getId();
                            Log.i("ALZ","Fileid = " + fileid);
                            return "OK";
                        }
                        if (file.getWebViewLink().equalsIgnoreCase(url)) {
                            Log.i("ALZ","URL Found");
                            fileid = file.getId();
                            Log.i("ALZ","Fileid = " + fileid);
                            return "OK";
                        }
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                // no matching file
                return "NOK";
            }
        });
    }

    /**
     * loadfilename and loadfilesize must be set before this call. It lists the folders page by
     * page, and the images in each folder by name, looking for a name equal ignoring case and an
     * exact byte size. Only images whose parent is a listed folder are checked. A match records
     * the pending folder and file, queues loadImageId with live false and returns "TRUE". The
     * image is decoded after this task ends.
     */
    public Task<String> findFilebyNameSize(final int width, final int height) {
        return Tasks.call(mExecutor, new Callable<String>() {
            @Override
            public String call() throws Exception {
                Log.i("ALZ","Looking for File " + loadfilename + " with " + loadfilesize);
                //look for folders
                String pageToken = null;
                do {
                    FileList result = mDriveService.files().list()
                            .setQ("mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (File folder : result.getFiles()) {
                        String filePageToken = null;
                        do {
                            //look for files
                            FileList files = mDriveService.files().list()
                                    .setQ("'"+folder.getId()+"' in parents and mimeType contains 'image'")
                                    .setSpaces("drive")
                                    .setOrderBy("name")
                                    .setFields("nextPageToken, files(id, name, size)")
                                    .setPageToken(filePageToken)
                                    .execute();
                            for (File file : files.getFiles()) {
                                if (file.getName().equalsIgnoreCase(loadfilename) && file.getSize() == loadfilesize) {
                                        Log.i("ALZ","Found File " + loadfilename + " with " + loadfilesize);
                                        loadfolderid = folder.getId();
                                        loadfoldername = folder.getName();
                                        loadfileid = file.getId();
                                        loadcachefilename = loadfilename;
                                        Log.i("ALZ","Load Image " + loadfilename + " with " + loadfilesize);
                                        loadImageId(loadfileid, width, height, false);
                                        return "TRUE";
                                    }
                                }
                            filePageToken = files.getNextPageToken();
                        } while (filePageToken != null);
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                // no matching file
                return "NOK";
            }
        });
    }

    /**
     * Moves to the image after fileid in folderid, in name order, skipping trashed files. The
     * found flag carries across pages. With images a, b and c: fileid b picks c and returns "OK".
     * Fileid c, or an id not in the folder, wraps to a and returns "NOK" even though a is loaded.
     * An empty fileid picks a and returns "OK". An empty folder returns "NOK" and changes nothing.
     */
    public Task<String> nextSlideshowFile(final int width, final int height) {
        return Tasks.call(mExecutor, new Callable<String>() {
            @Override
            public String call() throws Exception {
                String firstfile = "";
                String firstfilename = "";
                String pageToken = null;
                boolean found = false;
                do {
                    FileList result = mDriveService.files().list()
                            .setQ("'"+folderid+"' in parents and mimeType contains 'image' and trashed = false")
                            .setSpaces("drive")
                            .setOrderBy("name")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (File file : result.getFiles()) {
                        if (found) {
                            // this file follows the current one, so select it
                            fileid = file.getId();
                            cachefilename = file.getName();
                            loadImageId(fileid,width,height,true);
                            return "OK";
                        }
                        if (fileid.isEmpty()) {
                            // no fileid selected so choose the first file
                            fileid = file.getId();
                            cachefilename = file.getName();
                            loadImageId(fileid,width,height,true);
                            return "OK";
                        } else if (firstfile.isEmpty()) {
                            firstfile = file.getId();
                            firstfilename = file.getName();
                        }
                        // The id comparison ignores case. A match is only marked here; the next
                        // file, or the wrap below when the match is last, acts on it.
                        if (file.getId().equalsIgnoreCase(fileid)) {
                            // next time is the one to select
                            found = true;
                        }
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                // no next file so wrap around to the first; with no image at all keep the selection
                if (firstfile.isEmpty()) {
                    return "NOK";
                }

                // The first image in name order is chosen and a live load is queued for it, while
                // the result stays "NOK".
                fileid = firstfile;
                cachefilename = firstfilename;

                loadImageId(fileid,width,height,true);


                return "NOK";
            }
        });
    }

    /**
     * Downloads the whole file into memory and decodes it straight into image, with a sample size
     * from MainActivity.calculateInSampleSize. It has no pending or loading checks and leaves the
     * name fields alone.
     */
    public Task<Void> loadImageIdOld(final String fileid, final int width, final int height) {
        return Tasks.call(mExecutor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A decode with inJustDecodeBounds set only reads the width and height into
                // options and returns no bitmap, so the sample size is known before the full
                // decode allocates memory.
                options.inJustDecodeBounds = true;
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                mDriveService.files().get(fileid).executeMediaAndDownloadTo(outputStream);
                byte[] imageData = outputStream.toByteArray();
                BitmapFactory.decodeByteArray(imageData,0,imageData.length,options);
                options.inSampleSize = MainActivity.calculateInSampleSize(options, width, height);
                options.inJustDecodeBounds = false;
                image = BitmapFactory.decodeByteArray(imageData,0,imageData.length,options);
                return null;
            }

        });
    }

    /**
     * The fileid parameter hides the field of the same name. The whole download is held in memory
     * and decoded at most once, after a bounds-only pass chooses the sample size for width by
     * height.
     */
    public Task<Void> loadImageId(final String fileid, final int width, final int height, final boolean live) {
        return Tasks.call(mExecutor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                mDriveService.files().get(fileid).executeMediaAndDownloadTo(outputStream);
                byte[] imageData = outputStream.toByteArray();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                // read the dimensions first to pick a sample size
                BitmapFactory.decodeByteArray(imageData,0,imageData.length,options);
                options.inSampleSize = MainActivity.calculateInSampleSize(options, width, height);
                options.inJustDecodeBounds = false;
                // With live set, a pending photo takes priority and is promoted in place of this
                // download. Otherwise, unless loading is set, the download becomes image and
                // filename takes cachefilename.
                if (live) {
                    if (loadimage != null) {
                        loadNewFile();
                    } else if (!loading){
                        image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
                        filename = cachefilename;
                    }
                } else {
                    // Without live, the photo becomes pending and is promoted at once. Its name
                    // comes from loadcachefilename, which findFilebyNameSize set.
                    loadimage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
                    loadfilename = loadcachefilename;
                    loadNewFile();
                    Log.i("ALZ","Image loaded " + loadfilename + " with " + loadfilesize);
                }
                return null;
            }

        });
    }

    /**
     * Nothing is decoded here. The task only makes sure the file exists in the cache, so a second
     * call for the same id returns at once.
     */
    public Task<Void> downloadmediaId(final String fileId, final Context context) {
        return Tasks.call(mExecutor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The cache file is named after the Drive file id. An existing file is reused as
                // it is and never downloaded again, so a failed download must leave no file
                // behind.
                String filePath = context.getCacheDir().getPath()+"/"+fileId;
                java.io.File file = new java.io.File(filePath);
                if (!file.exists()) {
                    try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
                        mDriveService.files().get(fileId).executeMediaAndDownloadTo(outputStream);
                    } catch (IOException e) {
                        // try-with-resources has already closed the stream when this catch runs,
                        // so the partial file can be deleted. The rethrow then fails the task.
                        file.delete();
                        throw e;
                    }
                }
                return null;
            }
        });
    }


    /**
     * Decodes a photo from a content Uri straight into image, bypassing the pending fields and
     * leaving the name fields as they are. The Uri is opened twice because the bounds pass
     * consumes the first stream. The second pass decodes with the chosen sample size.
     */
    public Task<Void> loadImageUri(final Uri uri, final int width, final int height, final ContentResolver resolver) {
        return Tasks.call(mExecutor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Log.i("ALZ","Loading image file" + uri.getPath());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (InputStream bounds = resolver.openInputStream(uri)) {
                    BitmapFactory.decodeStream(bounds, null, options);
                }
                options.inSampleSize = MainActivity.calculateInSampleSize(options, width, height);
                options.inJustDecodeBounds = false;

                try (InputStream in = resolver.openInputStream(uri)) {
                    Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
                    if (decoded == null) {
                        // a file that is no image fails the task and the shown photo stays
                        throw new IOException("Cannot decode " + uri);
                    }
                    image = decoded;
                }
                return null;
                 }

        });
    }

    /**
     * Builds an intent for picking one image. On API 19 and later it opens a document picker;
     * earlier versions use GET_CONTENT. CATEGORY_OPENABLE limits results to items that can be
     * opened as a stream through a ContentResolver.
     */
    public Intent createFilePickerIntent() {
        Intent intent;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        return intent;
    }



}
