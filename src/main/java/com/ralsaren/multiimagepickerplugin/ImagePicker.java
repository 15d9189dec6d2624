/*
 * Process-wide singleton holding the current multi-pick selection: an ordered list of picked
 * items, a cap set by setPickMax, and an isMax flag that turns true when the list reaches the cap.
 * One optional listener receives the cap and the current size after each successful add or remove,
 * and once when it is registered. setPickMax also clears the previous selection, so it belongs at
 * the start of each pick session.
 */
package com.ralsaren.multiimagepickerplugin;

import java.util.ArrayList;

public class ImagePicker {
    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialization runs only once.
     */
    private static class Instance {
        private static ImagePicker instance = new ImagePicker();
    }

    private int maxCount;
    private DataChangeListener listener;
    /**
     * The order of this list is the pick order, and the numbers from findIndex come from it.
     */
    public ArrayList<ImageItem> list = new ArrayList<>();
    public Boolean isMax = false;

    public static ImagePicker getInstance() {
        return Instance.instance;
    }

    private ImagePicker() {
    }

    interface DataChangeListener {
        void onDataChanged(int maxCount, int current);
    }

    public void addDataChangeListener(DataChangeListener l) {
        listener = l;
        listener.onDataChanged(maxCount, list.size());
    }

    public boolean addItem(ImageItem item) {
        // Before setPickMax is called, maxCount is 0, so every add is refused. With a cap of 3 and
        // two items held, a third add returns true and sets isMax.
        if (list.size() < maxCount) {
            list.add(item);
            if(maxCount == list.size()) {
                isMax = true;
            }
            if (listener != null) {
                listener.onDataChanged(maxCount, list.size());
            }
            return true;
        } else {
            return false;
        }
    }

    public String findIndex(ImageItem item) {
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            // Matching uses equals, and the first equal element gives the number.
            if (item.equals(list.get(i))) {
                index = i+1;
                break;
            }
        }
        return index != 0 ? index + "" : "";
    }

    public void removeDataChangeListener() {
        listener = null;
    }

    public void removeItem(ImageItem item) {
        list.remove(item);
        // isMax is cleared even when the item was not in the list.
        isMax = false;
        if (listener != null) {
            listener.onDataChanged(maxCount, list.size());
        }
    }

    public void setPickMax(int max) {
        maxCount = max;
        list.clear();
        isMax = false;
    }
}
