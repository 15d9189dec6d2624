/*
 * Converts an NV21 camera frame to an ARGB Bitmap in integer arithmetic, and writes a Bitmap to a
 * file.
 */
package com.ralsaren.multiimagepickerplugin.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * 把相机预览帧（NV21：先是 width*height 个亮度 Y，再是每 2x2 像素一组的 V、U）转成 Bitmap。
     * @param nv21 预览帧数据
     * @param width 预览宽度
     * @param height 预览高度
     */
    public static Bitmap getBitmapFromByte(byte[] nv21, int width, int height) {
        int[] colors = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            // Each pair of rows shares one chroma row: rows 0 and 1 read it at frameSize, rows 2
            // and 3 at frameSize + width.
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                // x & ~1 rounds down to even, so x = 3 reads its V,U pair at uvRow + 2 and uvRow +
                // 3.
                int uvIndex = uvRow + (x & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                // The coefficients are over 1024, about 1.402, 0.344, 0.714 and 1.772; with V and
                // U at 128 both offsets are 0 and the pixel is grey at its brightness.
                int r = clamp(luma + ((1436 * v) >> 10));
                int g = clamp(luma - ((352 * u + 731 * v) >> 10));
                int b = clamp(luma + ((1815 * u) >> 10));
                colors[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    /**
     * 保存图片到文件，成功返回 true。
     */
    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality 100; the compress result is returned, any IOException gives false, and the
            // stream is closed in finally either way.
            boolean result = bitmap.compress(format, 100, out);
            out.flush();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
