/*
 * Reads image paths from the media store on a new thread, newest first, groups them by parent
 * directory in first-seen order behind an all-images folder, and hands the list to the listener on
 * the activity's UI thread. The constructor starts the work at once, and each ImageItem object is
 * shared by the all-images folder and its own folder.
 */
package com.ralsaren.multiimagepickerplugin;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 在后台线程读取系统媒体库的图片，最新的在前，按所在目录分成文件夹，最前面是"全部图片"文件夹，
 * 然后在主线程把结果交给监听者。path 为 null 时读取全部图片，否则只读取该目录下的图片。
 */
public class ImageDataSource {

    public interface OnImagesLoadedListener {
        void onImagesLoaded(List<ImageFolder> imageFolders);
    }

    public ImageDataSource(final Activity activity, final String path, final OnImagesLoadedListener listener) {
        final ContentResolver resolver = activity.getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageFolder> folders = load(resolver, path);
                // The result is posted to the UI thread, so the listener may touch views; the
                // activity stays referenced until then.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImagesLoaded(folders);
                    }
                });
            }
        }).start();
    }

    private static List<ImageFolder> load(ContentResolver resolver, String path) {
        String selection = null;
        String[] selectionArgs = null;
        if (path != null) {
            selection = MediaStore.Images.Media.DATA + " LIKE ?";
            // A path of '/sd/DCIM' becomes the pattern '/sd/DCIM/%'.
            selectionArgs = new String[] {path + "/%"};
        }
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, selection, selectionArgs,
                MediaStore.Images.Media.DATE_ADDED + " DESC");

        ImageFolder all = new ImageFolder("全部图片");
        // 以目录路径为键，保持第一次出现的顺序
        LinkedHashMap<String, ImageFolder> byDir = new LinkedHashMap<>();
        if (cursor != null) {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String imagePath = cursor.getString(dataColumn);
                // new File normalizes a trailing '/', so path still compares equal to the parent;
                // '/sd/DCIM/Camera/a.jpg' has parent '/sd/DCIM/Camera' and is dropped when path is
                // '/sd/DCIM'.
                File dir = new File(imagePath).getParentFile();
                // LIKE 也会匹配子目录里的图片，只留下该目录自己的
                if (path != null && !dir.getPath().equals(new File(path).getPath())) {
                    continue;
                }
                ImageFolder folder = byDir.get(dir.getPath());
                if (folder == null) {
                    folder = new ImageFolder(dir.getName());
                    byDir.put(dir.getPath(), folder);
                }
                ImageItem item = new ImageItem(imagePath);
                add(all, item);
                add(folder, item);
            }
            cursor.close();
        }

        List<ImageFolder> folders = new ArrayList<>();
        // With no images the list is empty rather than holding a lone empty all-images folder; a
        // null cursor ends the same way.
        if (all.images.size() > 0) {
            folders.add(all);
            folders.addAll(byDir.values());
        }
        return folders;
    }

    private static void add(ImageFolder folder, ImageItem item) {
        // The first image added becomes the cover, which is the newest because rows come newest
        // first.
        if (folder.cover == null) {
            folder.cover = item;
        }
        folder.images.add(item);
    }
}
