/*
 * Treats a null or zero-length string as empty; whitespace counts as content.
 */
package com.brimevia.gameservice.common.util;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
