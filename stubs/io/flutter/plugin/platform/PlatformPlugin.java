// Stand-in for the Flutter embedding (the host that loads these plug-ins; no registry serves it).
// The engine's default handler of the platform channel: it reads and sets the Android clipboard.
package io.flutter.plugin.platform;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;

public class PlatformPlugin implements PlatformChannel.PlatformMessageHandler {
    private final ClipboardManager clipboard;

    public PlatformPlugin(Activity activity, PlatformChannel platformChannel) {
        clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        platformChannel.setPlatformMessageHandler(this);
    }

    @Override
    public CharSequence getClipboardData() {
        ClipData clip = clipboard.getPrimaryClip();
        return clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
    }

    @Override
    public void setClipboardData(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
