/*
 * Creates one QZVideoView for each platform view that Flutter requests, passing the stored
 * activity, the shared messenger, the view id and the decoded creation params.
 */
package com.ralsaren.videoplugin.video.view;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class QZViewFactory extends PlatformViewFactory {

    private Activity activity;
    private final BinaryMessenger messenger;

    public QZViewFactory(Activity activity, BinaryMessenger messenger) {
        // StandardMessageCodec decodes the creation args, so a Dart map arrives here as a Map.
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.activity = activity;
    }

    /**
     * Views created after this call get the new activity, and views that already exist keep the
     * one they were built with.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public PlatformView create(Context context, int id, Object o) {
        // The args must be a non-null map, because QZVideoView calls containsKey on them.
        return new QZVideoView(activity, context, messenger, id, (Map<String, Object>) o);
    }
}
