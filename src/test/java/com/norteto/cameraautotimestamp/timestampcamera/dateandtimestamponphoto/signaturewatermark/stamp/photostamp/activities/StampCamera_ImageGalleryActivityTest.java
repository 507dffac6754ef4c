/*
 * Tests the gallery screen against a MediaStoreProvider and real JPEG files in external storage.
 * Static helpers, which the stamp test also uses, install those hosts, create dated photos, poll
 * for background work and read the media store back. openGallery opens the screen with an image
 * view intent and waits until its pager adapter exists. The tests cover the pager, the
 * sticky-header grid grouped by day, multi-select with delete and share, and the adapter's mapping
 * between flat positions and sections.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.R;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.adapters.StickyHeaderGridAdapter;
import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.pojo.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import host.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StampCamera_ImageGalleryActivityTest {
    private StampCamera_ImageGalleryActivity activity;
    /**
     * Files added by open(), in the order their dates were given; tests index this list in that
     * order, not in display order.
     */
    private final List<File> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        installHosts();
    }

    /** The media store, storage permissions and a device-like pictures folder. */
    static void installHosts() throws Exception {
        // The media authority is served by MediaStoreProvider, so queries and inserts through
        // MediaStore URIs reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // As on a phone, the pictures folder lies in external storage, which GenericFileProvider shares.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Granted up front, so the gallery can read and delete without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The support FileProvider keeps the roots of the first test's storage dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map. Clearing it makes the next lookup rebuild the roots for
        // this test's folder.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static long day(int dayOfMarch, int hour) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so each result is an exact hour in the
        // default time zone.
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, dayOfMarch, hour, 0);
        return calendar.getTimeInMillis();
    }

    /** A black JPEG in the pictures folder with its media-store row. */
    static File addPhoto(long dateTaken, int width, int height) throws Exception {
        // The file name comes from the date, so two photos with the same dateTaken would share one
        // file.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "P" + dateTaken + ".jpg");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        // DATE_ADDED is stored in seconds, DATE_TAKEN in milliseconds.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateTaken / 1000);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling and a 10 ms sleep (about 5 s), so that work on other threads
        // can post to the main looper. A final one-second idle runs whatever those posts
        // scheduled, such as delayed UI updates.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static List<String> mediaStorePaths() {
        List<String> paths = new ArrayList<>();
        // Rows come back in the provider's own order, since no sort order is requested.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
        return paths;
    }

    /** Opens the gallery as the camera's thumbnail does, with photos taken at these times. */
    static StampCamera_ImageGalleryActivity openGallery(List<File> photos, long... dates) throws Exception {
        // The photos are added before the screen is built, so its first load sees all of them.
        for (long date : dates) {
            photos.add(addPhoto(date, 40, 30));
        }
        final StampCamera_ImageGalleryActivity gallery = Robolectric.buildActivity(StampCamera_ImageGalleryActivity.class, new Intent(Intent.ACTION_VIEW).setType("image/*")).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-null pager adapter is taken as the sign that the photos have arrived.
                return gallery.galleryPagerAdapter != null;
            }
        });
        return gallery;
    }

    private void open() throws Exception {
        // Newest first: photos 2, 1, 0
        activity = openGallery(photos, day(5, 10), day(5, 12), day(6, 9));
    }

    static void menu(StampCamera_ImageGalleryActivity gallery, int itemId) {
        ((Toolbar) gallery.findViewById(R.id.toolbarViewPager)).getMenu().performIdentifierAction(itemId, 0);
        // The menu action may post its work, so idling for a second lets it take effect before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View cell(int adapterPosition) {
        RecyclerView recyclerView = activity.findViewById(R.id.rvGalleryScreen);
        // Returns null when the position's row is not attached; the small lists here fit on
        // screen.
        return recyclerView.findViewHolderForAdapterPosition(adapterPosition).itemView;
    }

    private void longPressThenTap(int first, int second) {
        // The long press starts selection mode and selects this cell; the tap then adds the second
        // cell.
        cell(first).findViewById(R.id.ivGalleryImage).performLongClick();
        cell(second).findViewById(R.id.ivGalleryImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    private int pagerVisibility() {
        return activity.findViewById(R.id.rlImagePager).getVisibility();
    }

    @Test
    public void photosOfTwoDaysShowTwoHeadersInDateOrderWithTheirPhotos() throws Exception {
        open();
        // The gallery opens on the pager; the grid menu item hides it as INVISIBLE.
        assertEquals(View.VISIBLE, pagerVisibility());
        menu(activity, R.id.action_grid);
        assertEquals(View.INVISIBLE, pagerVisibility());

        // Layout H I | H I I: cell 0 is the later day's header and cell 2 the earlier day's,
        // because the later day has one photo.
        assertEquals("Wed, Mar 06, 2024", ((TextView) cell(0)).getText().toString());
        assertEquals("Tue, Mar 05, 2024", ((TextView) cell(2)).getText().toString());
        // No cell sits above the one before it, so headers and photos flow downward in order.
        for (int position = 1; position < 5; position++) {
            assertTrue(cell(position - 1).getTop() <= cell(position).getTop());
        }
        // itemList holds one list per day, newest day first and newest photo first within each
        // day.
        assertEquals(photos.get(2).getAbsolutePath(), activity.galleryScreenAdapter.itemList.get(0).get(0).path);
        assertEquals(photos.get(1).getAbsolutePath(), activity.galleryScreenAdapter.itemList.get(1).get(0).path);
        assertEquals(photos.get(0).getAbsolutePath(), activity.galleryScreenAdapter.itemList.get(1).get(1).path);
    }

    @Test
    public void tapOpensThePagerOnThatPhoto() throws Exception {
        open();
        menu(activity, R.id.action_grid);
        // Cell 4 is the oldest photo, photos.get(0), so the pager must open on it.
        cell(4).findViewById(R.id.ivGalleryImage).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, pagerVisibility());
        assertEquals(photos.get(0).getAbsolutePath(), activity.galleryPagerAdapter.getItem(activity.vpGallery.getCurrentItem()).path);
    }

    @Test
    public void swipeDownClosesThePager() throws Exception {
        open();
        long downTime = SystemClock.uptimeMillis();
        // A 300 px downward drag in 20 ms steps, far beyond a tap's slop; the test expects it to
        // close the pager.
        float[] ys = {100, 130, 200, 300, 400};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + i * 20, action, 160, ys[i], 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.INVISIBLE, pagerVisibility());
        // The swipe is no tap on the photo: the pager opens again with its toolbar.
        cell(1).findViewById(R.id.ivGalleryImage).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbarViewPager).getVisibility());
    }

    @Test
    public void longPressThenTapSelectsAndFurtherTapsToggle() throws Exception {
        open();
        menu(activity, R.id.action_grid);
        // Cells 1 and 3 are photos 2 and 1.
        longPressThenTap(1, 3);

        assertEquals("2 Selected", title());
        assertEquals(View.VISIBLE, cell(1).findViewById(R.id.ivSelected).getVisibility());
        assertEquals(View.VISIBLE, cell(3).findViewById(R.id.ivSelected).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivDelete).getVisibility());

        // In selection mode a tap toggles the cell instead of opening the pager.
        cell(3).findViewById(R.id.ivGalleryImage).performClick();
        assertEquals("1 Selected", title());
        activity.findViewById(R.id.ivCancel).performClick();
        // Cancel clears the selection and empties the title.
        assertEquals("", title());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivAlbum).getVisibility());
    }

    @Test
    public void confirmedDeleteRemovesWhatWasDeletedAndKeepsAFailedOne() throws Exception {
        open();
        menu(activity, R.id.action_grid);
        // Selects cells 1 and 4, which are photos 2 and 0.
        longPressThenTap(1, 4);
        // Another app removed photo 0's row meanwhile: deleting it fails.
        ContentResolver resolver = activity.getContentResolver();
        // Removing photo 0's row leaves its file in place but makes the gallery's own delete of it
        // fail.
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ?", new String[]{photos.get(0).getAbsolutePath()});

        activity.findViewById(R.id.ivDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.selected_photo_delete_message), shadowOf(confirm).getMessage().toString());
        assertEquals(activity.getString(R.string.delete), confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.cancel), confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for the pager to drop to two photos before checking the result.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.galleryPagerAdapter.getCount() == 2;
            }
        });

        // Photo 2's file is gone and only photo 1 keeps a media-store row, yet photo 0 stays
        // listed because its delete failed.
        assertFalse(photos.get(2).exists());
        assertEquals(Arrays.asList(photos.get(1).getAbsolutePath()), mediaStorePaths());
        assertEquals(photos.get(1).getAbsolutePath(), activity.galleryPagerAdapter.getItem(0).path);
        assertEquals(photos.get(0).getAbsolutePath(), activity.galleryPagerAdapter.getItem(1).path);
        // Both remaining photos are on the earlier day, so one section remains, holding the same
        // photos as the pager's list.
        assertEquals(1, activity.galleryScreenAdapter.getSectionCount());
        assertEquals(Arrays.asList(activity.galleryPagerAdapter.imageList.toArray()), activity.galleryScreenAdapter.itemList.get(0));
        assertEquals("", title());
    }

    @Test
    public void shareAndViewerGetTheChosenPhotos() throws Exception {
        open();
        menu(activity, R.id.action_share);
        // The recorded start wraps the send intent in EXTRA_INTENT. The pager starts on the newest
        // photo, photo 2.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(contentUri(photos.get(2)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // "Open in viewer" scans the photo, then hands it to a viewer.
        menu(activity, R.id.action_view_as_grid);
        // Up to 100 waits of 50 ms for the scan's callback to start the viewer.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets the media-store content URI built from the row id, not a file-provider
        // URI.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, activity.galleryPagerAdapter.getItem(0).id), view.getData());

        menu(activity, R.id.action_grid);
        longPressThenTap(1, 4);
        activity.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        // Read permission is granted on the URIs, so the receiving app can open them.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The streams are photos 2 then 0, the two cells that were selected.
        assertEquals(Arrays.asList(contentUri(photos.get(2)), contentUri(photos.get(0))), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    private static Uri contentUri(File file) {
        // The path below the external storage root, such as /Pictures/P<millis>.jpg, is appended
        // under the external_files root that the FileProvider authority maps to it.
        String relative = file.getAbsolutePath().substring(Environment.getExternalStorageDirectory().getAbsolutePath().length());
        return Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName() + ".FileProvider/external_files" + relative);
    }

    @Test
    public void adapterMapsFlatPositionsOverSeveralSections() throws Exception {
        // Sections of 1, 3 and 2 photos: flat H I | H I I I | H I I
        activity = openGallery(photos, day(5, 8), day(5, 9), day(6, 8), day(6, 9), day(6, 10), day(7, 8));
        StampCamera_ImageGalleryActivity.GalleryScreenAdapter adapter = activity.galleryScreenAdapter;
        // The expected section of each flat position and its offset within that section, with -1
        // marking a header; for example, position 5 is section 1, offset 2.
        int[] sections = {0, 0, 1, 1, 1, 1, 2, 2, 2};
        int[] offsets = {-1, 0, -1, 0, 1, 2, -1, 0, 1};
        assertEquals(9, adapter.getItemCount());
        for (int position = 0; position < 9; position++) {
            assertEquals(sections[position], adapter.getAdapterPositionSection(position));
            assertEquals(offsets[position], adapter.getItemSectionOffset(sections[position], position));
            assertEquals(offsets[position] < 0 ? StickyHeaderGridAdapter.TYPE_HEADER : StickyHeaderGridAdapter.TYPE_ITEM, adapter.getItemViewType(position));
            if (offsets[position] >= 0) {
                Image image = adapter.itemList.get(sections[position]).get(offsets[position]);
                // getAbsoluteItemPosition turns the position stored on the Image back into its
                // flat position; the loop checks this round trip for every photo.
                assertEquals(position, adapter.getAbsoluteItemPosition(image.getPosition()));
            }
        }
        // Position 9 is past the end and maps to no section.
        assertEquals(-1, adapter.getAdapterPositionSection(9));

        final int[] changed = {-1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed[0] = positionStart;
            }
        });
        // Section 1 starts at flat position 2 with its header, so its item 2 sits at 2 + 1 + 2 =
        // 5.
        adapter.notifySectionItemChanged(1, 2);
        assertEquals(5, changed[0]);
    }

    @Test
    public void pagerDeleteOfTheLastPhoto() throws Exception {
        open();
        // Index 2 is the oldest photo, photo 0, on the last page.
        activity.vpGallery.setCurrentItem(2, false);
        menu(activity, R.id.action_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(photos.get(0).exists());
        assertEquals(2, mediaStorePaths().size());
        assertEquals(2, activity.galleryPagerAdapter.getCount());
        // Deleting the last page moves the pager back to the new last page, index 1.
        assertEquals(1, activity.vpGallery.getCurrentItem());
        assertEquals(2, activity.galleryScreenAdapter.getSectionCount());
        // Photo 1 is left alone in the earlier day's section.
        assertEquals(photos.get(1).getAbsolutePath(), activity.galleryScreenAdapter.itemList.get(1).get(0).path);
        assertEquals(1, activity.galleryScreenAdapter.getSectionItemCount(1));

        menu(activity, R.id.action_grid);
        // The grid still opens after the pager has shrunk.
        assertEquals(View.INVISIBLE, pagerVisibility());
    }
}
