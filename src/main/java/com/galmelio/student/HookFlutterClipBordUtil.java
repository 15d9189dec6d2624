/*
 * Wraps the object held in PlatformChannel's field "a" of a running Flutter engine in a dynamic
 * proxy that answers getClipboardData with an empty string, so clipboard reads made through that
 * channel get no text. Every other call is passed on to the wrapped object. hookClipBoard works on
 * the engine's current PlatformChannel, so it has to run before the clipboard reads it should
 * catch.
 */
package com.galmelio.student;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class HookFlutterClipBordUtil {
    public static class IClipboardInvocationHandler implements InvocationHandler {
        private Object target;
	
        public IClipboardInvocationHandler(Object target) {
            this.target = target;
        }
	
        @Override
        public Object invoke (Object proxy , Method method , Object[] args ) throws Throwable {
            // Only the method name is checked, so any method called getClipboardData is caught,
            // whatever its arguments.
            if ("getClipboardData".equals(method.getName())) {
				// hook住后禁止复制内容
				return "";
			}
            // Every other interface call reaches the saved object with the same arguments.
            return method.invoke(target, args);
        }
	}
	
	public static void hookClipBoard(FlutterEngine flutterEngine) {
		try {
			Class<?> platformMessageHandlerClass = Class.forName(PlatformChannel.PlatformMessageHandler.class.getName());
			// The lookup is by name. If no such field exists, NoSuchFieldException is caught below
			// and the channel is left as it was.
			Field sPlatformMessageHandlerField = PlatformChannel.class.getDeclaredField("a");
			if(sPlatformMessageHandlerField == null) {
				return;
			}
			
			// This lets the read and the write below work even when the field is not public.
			sPlatformMessageHandlerField.setAccessible(true);
			PlatformChannel mPlatformChannel = flutterEngine.getPlatformChannel();
			Object mPlatformMessageHandler = sPlatformMessageHandlerField.get(mPlatformChannel);
			Object oIClipboardProxy = Proxy.newProxyInstance(
					platformMessageHandlerClass.getClassLoader(),
					new Class<?>[]{platformMessageHandlerClass},
					new IClipboardInvocationHandler(mPlatformMessageHandler)
			);
			// Each call wraps whatever the field holds at that moment. Hooking twice puts one
			// proxy inside another, and the outer one still answers first.
			sPlatformMessageHandlerField.set(mPlatformChannel, oIClipboardProxy);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
