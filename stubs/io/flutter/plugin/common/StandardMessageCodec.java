// Stand-in for the Flutter embedding (the host that loads these plug-ins; no registry serves it).
// Values are handed on as they are: a Dart map arrives as a HashMap and a list as an ArrayList.
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
