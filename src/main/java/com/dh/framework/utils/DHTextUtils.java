/*
 * Null-safe text checks: null counts as empty, and isPattern needs the regex to match the whole
 * input and is false for null.
 */
package com.dh.framework.utils;

import java.util.regex.Pattern;

public class DHTextUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isPattern(String input, String regex) {
        return input != null && Pattern.matches(regex, input);
    }
}
