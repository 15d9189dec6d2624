// Stand-in for the Flutter embedding (the host that loads these plug-ins; no registry serves it).
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
