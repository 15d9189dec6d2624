// Stand-in for the video cloud's player SDK (a renderer and a server; not served by any registry):
// helpers of the SDK; getExceptionFullMessage gives an exception's text with its stack trace.
package com.easefun.polyvsdk;

import java.io.PrintWriter;
import java.io.StringWriter;

public class PolyvSDKUtil {

    /**
     * The exception's stack trace as text, cut after maxLines lines; a negative maxLines keeps all.
     */
    public static String getExceptionFullMessage(Throwable e, int maxLines) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        String full = writer.toString();
        if (maxLines < 0) {
            return full;
        }
        String[] lines = full.split("\n");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < lines.length && i < maxLines; i++) {
            builder.append(lines[i]).append('\n');
        }
        return builder.toString();
    }
}
