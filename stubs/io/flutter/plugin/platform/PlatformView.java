// Stand-in for the Flutter embedding (the host that loads these plug-ins; no registry serves it).
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
