/*
 * Converts kilogram weights to pounds with one decimal place. It also splits a pound value into
 * whole stone plus leftover pounds, returned as the two strings {stone, pounds}.
 */
package com.util.Unit;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TransFormUnit {

    public static float kgTolb(float kgValue) {
        // Scales to tenths of a pound, truncates, then clears the lowest bit so the tenths count
        // is even. For example, 70 kg gives 1543.22, then 1543, then 1542, and is returned as
        // 154.2.
        double lbValue = ((double) ((int) (10.0f * kgValue * 2.2046d) >> 1)) * 2.0d;
        BigDecimal b_lbValue = new BigDecimal(((float) lbValue) / 10.0f);
        return b_lbValue.setScale(1, RoundingMode.HALF_UP).floatValue();
    }

    public static String[] kgTostlb(float kgValue) {
        double lbValue = ((double) ((int) (10.0f * kgValue * 2.2046d) >> 1)) * 2.0d;
        BigDecimal b_lbValue = new BigDecimal(((float) lbValue) / 10.0f);
        float lbValueFloat = b_lbValue.setScale(1, RoundingMode.HALF_UP).floatValue();

        // The cast binds before the division, so whole pounds are divided. 154.2 lb gives 154 / 14
        // = 11 stone and 154.2 - 154 = 0.2 lb, returned as {"11", "0.2"}; the scale-1 rounding
        // hides the float error in the subtraction.
        int stone = (int) lbValueFloat / 14;
        float lb = lbValueFloat - ((float) stone * 14);
        String lbStr = new BigDecimal(lb).setScale(1, RoundingMode.HALF_UP).toString();
        String stoneStr = String.valueOf(stone);

        String[] data = new String[2];
        data[0] = stoneStr;
        data[1] = lbStr;
        return data;
    }

    public static String[] lbTostlb(float lbValueFloat) {

        int stone = (int) lbValueFloat / 14;
        float lb = lbValueFloat - ((float) stone * 14);
        String lbStr = new BigDecimal(lb).setScale(1, RoundingMode.HALF_UP).toString();
        String stoneStr = String.valueOf(stone);

        String[] data = new String[2];
        data[0] = stoneStr;
        data[1] = lbStr;
        return data;
    }
}
