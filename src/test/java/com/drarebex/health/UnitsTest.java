/*
 * Plain JUnit checks, without Robolectric, of weight conversion between kg, lb and stone, of
 * weight text in the chosen unit and of whole-year age counting. MyApp.selectWeightUnit is a
 * static shared across the app, so tests set it where they need it and reset() puts it back to 0
 * after each one.
 */
package com.drarebex.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.util.Calendar.DateDistance;
import com.util.Unit.TransFormUnit;

import org.junit.After;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class UnitsTest {

    @After
    public void reset() {
        MyApp.selectWeightUnit = 0;
    }

    @Test
    public void weightConvertsBetweenKgLbAndStone() {
        // 50 kg gives 110.2 lb, one decimal of 50 × 2.2046.
        assertEquals(110.2f, TransFormUnit.kgTolb(50f), 0.001f);
        // Stone comes back as text, whole stone then leftover pounds: 110.2 lb is 7 st (98 lb)
        // plus 12.2 lb.
        assertArrayEquals(new String[]{"7", "12.2"}, TransFormUnit.kgTostlb(50f));
        CountWeight w = new CountWeight();
        w.setKgWeight(70f, false);
        assertEquals(154.2f, w.getLbWeight(), 0.001f);
        // 70 kg is 154.2 lb, which is 11 st (154 lb) with 0.2 lb left over.
        assertEquals(11, w.getStWeight());
        assertEquals(0.2f, w.getStlbWeight(), 0.001f);
        // 10 st 10 lb is 150 lb, read back as 68.0 kg.
        w.setStWeight(10, 10, false);
        assertEquals(68.0f, w.getKgWeight(), 0.001f);
    }

    @Test
    public void weightTextFollowsTheChosenUnit() {
        MyApp.selectWeightUnit = 0;
        // 70.56 shows as 70.5, so the text cuts the second decimal rather than rounding it.
        assertEquals("70.5 kg", MyApp.getUnitData(70.56f, true));
        MyApp.selectWeightUnit = 1;
        assertEquals("110.2lb", MyApp.getUnitData(50f, false));
        MyApp.selectWeightUnit = 2;
        assertEquals("7 st12.2 lb", MyApp.getUnitData(50f, true));
    }

    @Test
    public void ageCountsWholeYears() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // The day before the 30th birthday the age is still 29; on the day it becomes 30.
        assertEquals(29, DateDistance.getDistanceDate(f.parse("2024-03-14"), f.parse("1994-03-15"))[0]);
        assertEquals(30, DateDistance.getDistanceDate(f.parse("2024-03-15"), f.parse("1994-03-15"))[0]);
        assertEquals(0, new UserInfo().getAge());
    }
}
