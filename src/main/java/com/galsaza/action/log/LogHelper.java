/*
 * Gives the action and setup code short log calls that pass straight to AppLogger: e goes to
 * error, warn to warning, info to info, and log and both d forms go to debug level.
 */
package com.galsaza.action.log;

/** Log calls of the device actions and setup flows, written to the app's log. */
public class LogHelper {

    public static class ActionLogger {

        public static void e(String tag, String msg) {
            AppLogger.error(tag, msg);
        }

        public static void log(String tag, String msg) {
            AppLogger.log(tag, msg);
        }

        public static void info(String tag, String msg) {
            AppLogger.info(tag, msg);
        }

        public static void warn(String tag, String msg) {
            AppLogger.logWarn(tag, msg);
        }

        /**
         * Logs under AppLogger's default tag.
         */
        public static void d(String msg) {
            AppLogger.debug(msg);
        }

        public static void d(String tag, String msg) {
            AppLogger.debug(tag, msg);
        }
    }
}
