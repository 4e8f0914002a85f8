/*
 * Turns a raw integer weight reading into display text, choosing the decimal shift and the number
 * of places from a division code. The patterns use English symbols, so the separator is '.'
 * whatever the device locale.
 */
package com.drarebex.health.ble.command;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 体重精度转换计算
 */
public class DivisionUtil {
    /**
     * 按精度把体重原始值转换为字符串
     *
     * @param division 精度
     * @param weight   体重原始值
     * @return 格式化后的体重
     */
    public static String getWeightByDivision(int division, float weight) {
        float mW = Float.valueOf(weight);

        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);

        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols
                (Locale.ENGLISH));
        DecimalFormat df1 = new DecimalFormat("0.0", new DecimalFormatSymbols
                (Locale.ENGLISH));
        formatSymbols.setDecimalSeparator('.');
        // Codes 1 and 2 shift two places, e.g. 7000 gives "70.00"; codes 0 and 3 and any other
        // code shift one place, e.g. 700 gives "70.0".
        switch (division) {
            case 0:
                return String.valueOf(df1.format(mW / 10));
            case 1:
                return String.valueOf(df.format(mW / 100));
            case 2:
                return String.valueOf(df.format(mW / 100));
            case 3:
                return String.valueOf(df1.format(mW / 10));
            default:
                return String.valueOf(df1.format(mW / 10));
        }

    }

    /**
     * Only code 2 divides by 100 with two decimals; codes 0, 1 and 3 divide by 10 with one
     * decimal, e.g. 1545 with code 1 gives "154.5". Unboxing a null weight throws
     * NullPointerException.
     */
    public static String getWeightByDivisionLB(int division, Float weight) {
        float mW = Float.valueOf(weight);
        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat df;
        if (division == 2) {
            df = new DecimalFormat("0.00", formatSymbols);
        } else {
            df = new DecimalFormat("0.0", formatSymbols);
        }
        formatSymbols.setDecimalSeparator('.');
        switch (division) {
            case 0:
                return String.valueOf(df.format(mW / 10));
            case 1:
                return String.valueOf(df.format(mW / 10));
            case 2:
                return String.valueOf(df.format(mW / 100));
            case 3:
                return String.valueOf(df.format(mW / 10));
            default:
                // Unknown codes skip the pattern, so the result is the plain Float.toString
                // output, which need not have exactly one decimal place.
                return String.valueOf(mW / 10);
        }
    }

    /**
     * Formats an already scaled value without dividing: codes 1 and 2 round to one or two places,
     * e.g. 70.25 with code 2 gives "70.25"; the other codes return Float.toString, e.g. 70.0f
     * gives "70.0".
     */
    public static String getLBFormat(int division, Float weight) {
        float mW = Float.valueOf(weight);
        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat df;
        if (division == 2) {
            df = new DecimalFormat("0.00", formatSymbols);
        } else {
            df = new DecimalFormat("0.0", formatSymbols);
        }
        formatSymbols.setDecimalSeparator('.');
        switch (division) {
            case 0:
                return String.valueOf(mW);
            case 1:
                return String.valueOf(df.format(mW));
            case 2:
                return String.valueOf(df.format(mW));
            case 3:
                return String.valueOf(mW);
            default:
                return String.valueOf(mW);
        }
    }
}
