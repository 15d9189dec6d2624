/*
 * One image's path and picked flag, shared by each folder listing it.
 */
package com.ralsaren.multiimagepickerplugin;

/**
 * 一张图片。同一张图片在列出它的每个文件夹里都是同一个对象，所以选中状态在每个文件夹里都看得到。
 */
public class ImageItem {
    public String path;
    public boolean isPick;

    public ImageItem(String path) {
        this.path = path;
    }
}
