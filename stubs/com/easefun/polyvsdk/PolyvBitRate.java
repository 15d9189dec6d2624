// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// the bitrates a video can be played at, each with the number that travels in intents.
package com.easefun.polyvsdk;

public enum PolyvBitRate {
    /** 自动 */
    ziDong(0);

    private final int num;

    PolyvBitRate(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
