// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// the view over the video that shows the marquee items' texts, each in its size, colour and alpha
// (still, at the top left; the stand-in does not animate them). An item added again is kept once.
package com.easefun.polyvsdk.marquee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

public class PolyvMarqueeView extends View {
    private final ArrayList<PolyvMarqueeItem> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PolyvMarqueeView(Context context) {
        super(context);
    }

    public PolyvMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addItem(PolyvMarqueeItem item) {
        if (!items.contains(item)) {
            items.add(item);
        }
        // Only redraws: the layout is left alone, as the caller adds items from a layout pass.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = 0;
        for (PolyvMarqueeItem item : items) {
            if (item.text == null) {
                continue;
            }
            float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, item.size, getResources().getDisplayMetrics());
            paint.setTextSize(size);
            paint.setColor(item.color);
            paint.setAlpha(item.textAlpha * 255 / 100);
            y += size;
            canvas.drawText(item.text, 0, y, paint);
        }
    }
}
