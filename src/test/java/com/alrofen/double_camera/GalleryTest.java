/*
 * Drives the gallery and the photo viewer through Robolectric as a user would. Each test starts a
 * main screen with permissions granted, then seeds its picture folder with two JPEGs of different
 * ages, two non-image files and one file inside the Original subfolder. It opens the gallery from
 * the main screen's button through the TestPhone helpers. Local helpers open the viewer from a
 * list row, find its visible page and fake swipes with raw touch events. Native graphics mode lets
 * the JPEGs be encoded and decoded for real, so thumbnail sizes can be checked.
 */
package com.alrofen.double_camera;

import static com.alrofen.double_camera.TestPhone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.NamedWidget;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The gallery and the photo viewer, from the main screen's Gallery button on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * The folder the main screen sets up once permissions are granted; setUp writes into it only
     * after startMain, so it exists by then.
     */
    private final File pictures = new File(Environment.getExternalStorageDirectory(), "SmartDualCamera");
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Clears Picasso's static singleton so that a Picasso instance built against an earlier
        // test's application is not reused here.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        grantPermissions();
        main = startMain().get();
        // Times are given in seconds and turned into milliseconds in write; new.jpg is the newer
        // one, so the gallery lists it before old.jpg.
        write("old.jpg", 1000);
        write("new.jpg", 2000);
        // 1536 bytes are shown as "1.50K" (1536 / 1024 = 1.5), and the 10-byte raw file is shown
        // as "10B".
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "notes.txt"))) {
            out.write(new byte[1536]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "raw"))) {
            out.write(new byte[10]);
        }
        // Lies in the subfolder, so the list must not show it and delete-all must leave it in
        // place; this relies on startMain having made Original.
        new File(pictures, "Original/kept.jpg").createNewFile();
    }

    private void write(String name, long modified) throws Exception {
        File file = new File(pictures, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 600×400 image; its thumbnail later comes out 256 wide and about 170 high, since
            // 400 × 256 / 600 = 170.67 and the assertion allows a difference of 1.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // setLastModified takes milliseconds.
        file.setLastModified(modified * 1000);
    }

    /**
     * Idles the main looper 20 ms after the new screen is set up, so work it posts has run before
     * the test reads the list.
     */
    private GalleryActivity openGallery() {
        click(main, R.string.gallery);
        GalleryActivity gallery = follow(main, GalleryActivity.class).get();
        idleFor(20);
        return gallery;
    }

    /**
     * getChildAt counts laid-out rows, so position matches the adapter position only while the
     * list is not scrolled.
     */
    private static String row(ListView list, int position, int view) {
        return ((TextView) list.getChildAt(position).findViewById(view)).getText().toString();
    }

    /**
     * Presses OK on the newest dialog, then idles so that the work it starts has finished before
     * the assertions run.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(20);
    }

    /**
     * Passes the row's view and uses position both as the position and as the id of the clicked
     * item.
     */
    private PhotoViewerActivity openViewer(GalleryActivity gallery, int position) {
        ListView list = gallery.picList;
        list.performItemClick(list.getChildAt(position), position, position);
        PhotoViewerActivity viewer = follow(gallery, PhotoViewerActivity.class).get();
        idleFor(20);
        return viewer;
    }

    /**
     * The pager holds more than one page view as children, so the first child actually shown is
     * taken as the current page; gives null if none is shown.
     */
    private static NamedWidget page(PhotoViewerActivity viewer) {
        for (int i = 0; i < viewer.viewPager.getChildCount(); i++) {
            if (viewer.viewPager.getChildAt(i).isShown()) return (NamedWidget) viewer.viewPager.getChildAt(i);
        }
        return null;
    }

    /**
     * Sends a down and two moves 50 ms apart at a fixed y of 200, but no up, so the caller can
     * check state mid-gesture and then finish it.
     */
    private static void swipe(View pager, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, toX, 200, 0));
    }

    /**
     * The expected order is raw, then the JPEGs newest first, then notes.txt. The thumbnail loads
     * in the background, so waitFor polls until a 256-wide bitmap is set.
     */
    @Test
    public void listShowsThePictureFolderByKindThenNewestWithThumbnails() throws Exception {
        ListView list = openGallery().picList;
        assertEquals(4, list.getCount());
        String[] names = {"raw", "new.jpg", "old.jpg", "notes.txt"};
        for (int i = 0; i < 4; i++) assertEquals(names[i], row(list, i, R.id.file_name));
        assertEquals("10B", row(list, 0, R.id.file_size));
        assertEquals("1.50K", row(list, 3, R.id.file_size));
        ImageView icon = list.getChildAt(1).findViewById(R.id.file_icon);
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 256);
        assertEquals(170, ((BitmapDrawable) icon.getDrawable()).getBitmap().getHeight(), 1);
        // A second gallery opened from the same main screen still finds files, so its empty view
        // stays hidden.
        assertFalse(openGallery().findViewById(R.id.empty_view).isShown());
    }

    @Test
    public void emptyViewShowsWithoutFilesOrFolder() {
        // Only plain files are deleted; the Original folder stays, so the folder still exists but
        // lists nothing.
        for (File file : pictures.listFiles(File::isFile)) file.delete();
        assertTrue(openGallery().findViewById(R.id.empty_view).isShown());
        // A null value removes the key, so this case has no stored folder at all.
        env().edit().putString("folder_picture", null).commit();
        assertTrue(openGallery().findViewById(R.id.empty_view).isShown());
    }

    @Test
    public void longPressAsksThenDeletesTheFileAndItsRowOrTellsOfAFailure() {
        GalleryActivity gallery = openGallery();
        ListView list = gallery.picList;
        list.getChildAt(1).performLongClick();
        assertEquals(string(R.string.delete_note), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        assertFalse(new File(pictures, "new.jpg").exists());
        assertEquals(3, list.getCount());
        assertEquals(string(R.string.delete_done), toast());

        list.getChildAt(1).performLongClick();
        new File(pictures, "old.jpg").delete();
        confirm();
        assertEquals(string(R.string.delete_failed), toast());
        assertEquals(3, list.getCount());
    }

    @Test
    public void deleteAllFromTheMenuDeletesEveryFileOfTheFolder() {
        GalleryActivity gallery = openGallery();
        assertNotNull(shadowOf(gallery).getOptionsMenu().findItem(R.id.grally_menu_delete_all));
        shadowOf(gallery).clickMenuItem(R.id.grally_menu_delete_all);
        assertEquals(string(R.string.delete_all_note), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        assertEquals(0, pictures.listFiles(File::isFile).length);
        assertTrue(new File(pictures, "Original/kept.jpg").exists());
        assertEquals(0, gallery.picList.getCount());
    }

    @Test
    public void rowOpensTheViewerWhereSwipesTurnPagesAndTapsShowTheControls() throws Exception {
        GalleryActivity gallery = openGallery();
        PhotoViewerActivity viewer = openViewer(gallery, 1);
        ArrayList<String> photos = viewer.getIntent().getStringArrayListExtra("photos");
        assertEquals(4, photos.size());
        NamedWidget page = page(viewer);
        assertEquals(new File(pictures, "new.jpg").getAbsolutePath(), page.path);
        waitFor(() -> page.getDrawable() != null);

        page.performClick();
        assertEquals(View.VISIBLE, viewer.actionView.getVisibility());
        swipe(viewer.viewPager, 500, 100);
        assertEquals(View.INVISIBLE, viewer.actionView.getVisibility());
        viewer.viewPager.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals(View.VISIBLE, viewer.actionView.getVisibility());
        assertEquals(2, viewer.position);
        assertEquals(photos.get(2), page(viewer).path);
        swipe(viewer.viewPager, 100, 500);
        viewer.viewPager.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 500, 200, 0));
        assertEquals(1, viewer.position);
        page(viewer).performClick();
        assertEquals(View.INVISIBLE, viewer.actionView.getVisibility());
    }

    @Test
    public void viewerDeleteKeepsTheIndexOrStepsBackThenClosesAndTheGalleryReloads() {
        GalleryActivity gallery = openGallery();
        PhotoViewerActivity viewer = openViewer(gallery, 2);
        page(viewer).performClick();
        click(viewer, R.string.delete);
        confirm();
        assertFalse(new File(pictures, "old.jpg").exists());
        assertEquals(string(R.string.delete_done), toast());
        assertEquals(2, viewer.position);
        assertEquals(new File(pictures, "notes.txt").getAbsolutePath(), page(viewer).path);
        click(viewer, R.string.delete);
        confirm();
        assertEquals(1, viewer.position);
        assertEquals(2, viewer.adapter.a());
        for (int i = 0; i < 2; i++) {
            click(viewer, R.string.delete);
            confirm();
        }
        assertEquals(string(R.string.no_photo), toast());
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        shadowOf(gallery).receiveResult(viewer.getIntent(), Activity.RESULT_OK, null);
        assertEquals(0, gallery.picList.getCount());
    }

    @Test
    public void shareSendsThePhotoAsAFileUri() {
        PhotoViewerActivity viewer = openViewer(openGallery(), 1);
        page(viewer).performClick();
        click(viewer, R.string.share);
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("file://" + new File(pictures, "new.jpg").getAbsolutePath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void viewerWithoutPhotosClosesWithAToast() {
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
        assertEquals(string(R.string.no_photo), toast());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void adsHideWhenAskedAndLoadOtherwise() {
        GalleryActivity gallery = openGallery();
        assertEquals(View.VISIBLE, gallery.adView.getVisibility());
        assertEquals(View.VISIBLE, openViewer(gallery, 0).adView.getVisibility());
        env().edit().putLong("AD_TIME", System.currentTimeMillis()).commit();
        main = startMain().get();
        gallery = openGallery();
        assertEquals(View.GONE, gallery.adView.getVisibility());
        assertEquals(View.GONE, openViewer(gallery, 0).adView.getVisibility());
    }
}
