// Stand-in for the SmartCropper paper-cropping library (native OpenCV; not served by any registry):
// only the corner finder that the exam-paper camera calls. A simple real detection: the pixels
// brighter than halfway between the image's darkest and brightest are the paper, and its corners
// are the extreme points of that light region.
package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

public class SmartCropper {

    /** Below this spread of brightness the image has no light region on a darker ground. */
    private static final int MIN_CONTRAST = 40;

    /**
     * Finds a light quadrilateral on a darker ground.
     * @return its corners in bitmap coordinates, in the order top-left, top-right, bottom-right,
     *         bottom-left; null when the image has no such region
     */
    public static Point[] scan(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int min = 255;
        int max = 0;
        for (int i = 0; i < pixels.length; i++) {
            int luma = luma(pixels[i]);
            pixels[i] = luma;
            min = Math.min(min, luma);
            max = Math.max(max, luma);
        }
        if (max - min < MIN_CONTRAST) {
            return null;
        }
        int threshold = (min + max) / 2;
        Point topLeft = null;
        Point topRight = null;
        Point bottomRight = null;
        Point bottomLeft = null;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (pixels[y * width + x] <= threshold) {
                    continue;
                }
                if (topLeft == null) {
                    topLeft = new Point(x, y);
                    topRight = new Point(x, y);
                    bottomRight = new Point(x, y);
                    bottomLeft = new Point(x, y);
                    continue;
                }
                if (x + y < topLeft.x + topLeft.y) {
                    topLeft.set(x, y);
                }
                if (x - y > topRight.x - topRight.y) {
                    topRight.set(x, y);
                }
                if (x + y > bottomRight.x + bottomRight.y) {
                    bottomRight.set(x, y);
                }
                if (y - x > bottomLeft.y - bottomLeft.x) {
                    bottomLeft.set(x, y);
                }
            }
        }
        return new Point[]{topLeft, topRight, bottomRight, bottomLeft};
    }

    private static int luma(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }
}
