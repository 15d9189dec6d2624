/*
 * Changing this string breaks view creation unless the Dart side uses the new name too.
 */
package com.ralsaren.videoplugin.video.view;

/**
 * QZVideoView 平台视图的类型名，Dart 端用同一个名字创建视图
 */
public class QZViewPlugin {
    public static final String NATIVE_VIEW_TYPE_ID = "com.ralsaren.videoplugin.video.view.QZVideoView";
}
