/*
 * Names the result extra that holds a saved image path and reads it back, null when absent.
 */
package com.ralsaren.multiimagepickerplugin.opencv;

import android.content.Intent;

public class IDCardCamera {
    /** 拍照结果里保存图片路径的 extra */
    public static final String IMAGE_PATH = "image_path";

    /**
     * 取出拍照页返回的图片路径；没有保存图片时为 null。
     */
    public static String getImagePath(Intent data) {
        return data.getStringExtra(IMAGE_PATH);
    }
}
