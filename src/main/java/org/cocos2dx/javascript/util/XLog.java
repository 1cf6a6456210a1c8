/*
 * Logger under the single tag "pk" that prefixes each message with the caller's file, line number
 * and method. The static i, d, e and v methods forward to one shared TaggedLogger. It prints a
 * message only when its Android priority is at least the configured level.
 */
package org.cocos2dx.javascript.util;

import android.util.Log;

/**
 * log tool
 */
public class XLog {
    /**
     * Shared by all static methods, so a setLevel call applies everywhere at once.
     */
    private static TaggedLogger instance = getLogger("pk");

    /**
     * default level is error
     * @param lvl Log.LEVEL
     *            verbose=2、debug=3、info=4、warn=5、error=6、assert=7、none=8
     */
    public static void setLevel(int lvl) {
        instance.setLevel(lvl);
    }

    private static class TaggedLogger {
        private String tag = null;
        /**
         * Default ERROR: only e prints; i, d and v are suppressed until the level is lowered.
         */
        private int level = Log.ERROR;

        public TaggedLogger(String tag) {
            this.tag = tag;
        }

        private String format(String msg) {
            try {
                // Index 5 depends on the exact call depth through getStackTrace, format, the level
                // method and the static wrapper; output looks like "[Util.java:N selectPhoto]
                // msg".
                StackTraceElement stack = Thread.currentThread().getStackTrace()[5];
                return String.format("[%s:%d %s] %s", stack.getFileName(), stack.getLineNumber(), stack.getMethodName(), msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return msg;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void info(String msg) {
            // Returns early when INFO (4) is below the level, e.g. at the default ERROR (6).
            if (Log.INFO < level) {
                return;
            }
            msg = format(msg);
            Log.i(tag, msg);
        }

        public void debug(String msg) {
            if (Log.DEBUG < level) {
                return;
            }

            msg = format(msg);
            Log.d(tag, msg);
        }

        public void error(String msg) {
            // Setting level 7 or 8 also silences errors.
            if (Log.ERROR < level) {
                return;
            }
            msg = format(msg);
            Log.e(tag, msg);
        }

        public void verbose(String msg) {
            if (Log.VERBOSE < level) {
                return;
            }
            msg = format(msg);
            Log.v(tag, msg);
        }
    }

    private static TaggedLogger getLogger(String tag) {
        return new TaggedLogger(tag);
    }

    public static void i(String message) {
        instance.info(message);
    }

    public static void d(String message) {
        instance.debug(message);
    }

    public static void e(String message) {
        instance.error(message);
    }

    public static void v(String message) {
        instance.verbose(message);
    }

}
