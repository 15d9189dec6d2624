// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// the SDK's client, which keeps the account settings (user id and tokens) that the app hands it.
package com.easefun.polyvsdk;

import android.content.Context;

public class PolyvSDKClient {
    private static PolyvSDKClient instance;

    private String userId;
    private String readToken;
    private String writeToken;
    private Context context;
    private boolean initialized;

    public static synchronized PolyvSDKClient getInstance() {
        if (instance == null) {
            instance = new PolyvSDKClient();
        }
        return instance;
    }

    public void setConfig(String userId, String readToken, String writeToken, Context context) {
        this.userId = userId;
        this.readToken = readToken;
        this.writeToken = writeToken;
        this.context = context.getApplicationContext();
    }

    public void initSetting(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        initialized = true;
    }
}
