/*
 * Joins strings with a separator through Android's TextUtils.join.
 */
package com.galbevia.celeb.util;

import android.text.TextUtils;

import java.util.List;

public class Utils {

    public static String joinList(List<String> list, String separator) {
        return TextUtils.join(separator, list);
    }
}
