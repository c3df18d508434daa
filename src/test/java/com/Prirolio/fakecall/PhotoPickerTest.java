/*
 * Robolectric tests of the photo picker against images inserted into the MediaStore with set
 * folders and dates. The first test walks from albums to photos, back, then to a pick, checking
 * titles, newest-first photo order, restored spacing and the "path" result. The second checks that
 * both adapters, with their loads forced to run at once, still report no items until the main
 * looper runs.
 */
package com.Prirolio.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    /**
     * Adds an image to the device's MediaStore, which Robolectric's media provider holds: it
     * files the image under its relative path, names the bucket by the path's first folder and
     * stamps its own date_added, so the date is set afterwards.
     */
    static String addImage(String folder, String name, long added) {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        image.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        // Cleared so that the update changes only DATE_ADDED.
        image.clear();
        image.put(MediaStore.Images.Media.DATE_ADDED, added);
        resolver.update(uri, image, null, null);
        // DATA holds the file path that the picker returns as its result.
        Cursor stored = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        stored.moveToFirst();
        String path = stored.getString(0);
        stored.close();
        return path;
    }

    List<String> albumTitles(RecyclerView grid) {
        // Idling delivers posted adapter updates and layout before the children are read. Only
        // laid-out children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    void tap(RecyclerView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // The view holder exists only after layout, hence the idle before this line.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.clickable).performClick();
        // Idling afterwards lets the adapter swap and its load complete.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickingAPhotoOfAnAlbumReturnsItsPath() {
        // The adapters load on AsyncTask's pool; here each load runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String camera1 = addImage("DCIM/Camera/", "c1.jpg", 100);
        String screenshot = addImage("Pictures/Screenshots/", "s1.png", 200);
        String camera2 = addImage("DCIM/Camera/", "c2.jpg", 300);
        FC_PhotoPicker picker = Robolectric.buildActivity(FC_PhotoPicker.class).setup().get();
        RecyclerView grid = picker.recyclerview;
        // Buckets are named by first folder, giving two albums from three images.
        assertEquals(Arrays.asList("DCIM", "Pictures"), albumTitles(grid));
        // Records the left inset of the second cell (column 1), so the check after back shows the
        // spacing was not stacked.
        int albumSpacing = grid.getLayoutManager().getLeftDecorationWidth(grid.getChildAt(1));

        tap(grid, 0);
        assertEquals("DCIM", picker.getSupportActionBar().getTitle());
        // Newest first: date 300 comes before 100, and the Pictures image is not in this album.
        assertEquals(Arrays.asList(camera2, camera1),
                ((FC_AdapterPhotos) grid.getAdapter()).paths);

        picker.onBackPressed();
        assertEquals(Arrays.asList("DCIM", "Pictures"), albumTitles(grid));
        // The title returns to the activity's own title.
        assertEquals("Choose a photo", picker.getSupportActionBar().getTitle());
        assertEquals(albumSpacing, grid.getLayoutManager().getLeftDecorationWidth(grid.getChildAt(1)));

        // Opens album 1, Pictures, and then taps its only photo.
        tap(grid, 1);
        tap(grid, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result is the screenshot's DATA path.
        assertEquals(screenshot, shadowOf(picker).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void loadedListsReachTheGridOnlyOnTheMainThread() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String camera = addImage("DCIM/Camera/", "c1.jpg", 100);

        FC_AdapterAlbums albums = new FC_AdapterAlbums(RuntimeEnvironment.getApplication(), null, null, null);
        // The album path is the file's folder, meaning the path up to its last slash.
        FC_AdapterPhotos photos = new FC_AdapterPhotos(RuntimeEnvironment.getApplication(),
                camera.substring(0, camera.lastIndexOf("/")), null);
        // Loads have already run through the executor, yet the counts stay 0 until the main looper
        // idles, so results reach the adapters only on the main thread.
        assertEquals(0, albums.getItemCount());
        assertEquals(0, photos.getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, albums.getItemCount());
        assertEquals(1, photos.getItemCount());
    }
}
