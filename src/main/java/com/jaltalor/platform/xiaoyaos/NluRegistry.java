/*
 * Keeps one handler class in a static field. Launcher.launch makes a fresh instance of that class
 * for each sentence through its no-argument constructor and passes it the context, text and
 * callback. The callback gets an error instead when no class is registered or no instance can be
 * made.
 */
package com.jaltalor.platform.xiaoyaos;

import android.content.Context;

import com.jaltalor.platform.sdk.xiaoyaos.NluCallback;

/** The registered sentence handler and the launcher that hands it a sentence. */
public class NluRegistry {
    private static Class<? extends Handler> handlerClass;

    public static void register(Class<? extends Handler> handler) {
        handlerClass = handler;
    }

    public interface Handler {
        void handle(Context context, String text, NluCallback callback);
    }

    public enum Launcher {
        instance;

        public void launch(Context context, String text, NluCallback callback) {
            if (handlerClass == null) {
                callback.onError("no handler registered");
                return;
            }
            try {
                handlerClass.newInstance().handle(context, text, callback);
            } catch (ReflectiveOperationException e) {
                callback.onError(e.toString());
            }
        }
    }
}
