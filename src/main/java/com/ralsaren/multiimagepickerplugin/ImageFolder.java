/*
 * Holds a folder's name, cover and images, as ImageDataSource fills them in.
 */
package com.ralsaren.multiimagepickerplugin;

import java.util.ArrayList;

/**
 * 一个图片文件夹：名字、封面（第一张图片）和它的图片。
 */
public class ImageFolder {
    public String name;
    public ImageItem cover;
    public ArrayList<ImageItem> images = new ArrayList<>();

    public ImageFolder(String name) {
        this.name = name;
    }
}
