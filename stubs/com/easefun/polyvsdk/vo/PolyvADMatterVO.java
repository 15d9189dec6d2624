// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// one advertisement shown before a video, with the address its click opens.
package com.easefun.polyvsdk.vo;

public class PolyvADMatterVO {
    private final String addrUrl;

    public PolyvADMatterVO(String addrUrl) {
        this.addrUrl = addrUrl;
    }

    public String getAddrUrl() {
        return addrUrl;
    }
}
