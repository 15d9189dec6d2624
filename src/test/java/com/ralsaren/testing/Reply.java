/*
 * Records the reply to one channel call: each of the three callbacks adds to count and keeps its
 * own payload, so tests can check that a call was answered exactly once and how.
 */
package com.ralsaren.testing;

import io.flutter.plugin.common.MethodChannel;

/** The Dart side's record of one method call's reply. */
public class Reply implements MethodChannel.Result {
    /**
     * Counts callbacks of every kind; a value above 1 means the call was answered more than once.
     */
    public int count;
    public Object value;
    public String errorCode;
    public boolean notImplemented;

    @Override
    public void success(Object result) {
        count++;
        value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        count++;
        this.errorCode = errorCode;
    }

    @Override
    public void notImplemented() {
        count++;
        notImplemented = true;
    }
}
