/*
 * Robolectric tests drive the multi-image picker from the Flutter channel through its Android
 * screens and back. A "picker" call opens a folder list, then a grid, then a full-size preview,
 * and each finished screen's result code is handed back to the one that started it until the host
 * answers the Reply. The Media provider stands in for the device's media store with four images
 * that setUp writes to disk. The load and describe helpers check how ImageDataSource groups those
 * images into folders.
 */
package com.ralsaren.multiimagepickerplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsaren.testing.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * The same one-element array is used to grant or deny the permission and as the names in a
     * permission answer, so both sides always agree.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The device's media store: its images, added oldest first, filtered and sorted as asked. */
    public static class Media extends ContentProvider {
        /**
         * Rows are kept in the order setUp adds them, which is oldest date_added first; query
         * depends on that order.
         */
        final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only these two columns are ever returned, whatever projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data", "date_added"});
            List<Object[]> found = new ArrayList<>();
            for (Object[] row : rows) {
                // selection "_data LIKE ?"
                if (args == null || ((String) row[0]).matches(Pattern.quote(args[0]).replace("%", "\\E.*\\Q"))) {
                    found.add(row);
                }
            }
            // The newest-first order is asserted here rather than handled, so any other sort order
            // fails the test inside the query.
            assertEquals("date_added DESC", sortOrder);
            // Reversing oldest-first rows gives newest first: b(300), c(200), a(100), d(50).
            Collections.reverse(found);
            for (Object[] row : found) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private FlutterActivity host;
    private DartExecutor dart;
    /**
     * The intent most recently taken by open; tests copy it at once, because returnResult needs
     * the exact request intent for each screen.
     */
    private Intent started;
    /**
     * Paths of three of the four images written in setUp, and the DCIM/Camera directory that load
     * filters on.
     */
    private String a, b, c, camera;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        // Registers the plugin on the host's engine so channel calls made through dart reach it.
        MultiImagePickerPlugin.registerWith(host.getFlutterEngine().registrarFor("multi_image_picker_plugin"));
        dart = host.getFlutterEngine().getDartExecutor();
        // "media" is the MediaStore authority, so the plugin's media queries are answered by this
        // provider.
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").getPath();
        // Images are added in rising date_added order, as Media.query expects; d sits in a
        // subdirectory of Camera and c in a separate Pictures/Shots directory.
        image(media, camera + "/sub/d.jpg", 50);
        a = image(media, camera + "/a.jpg", 100);
        c = image(media, Environment.getExternalStorageDirectory() + "/Pictures/Shots/c.jpg", 200);
        b = image(media, camera + "/b.jpg", 300);
        // Permission is granted up front so a pick opens the folder screen without a prompt; the
        // denial test revokes it.
        shadowOf(host.getApplication()).grantPermissions(STORAGE);
    }

    private static String image(Media media, String path, int dateAdded) throws Exception {
        // Writes a two-byte file so the path exists on disk, then adds the matching row; the
        // returned path is what tests compare answers against.
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8});
        media.rows.add(new Object[] {path, dateAdded});
        return path;
    }

    private Reply pick(int maxLength) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("maxLength", maxLength);
        Reply reply = new Reply();
        // The Reply is answered only when the screens finish and the result reaches the host, so
        // callers check it after the whole chain of returnResult calls.
        dart.invokeMethod("multi_image_picker_plugin", "picker", args, reply);
        return reply;
    }

    private <T extends Activity> T open(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the intent, so each screen can be opened only once from
        // the same caller.
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** The finished screen's result reaches the screen that started it. */
    private static void returnResult(Activity finished, Activity caller, Intent request) {
        // Only the result code is passed on, with null data, so whatever the screens picked must
        // reach the host by other means than the result intent.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), null);
        // Idling the main looper runs whatever the caller posts in response to the result.
        ShadowLooper.idleMainLooper();
    }

    /** The system's answer to the storage permission request. */
    private void answerPermission(int result) {
        // The permission request appears as an activity started by the host; its answer is
        // delivered as that activity's result, with the names and grant codes in the framework's
        // permission-result extras.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
        ShadowLooper.idleMainLooper();
    }

    /** The screen's list once loaded and laid out. */
    private RecyclerView list(Activity activity) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rcy_photo_floder);
        // The adapter is set only once images have loaded, so this polls up to 500 times at 10 ms
        // (about 5 s), idling the looper each time to run posted work; if it never appears, the
        // loop simply ends.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // An exact 1080×1920 measure and layout makes the RecyclerView create its child views, so
        // getChildAt returns cells.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static TextView text(View view, int id) {
        return (TextView) view.findViewById(id);
    }

    private static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * With a limit of 2, one image is ticked in the grid and one in the preview; the answer lists
     * a before b because a was picked first, although the grid shows b first.
     */
    @Test
    public void picksInGridAndPreviewAnswerThePathsInPickOrder() throws Exception {
        Reply reply = pick(2);
        PhotoFolderActivity folders = open(host, PhotoFolderActivity.class);
        Intent toFolders = started;
        // Child 0 is the all-images folder, so Camera is child 1; its count is 2 because d, in the
        // sub directory, is not counted.
        View cameraRow = list(folders).getChildAt(1);
        assertEquals("Camera", text(cameraRow, R.id.tv_floder).getText().toString());
        assertEquals("(2)", text(cameraRow, R.id.tv_count).getText().toString());
        cameraRow.performClick();
        PhotoActivity grid = open(folders, PhotoActivity.class);
        Intent toGrid = started;
        assertEquals("Camera", text(grid, R.id.tv_title).getText().toString());

        // The grid shows newest first, so cell 1 is a and cell 0 is b; a ticked cell shows its
        // position in the pick order.
        text(list(grid).getChildAt(1), R.id.tv_check).performClick();
        assertEquals("1", text(list(grid).getChildAt(1), R.id.tv_check).getText().toString());
        list(grid).getChildAt(0).findViewById(R.id.iv_thumb).performClick();
        BigPhotoActivity big = open(grid, BigPhotoActivity.class);
        Intent toBig = started;
        TextView tick = text(big, R.id.tv_check);
        tick.performClick();
        assertEquals("2", tick.getText().toString());
        big.findViewById(R.id.tv_complete).performClick();

        // Results travel back in the reverse order the screens were opened, each with the intent
        // that started it; the Reply is answered exactly once, at the host.
        returnResult(big, grid, toBig);
        returnResult(grid, folders, toGrid);
        returnResult(folders, host, toFolders);
        assertEquals(1, reply.count);
        assertEquals(Arrays.asList(Collections.singletonMap("path", a), Collections.singletonMap("path", b)), reply.value);
    }

    /**
     * A denial answers null, and a second call while one is still pending is refused at once with
     * "already_active".
     */
    @Test
    public void denialAndBackAnswerNullWhileASecondCallIsRefused() throws Exception {
        shadowOf(host.getApplication()).denyPermissions(STORAGE);
        Reply denied = pick(2);
        // 2344 is the request code the plugin uses for the storage request.
        assertEquals(2344, shadowOf(host).getLastRequestedPermission().requestCode);
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(1, denied.count);
        assertNull(denied.value);

        // Permission is still denied, so this call asks again and stays pending; the call just
        // after it arrives while this one is active.
        Reply back = pick(2);
        Reply second = pick(1);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        PhotoFolderActivity folders = open(host, PhotoFolderActivity.class);
        // The back button finishes the folder screen without a pick, which answers the pending
        // call with null.
        folders.findViewById(R.id.iv_bcak).performClick();
        returnResult(folders, host, started);
        assertEquals(1, back.count);
        assertNull(back.value);
        assertEquals(1, second.count);
        assertEquals("already_active", second.errorCode);
    }

    /**
     * With a limit of 1, all images are listed newest first: b, c, a, d.
     */
    @Test
    public void aPickBeyondTheLimitIsRefusedUntilOneIsUnpicked() throws Exception {
        pick(1);
        PhotoFolderActivity folders = open(host, PhotoFolderActivity.class);
        list(folders).getChildAt(0).performClick();
        PhotoActivity grid = open(folders, PhotoActivity.class);
        text(list(grid).getChildAt(0), R.id.tv_check).performClick();
        // Ticking c while b is held is refused: c stays unselected and its cell is dimmed to alpha
        // 0.3.
        text(list(grid).getChildAt(1), R.id.tv_check).performClick();
        RecyclerView cells = list(grid);
        assertTrue(text(cells.getChildAt(0), R.id.tv_check).isSelected());
        assertFalse(text(cells.getChildAt(1), R.id.tv_check).isSelected());
        assertEquals(0.3f, cells.getChildAt(1).getAlpha(), 0);
        assertEquals("已选择1/1张", text(grid, R.id.tv_picksum).getText().toString());

        // The preview opened on a refuses its tick as well and shows a toast instead.
        cells.getChildAt(2).findViewById(R.id.iv_thumb).performClick();
        BigPhotoActivity big = open(grid, BigPhotoActivity.class);
        TextView tick = text(big, R.id.tv_check);
        tick.performClick();
        assertEquals("已到选择数量上限", ShadowToast.getTextOfLatestToast());
        assertFalse(tick.isSelected());

        // Unticking b frees the one place, so c can now be ticked and becomes the sole entry in
        // the shared ImagePicker list.
        text(cells.getChildAt(0), R.id.tv_check).performClick();
        text(list(grid).getChildAt(1), R.id.tv_check).performClick();
        assertEquals("1", text(list(grid).getChildAt(1), R.id.tv_check).getText().toString());
        assertEquals(1, ImagePicker.getInstance().list.size());
        assertEquals(c, ImagePicker.getInstance().list.get(0).path);
    }

    /**
     * Constructing ImageDataSource is all it takes to start loading; the listener records both the
     * folders and the thread it ran on.
     */
    private List<ImageFolder> load(String path) throws InterruptedException {
        final List<List<ImageFolder>> got = new ArrayList<>();
        final List<Thread> on = new ArrayList<>();
        new ImageDataSource(host, path, new ImageDataSource.OnImagesLoadedListener() {
            @Override
            public void onImagesLoaded(List<ImageFolder> imageFolders) {
                got.add(imageFolders);
                on.add(Thread.currentThread());
            }
        });
        // Polls like list, up to about 5 s; if the callback never runs, on.get(0) throws instead
        // of returning.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The callback must be delivered on the main thread, even though polling shows loading
        // itself finishes later.
        assertEquals(Looper.getMainLooper().getThread(), on.get(0));
        return got.get(0);
    }

    /**
     * Each folder is written as "name:" and its image file names separated by spaces, then its
     * cover's file name and ";"; "Shots:c.jpg c.jpg;" is one image, c, with c as cover.
     */
    private static String describe(List<ImageFolder> folders) {
        StringBuilder s = new StringBuilder();
        for (ImageFolder f : folders) {
            s.append(f.name).append(':');
            for (ImageItem item : f.images) {
                s.append(new File(item.path).getName()).append(' ');
            }
            s.append(new File(f.cover.path).getName()).append(';');
        }
        return s.toString();
    }

    @Test
    public void foldersByDirectoryNewestFirstBehindAllImages() throws Exception {
        // The all-images folder comes first; the directory folders follow in the order their
        // newest image appears: Camera (b, 300), Shots (c, 200), sub (d, 50).
        List<ImageFolder> all = load(null);
        assertEquals("全部图片:b.jpg c.jpg a.jpg d.jpg b.jpg;Camera:b.jpg a.jpg b.jpg;Shots:c.jpg c.jpg;sub:d.jpg d.jpg;",
                describe(all));
        // Folders share ImageItem objects: the Camera cover is the same object as the first image
        // of the all-images folder.
        assertSame(all.get(0).images.get(0), all.get(1).cover);

        // Loading with the Camera path leaves out d in its subdirectory, and the all-images folder
        // then holds only a and b.
        assertEquals("全部图片:b.jpg a.jpg b.jpg;Camera:b.jpg a.jpg b.jpg;", describe(load(camera)));
    }
}
