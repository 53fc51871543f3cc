/*
 * Exact decimal arithmetic for readings: each operation goes through BigDecimal built from the
 * values' decimal text, so 0.1 + 0.2 gives 0.3 rather than 0.30000000000000004.
 */
package com.dalbevex.hydrology.Utils;

import java.math.BigDecimal;

public class DoubleUtil {
    /**
     * Decimal places kept by div.
     */
    private static final int DEF_DIV_SCALE = 10;

    public double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /**
     * Adds a value given as text, such as the formatted rainfall "12.5". Text that is not a number
     * (for example the " - " placeholder) adds nothing.
     */
    public double add(double v1, String v2) {
        try {
            return new BigDecimal(Double.toString(v1)).add(new BigDecimal(v2.trim())).doubleValue();
        } catch (RuntimeException e) {
            return v1;
        }
    }

    public double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /**
     * Rounds half up to DEF_DIV_SCALE places. Division by zero throws ArithmeticException.
     */
    public double div(double v1, double v2) {
        return new BigDecimal(Double.toString(v1))
                .divide(new BigDecimal(Double.toString(v2)), DEF_DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
