/*
 * Drives an app's Flutter host activity under Robolectric from a script. run(String) sets up
 * MainActivity, grants storage and camera permissions, then feeds each step of the calls property
 * through run(String), lets worker-thread replies drain through the main looper, and follows the
 * screens that opened or finished. Three parallel lists, screens, requestCodes and intents, hold
 * the activity stack by index, with the host at index 0 carrying request code -1 and no intent.
 * MediaStoreFiles answers image queries from a directory on disk, nv21 turns a picture into a
 * camera preview frame, and Printer prints what the platform side sends back.
 */
package com.ralsaren.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.galmelio.student.HookFlutterClipBordUtil;
import com.ralsaren.galleryplugin.GalleryPlugin;
import com.ralsaren.multiimagepickerplugin.MultiImagePickerPlugin;
import com.ralsaren.multiimagepickerplugin.opencv.CameraUtils;
import com.ralsaren.videoplugin.VideoPlugin;
import com.ralsaren.webviewplugin.WebviewPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The start example: an app's host activity under Robolectric. It registers the four plug-ins as
 * an app's plugin registrant would, then runs the steps given in -Dcalls, separated by ';':
 * <pre>
 *   CHANNEL METHOD [JSON arguments]   a Dart-side method call; its reply is printed
 *   listen CHANNEL                    listens to an event channel, printing each event
 *   on CHANNEL                        prints each method call the platform side sends on CHANNEL
 *   view TYPE ID [JSON params]        creates a platform view of a registered type
 *   wait SECONDS                      lets the main looper's clock run
 *   click ID_NAME [INDEX]             clicks a view of the screen on top
 *   back                              presses back on the screen on top
 *   screen                            prints the texts (and the ids of the pictures) that the screen on top shows
 *   duration VID SECONDS              the player stand-in's duration of a vid
 *   images DIR                        the device's media store serves the images under DIR
 *   frame IMAGE_FILE                  the open camera delivers the picture as its next preview frame
 *   clip TEXT                         puts TEXT on the Android clipboard
 *   hook                              HookFlutterClipBordUtil.hookClipBoard(engine)
 * </pre>
 * Every screen that opens is printed with the intent that opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHost {

    /** The app's activity: its configureFlutterEngine is where a plugin registrant registers. */
    public static class MainActivity extends FlutterActivity {
        /**
         * The four plug-ins join the engine in two ways: VideoPlugin through addPlugin, the other
         * three through registrarFor, each keyed by its own class name.
         */
        @Override
        public void configureFlutterEngine(FlutterEngine flutterEngine) {
            flutterEngine.addPlugin(new VideoPlugin());
            GalleryPlugin.registerWith(flutterEngine.registrarFor("com.ralsaren.galleryplugin.GalleryPlugin"));
            MultiImagePickerPlugin.registerWith(flutterEngine.registrarFor("com.ralsaren.multiimagepickerplugin.MultiImagePickerPlugin"));
            WebviewPlugin.registerWith(flutterEngine.registrarFor("com.ralsaren.webviewplugin.WebviewPlugin"));
        }
    }

    /**
     * The activity stack, top last; requestCodes and intents hold, at the same index, the request
     * code and intent each screen was started with, so the three lists always grow and shrink
     * together.
     */
    private final ArrayList<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final ArrayList<Integer> requestCodes = new ArrayList<>();
    private final ArrayList<Intent> intents = new ArrayList<>();
    /**
     * Set once the host is set up; the steps reach the plug-ins through it.
     */
    private FlutterEngine engine;

    @Test
    public void run() throws Exception {
        // setup() takes the host through create, start and resume before any step runs.
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
        // Granting these up front lets permission checks such as
        // PermissionUtils.checkPermissionFirst return true instead of asking.
        shadowOf(host.get().getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        screens.add(host);
        requestCodes.add(-1);
        intents.add(null);
        engine = host.get().getFlutterEngine();
        System.out.println("registered: video_plugin, gallery_plugin, multi_image_picker_plugin, webview_plugin, share");
        // Without -Dcalls the single default step asks gallery_plugin for its platform version.
        for (String step : split(System.getProperty("calls", "gallery_plugin getPlatformVersion"))) {
            System.out.println("> " + step);
            run(step);
            // Five rounds of a 40 ms sleep and a main-looper idle give a background thread, such
            // as the one ImageDataSource starts, about 200 ms to post its result before the
            // screens are followed.
            for (int i = 0; i < 5; i++) {
                // Replies that come back from a worker thread through the main looper.
                Thread.sleep(40);
                ShadowLooper.idleMainLooper();
            }
            // Runs after every step, so a screen opened or finished by a click, a call or back is
            // picked up before the next step.
            followScreens();
        }
    }

    private void run(String step) throws Exception {
        // A limit of 3 keeps JSON arguments whole even with spaces: 'gallery_plugin m {"a": [1,
        // 2]}' gives the words gallery_plugin and m and the rest {"a": [1, 2]}; with only two
        // words rest stays null.
        String[] words = step.split("\\s+", 3);
        String rest = words.length > 2 ? words[2] : null;
        DartExecutor dart = engine.getDartExecutor();
        switch (words[0]) {
            case "listen":
                dart.listen(words[1], null, new Printer(words[1]));
                break;
            case "on":
                final String channel = words[1];
                // Each message on the channel is taken as a MethodCall, printed, and answered with
                // a null reply when the sender waits for one.
                dart.setDartListener(channel, new BinaryMessenger.BinaryMessageHandler() {
                    @Override
                    public void onMessage(Object message, BinaryMessenger.BinaryReply reply) {
                        MethodCall call = (MethodCall) message;
                        System.out.println("  " + channel + " ← " + call.method + " " + call.arguments);
                        if (reply != null) {
                            reply.reply(null);
                        }
                    }
                });
                break;
            case "view":
                // rest is the view id followed by optional JSON creation parameters: 'view web 3
                // {"url":"u"}' gives id 3 and a map holding url.
                String[] view = rest == null ? new String[]{""} : rest.split("\\s+", 2);
                engine.createPlatformView(words[1], Integer.parseInt(view[0]), view.length > 1 ? json(view[1]) : null);
                System.out.println("  view " + words[1] + " #" + view[0] + " created");
                break;
            case "wait":
                // Seconds may be fractional: 'wait 1.5' advances the main looper's clock by 1500
                // ms, running what falls due on it.
                ShadowLooper.idleMainLooper((long) (Double.parseDouble(words[1]) * 1000), TimeUnit.MILLISECONDS);
                break;
            case "click":
                // The optional index picks among several views with the same id, in tree order; it
                // defaults to the first.
                click(words[1], rest == null ? 0 : Integer.parseInt(rest));
                break;
            case "screen":
                ArrayList<String> texts = new ArrayList<>();
                // Only the top screen's own window is read; a dialog's window is not walked.
                texts(screens.get(screens.size() - 1).get().getWindow().getDecorView(), texts);
                System.out.println("  shows: " + texts);
                break;
            case "back":
                Activity top = screens.get(screens.size() - 1).get();
                // Idling right after back lets what the press posts run before followScreens
                // checks whether the screen is finishing.
                top.onBackPressed();
                ShadowLooper.idleMainLooper();
                break;
            case "duration":
                // 'duration abc 12.5' gives PolyvVideoView 12500 ms for vid abc.
                PolyvVideoView.setDuration(words[1], (int) (Double.parseDouble(rest) * 1000));
                break;
            case "images":
                // 'images ' is 7 characters, so the rest of the step is the directory; the
                // provider answers the authority media, which the media store's image URI uses.
                Robolectric.setupContentProvider(MediaStoreFiles.class, "media").root = new File(step.substring(7).trim());
                break;
            case "frame":
                // Needs a camera already open through CameraUtils, as CameraPreview leaves it;
                // 'frame ' is 6 characters, and the picture is scaled to the camera's current
                // preview size so the frame's width and height match it.
                Camera camera = CameraUtils.getCamera();
                Camera.Size size = camera.getParameters().getPreviewSize();
                Bitmap picture = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(step.substring(6).trim()), size.width, size.height, true);
                shadowOf(camera).invokePreviewCallback(nv21(picture));
                break;
            case "clip":
                // The clipboard comes from the engine's activity; 'clip ' is 5 characters, so the
                // text starts right after them.
                ClipboardManager clipboard = (ClipboardManager) engine.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("example", step.substring(5)));
                break;
            case "hook":
                HookFlutterClipBordUtil.hookClipBoard(engine);
                break;
            default:
                // Any other first word is a channel name: the second word is the method and rest,
                // when present, its JSON arguments turned into maps and lists by json; the reply
                // prints under CHANNEL.METHOD.
                dart.invokeMethod(words[0], words[1], rest == null ? null : json(rest), new Printer(words[0] + "." + words[1]));
        }
    }

    /** Starts each screen that the one on top opened, and closes the finished ones with their result. */
    private void followScreens() {
        // Repeats until a pass changes nothing, so a chain, such as a screen that opens another at
        // once or finishes at once, is followed in one call.
        boolean changed = true;
        while (changed) {
            changed = false;
            Activity top = screens.get(screens.size() - 1).get();
            ShadowActivity shadow = shadowOf(top);
            // The host at index 0 is never popped, even when finishing.
            if (top.isFinishing() && screens.size() > 1) {
                ActivityController<? extends Activity> closed = screens.remove(screens.size() - 1);
                int requestCode = requestCodes.remove(requestCodes.size() - 1);
                Intent intent = intents.remove(intents.size() - 1);
                System.out.println("  screen closed: " + top.getClass().getSimpleName() + " result " + shadow.getResultCode()
                        + (shadow.getResultIntent() == null ? "" : " " + shadow.getResultIntent().getExtras()));
                // A screen whose recorded request code is negative hands nothing back; otherwise
                // its result code and result intent go to the screen now on top.
                if (requestCode >= 0) {
                    shadowOf(screens.get(screens.size() - 1).get()).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
                }
                // The closed screen goes through pause, stop and destroy only after its result is
                // delivered.
                closed.pause().stop().destroy();
                ShadowLooper.idleMainLooper();
                changed = true;
                continue;
            }
            // Only the top screen's next started intent is taken each pass; one with no component
            // is printed and not started, and with none left the loop ends because changed stays
            // false.
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            if (forResult == null || forResult.intent.getComponent() == null) {
                if (forResult != null) {
                    System.out.println("  handed to the system: " + forResult.intent);
                }
                continue;
            }
            try {
                // The component's class is loaded and built with the same intent, so the new
                // screen sees the extras and data it was started with.
                Class<? extends Activity> cls = Class.forName(forResult.intent.getComponent().getClassName()).asSubclass(Activity.class);
                screens.add(Robolectric.buildActivity(cls, forResult.intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            requestCodes.add(forResult.requestCode);
            intents.add(forResult.intent);
            Activity opened = screens.get(screens.size() - 1).get();
            System.out.println("  screen opened: " + opened.getClass().getSimpleName() + " " + forResult.intent.getExtras()
                    + (forResult.intent.getData() == null ? "" : " " + forResult.intent.getData()));
            // Idling lets the new screen's posted work run before the next pass looks at it.
            ShadowLooper.idleMainLooper();
            changed = true;
        }
    }

    private void click(String idName, int index) {
        Activity top = screens.get(screens.size() - 1).get();
        // ID_NAME is a resource entry name looked up in the top screen's package; an unknown name
        // gives 0.
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        ArrayList<View> found = new ArrayList<>();
        find(top.getWindow().getDecorView().getRootView(), id, found);
        // Views of the latest dialog, when it shows, are appended after the screen's own, so
        // indexes count the screen's views first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            find(dialog.getWindow().getDecorView(), id, found);
        }
        View view = found.get(index);
        // The click goes to the nearest view, itself or an ancestor, that has a click listener;
        // with none, it lands on the topmost view.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        ArrayList<String> texts = new ArrayList<>();
        texts(top.getWindow().getDecorView(), texts);
        System.out.println("  clicked " + idName + " #" + index + ", shows: " + texts);
    }

    /**
     * Walks the tree depth first; a view that isn't VISIBLE hides its whole subtree. A TextView
     * with text adds its text; any other leaf with an id, an empty TextView included, adds '#' and
     * its id's entry name, such as #cover.
     */
    private static void texts(View view, ArrayList<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (!(view instanceof ViewGroup) && view.getId() > 0) {
            // A picture shows as its view's id.
            texts.add("#" + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Collects every view in the subtree with the given id in depth-first order, adding each view
     * once.
     */
    private static void find(View view, int id, ArrayList<View> found) {
        if (view.getId() == id && !found.contains(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The picture's brightness as an NV21 frame, its colour left grey. */
    private static byte[] nv21(Bitmap picture) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        // NV21 keeps a full-size brightness plane followed by one V,U byte pair per 2x2 block, so
        // a 4x2 picture takes 8 + 4 = 12 bytes. Filling with 128 makes every V and U neutral, and
        // ImageUtils.getBitmapFromByte then decodes each pixel as grey at its brightness.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = picture.getPixel(x, y);
                // Brightness weighs red, green and blue by 299, 587 and 114 thousandths: pure red
                // 255 gives 255*299/1000 = 76; white gives 255, which the byte cast stores as -1
                // and a reader masks back with 0xff.
                frame[y * w + x] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
            }
        }
        return frame;
    }

    /** The device's media store: the image files under root, newest first. */
    public static class MediaStoreFiles extends ContentProvider {
        /**
         * Set by the images step; query walks it afresh on each call.
         */
        File root;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            ArrayList<File> files = new ArrayList<>();
            collect(root, files);
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            MatrixCursor cursor = new MatrixCursor(projection);
            // A LIKE argument of 'folder/%' becomes the prefix 'folder/', which also matches files
            // in subfolders; ImageDataSource drops those itself. With no selection arguments every
            // file is returned.
            for (File file : files) {
                // selection: "_data LIKE ?" with "folder/%"
                if (selectionArgs == null || file.getPath().startsWith(selectionArgs[0].replace("%", ""))) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // Each requested column gets the file's path when it is _data and its
                        // modification time in whole seconds otherwise, so 5,999 ms becomes 5.
                        row[i] = projection[i].equals("_data") ? file.getPath() : file.lastModified() / 1000;
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        /**
         * Recurses into every subdirectory, keeps names ending in .jpg, .jpeg or .png in any
         * letter case, such as A.JPG, and treats a directory that can't be listed as empty.
         */
        private static void collect(File dir, ArrayList<File> files) {
            File[] children = dir.listFiles();
            for (File child : children == null ? new File[0] : children) {
                if (child.isDirectory()) {
                    collect(child, files);
                } else if (child.getName().matches("(?i).*\\.(jpe?g|png)")) {
                    files.add(child);
                }
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Only query is served; insert, delete and update change nothing and return null or 0.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Splits the steps at ';' outside quotes. */
    private static ArrayList<String> split(String calls) {
        ArrayList<String> steps = new ArrayList<>();
        StringBuilder step = new StringBuilder();
        boolean quoted = false;
        // Quote characters toggle the quoted state and stay in the step, so 'a m {"t":"x;y"};
        // back' gives two steps with the JSON intact.
        for (char c : calls.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == ';' && !quoted) {
                steps.add(step.toString().trim());
                step.setLength(0);
            } else {
                step.append(c);
            }
        }
        // A blank remainder, as after a trailing ';', adds no step.
        if (step.toString().trim().length() > 0) {
            steps.add(step.toString().trim());
        }
        return steps;
    }

    /** Dart values as the standard codec hands them over: maps as HashMap, lists as ArrayList. */
    private static Object json(String text) throws Exception {
        // nextValue reads one value of any kind, so a bare number or string also works as
        // arguments.
        return plain(new JSONTokener(text).nextValue());
    }

    /**
     * Recurses, so nested objects and arrays become HashMap and ArrayList at every depth;
     * JSONObject.NULL becomes Java null, and strings, numbers and booleans pass through as parsed.
     */
    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** Prints the replies of a call and the events of a stream as the Dart side gets them. */
    private static class Printer implements MethodChannel.Result, EventChannel.EventSink {
        /**
         * The step's label: CHANNEL.METHOD for calls, the channel name for events.
         */
        private final String name;

        Printer(String name) {
            this.name = name;
        }

        /**
         * Serves both a call's reply and each stream event, since both interfaces name this method
         * success.
         */
        @Override
        public void success(Object result) {
            // A String result naming an existing file is read for its bounds only, without
            // decoding pixels, so a picture's size prints next to its path.
            String picture = "";
            if (result instanceof String && new File((String) result).isFile()) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile((String) result, bounds);
                picture = " (a picture of " + bounds.outWidth + "x" + bounds.outHeight + ")";
            }
            System.out.println("  " + name + " → " + result + picture);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            System.out.println("  " + name + " → error " + errorCode + " " + errorMessage + " " + errorDetails);
        }

        @Override
        public void notImplemented() {
            System.out.println("  " + name + " → notImplemented");
        }

        @Override
        public void endOfStream() {
            System.out.println("  " + name + " → end of stream");
        }
    }
}
