package com.drarebex.health.utils;

import com.util.Unit.TransFormUnit;

/**
 * Weights in pounds and in stone and pounds, as the scales round them.
 */
public class UnitUtilsV3 {

    public static class LtImpl {
        public final String st;
        public final String lb;

        LtImpl(String st, String lb) {
            this.st = st;
            this.lb = lb;
        }
    }

    public static float kgToLb(float kg) {
        return TransFormUnit.kgTolb(kg);
    }

    public static LtImpl kgToSt(float kg) {
        String[] stlb = TransFormUnit.kgTostlb(kg);
        return new LtImpl(stlb[0], stlb[1]);
    }
}
