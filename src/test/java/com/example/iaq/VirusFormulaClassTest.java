/*
 * Checks static helpers of VirusFormulaClass against fixed numbers: getAQI, which turns a reading
 * inside a threshold band into an index, GetVirusIndex, which sorts an index into levels 0 to 3 at
 * 50, 100 and 250, and GetVirusValue, which gives -1 when its fourth argument is -1. The tests
 * share no state.
 */
package com.example.iaq;

import static org.junit.Assert.assertEquals;

import com.example.iaq.Utils.VirusFormulaClass;

import org.junit.Test;

public class VirusFormulaClassTest {

    @Test
    public void aqiMapsEachStatesBandOntoItsIndexBand() {
        float[][] co = VirusFormulaClass.THRESHOLD_CO;
        assertEquals(0, VirusFormulaClass.getAQI(co, (byte) 0, co[0][0]));
        assertEquals(50, VirusFormulaClass.getAQI(co, (byte) 0, co[0][1]));
        assertEquals(50, VirusFormulaClass.getAQI(co, (byte) 1, co[1][0]));
        assertEquals(100, VirusFormulaClass.getAQI(co, (byte) 1, co[1][1]));
        assertEquals(250, VirusFormulaClass.getAQI(co, (byte) 2, co[2][1]));
        assertEquals(500, VirusFormulaClass.getAQI(co, (byte) 3, co[3][1]));
        float[][] co2 = VirusFormulaClass.THRESHOLD_CO2;
        // The midpoint of the CO2 state 2 band gives 175, halfway between 100 and 250, so the
        // mapping is expected to be linear within each band.
        assertEquals(175, VirusFormulaClass.getAQI(co2, (byte) 2, (co2[2][0] + co2[2][1]) / 2));
        // States outside 0 to 3 give -1.
        assertEquals(-1, VirusFormulaClass.getAQI(co, (byte) -1, 1));
        assertEquals(-1, VirusFormulaClass.getAQI(VirusFormulaClass.THRESHOLD_TVOC, (byte) 4, 1));
    }

    @Test
    public void virusIndexBands() {
        assertEquals(0, VirusFormulaClass.GetVirusIndex(49.9f));
        assertEquals(1, VirusFormulaClass.GetVirusIndex(50));
        assertEquals(1, VirusFormulaClass.GetVirusIndex(99.9f));
        assertEquals(2, VirusFormulaClass.GetVirusIndex(100));
        assertEquals(2, VirusFormulaClass.GetVirusIndex(249.9f));
        assertEquals(3, VirusFormulaClass.GetVirusIndex(250));
    }

    @Test
    public void virusValueRisesInColdDryAirAndHasNoResultWithoutAnIndex() {
        assertEquals(80, VirusFormulaClass.GetVirusValue(23, 45, 80, 69, 34), 0.01);
        assertEquals(120, VirusFormulaClass.GetVirusValue(10, 20, 40, 96, 34), 0.01);
        assertEquals(500, VirusFormulaClass.GetVirusValue(0, 0, 450, 0, 0), 0.01);
        assertEquals(-1, VirusFormulaClass.GetVirusValue(23, 45, 80, -1, 34), 0.01);
    }
}
