/*
 * Returns the absolute path of the images folder under the app's cache directory, creating the
 * folder first when missing.
 */
package com.ralsaren.multiimagepickerplugin.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * 图片缓存目录：应用缓存目录下的 images 文件夹，不存在时创建。
     */
    public static String getImageCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
