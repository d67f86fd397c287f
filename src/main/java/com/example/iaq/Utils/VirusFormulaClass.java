package com.example.iaq.Utils;

/**
 * Index values on the monitor's scale: bands 0-50 good, 50-100 normal, 100-250 bad, 250-500 hazard.
 */
public class VirusFormulaClass {
    /** Concentration band {low, high} of each state, good to hazard: CO in ppm. */
    public static final float[][] THRESHOLD_CO = {{0, 2}, {2, 9}, {9, 15}, {15, 50}};
    /** CO2 in ppm. */
    public static final float[][] THRESHOLD_CO2 = {{0, 700}, {700, 1000}, {1000, 2000}, {2000, 5000}};
    /** TVOC in ppb. */
    public static final float[][] THRESHOLD_TVOC = {{0, 220}, {220, 660}, {660, 2200}, {2200, 5500}};
    private static final int[][] INDEX_BAND = {{0, 50}, {50, 100}, {100, 250}, {250, 500}};

    /** Maps a concentration inside its state's band onto that state's index band; -1 for a state outside 0-3. */
    public static int getAQI(float[][] threshold, byte state, float value) {
        if (state < 0 || state > 3) {
            return -1;
        }
        float[] band = threshold[state];
        int[] index = INDEX_BAND[state];
        return Math.round((index[1] - index[0]) * (value - band[0]) / (band[1] - band[0]) + index[0]);
    }

    /**
     * Viruses last longer in dirty, cold and dry air: the worst of the PM2.5, CO2 and TVOC indexes,
     * raised by up to a quarter below 20 degrees and up to a quarter below 40 % humidity, capped at 500;
     * -1 when an index is -1.
     */
    public static float GetVirusValue(float temp, float hum, int pm2p5Index, int co2Index, int tvocIndex) {
        if (pm2p5Index == -1 || co2Index == -1 || tvocIndex == -1) {
            return -1;
        }
        float cold = Math.min(Math.max((20 - temp) / 20, 0), 1);
        float dry = Math.min(Math.max((40 - hum) / 40, 0), 1);
        float value = Math.max(pm2p5Index, Math.max(co2Index, tvocIndex)) * (1 + (cold + dry) / 4);
        return Math.min(value, 500);
    }

    /** The band of a virus value: 0 good, 1 normal, 2 bad, 3 hazard. */
    public static byte GetVirusIndex(float value) {
        if (value < 50) return 0;
        if (value < 100) return 1;
        if (value < 250) return 2;
        return 3;
    }
}
