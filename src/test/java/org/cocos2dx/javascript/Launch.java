/*
 * Works as a manual driver rather than a check: it asserts nothing, so it passes unless a call
 * throws, and its output is the trace. Robolectric's log goes to standard output, and each call
 * prints its line and return value. After the main looper is idled, every activity the call
 * started is printed as an intent URI.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.javascript.util.Util;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Starts the app and makes the calls in the file -Dcalls names, a line "method arg…" each. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        // Sends Robolectric's log, including every evalString script, to the console alongside the
        // call lines.
        ShadowLog.stream = System.out;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Trimming and splitting on runs of whitespace give the method name first and then one
            // word per argument, so an argument cannot contain a space; an empty line matches no
            // method.
            String[] words = line.trim().split("\\s+");
            for (Method method : Util.class.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // Matching uses only the name and the argument count, so every public Util method
                // that fits, overloads included, is invoked.
                if (!method.getName().equals(words[0]) || types.length != words.length - 1) {
                    continue;
                }
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // int parameters are parsed, so "vibrate 100" calls Util.vibrate(100); any
                    // other parameter gets the word as a String, and a non-number for an int
                    // throws NumberFormatException.
                    args[i] = types[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
                }
                // invoke with a null target serves static methods; a void method prints null as
                // its result.
                System.out.println("> " + line + " -> " + method.invoke(null, args));
                shadowOf(Looper.getMainLooper()).idle();
                // Drains the started-activity queue so that each intent is printed under the call
                // that started it.
                for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    System.out.println("started " + intent.toUri(0));
                }
            }
        }
    }
}
