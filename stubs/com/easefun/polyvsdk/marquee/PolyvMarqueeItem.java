// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// one running text (marquee) over the video: its text and how it looks, set with fluent setters.
// The stand-in's marquee is still text with no stroke, so style, timing and stroke settings change
// nothing.
package com.easefun.polyvsdk.marquee;

public class PolyvMarqueeItem {
    String text;
    int size;
    int color;
    int textAlpha;

    public PolyvMarqueeItem setStyle(int style) {
        return this;
    }

    public PolyvMarqueeItem setDuration(int duration) {
        return this;
    }

    public PolyvMarqueeItem setText(String text) {
        this.text = text;
        return this;
    }

    public PolyvMarqueeItem setSize(int size) {
        this.size = size;
        return this;
    }

    public PolyvMarqueeItem setColor(int color) {
        this.color = color;
        return this;
    }

    /** 0..100 */
    public PolyvMarqueeItem setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
        return this;
    }

    public PolyvMarqueeItem setInterval(int interval) {
        return this;
    }

    public PolyvMarqueeItem setLifeTime(int lifeTime) {
        return this;
    }

    public PolyvMarqueeItem setTweenTime(int tweenTime) {
        return this;
    }

    public PolyvMarqueeItem setHasStroke(boolean hasStroke) {
        return this;
    }

    public PolyvMarqueeItem setBlurStroke(boolean blurStroke) {
        return this;
    }

    public PolyvMarqueeItem setStrokeWidth(int strokeWidth) {
        return this;
    }

    public PolyvMarqueeItem setStrokeColor(int strokeColor) {
        return this;
    }

    public PolyvMarqueeItem setReappearTime(int reappearTime) {
        return this;
    }

    /** 0..100 */
    public PolyvMarqueeItem setStrokeAlpha(int strokeAlpha) {
        return this;
    }
}
