/*
 * Draws, over the camera preview, a green closed outline through the points given to setPoints, in
 * array order.
 */
package com.ralsaren.multiimagepickerplugin.opencv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * 盖在相机预览上，画出识别到的试卷四角连成的框。
 */
public class MyPreview extends View {
    private Point[] points;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public MyPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    /**
     * 设置四角（左上、右上、右下、左下）；传 null 清除。
     */
    public void setPoints(Point[] points) {
        this.points = points;
        // invalidate schedules onDraw, so a new array, or null to clear, shows on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points == null) {
            return;
        }
        // Path and Paint are reused across draws; reset drops the previous outline, and close
        // joins the last point back to the first, so four corners give four edges.
        path.reset();
        for (int i = 0; i < points.length; i++) {
            if (i == 0) {
                path.moveTo(points[i].x, points[i].y);
            } else {
                path.lineTo(points[i].x, points[i].y);
            }
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
