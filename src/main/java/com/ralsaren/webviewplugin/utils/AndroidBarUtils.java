package com.ralsaren.webviewplugin.utils;

/**
 * 状态栏工具，与视频插件共用同一份实现
 */
public class AndroidBarUtils extends com.ralsaren.videoplugin.video.utils.AndroidBarUtils {
}
