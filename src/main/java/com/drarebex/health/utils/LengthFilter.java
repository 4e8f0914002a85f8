package com.drarebex.health.utils;

import android.text.InputFilter;

/**
 * Keeps a text to at most the given number of characters.
 */
public class LengthFilter extends InputFilter.LengthFilter {

    public LengthFilter(int max) {
        super(max);
    }
}
