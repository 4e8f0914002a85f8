package com.drarebex.health.utils;

/**
 * Fills the {0}, {1}... places of a pattern with the arguments as text; null is written "null".
 */
public class MyMessageFormat {

    public static String myFormat(String pattern, Object... args) {
        String result = pattern;
        for (int i = args.length - 1; i >= 0; i--) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
