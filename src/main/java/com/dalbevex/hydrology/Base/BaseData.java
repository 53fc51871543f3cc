/*
 * Formats nullable numeric readings into display strings. Every method is static and stands alone,
 * returns " - " for null, and otherwise applies the rounding rule chosen for that quantity, from
 * significant digits to a fixed number of decimal places.
 */
package com.dalbevex.hydrology.Base;

import com.dalbevex.hydrology.Utils.DoubleUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class BaseData {
    public static String getQ(Double q){
        String data;
        if (q == null || Double.isNaN(q)) {
            data = " - ";
        } else {
            // Rounds to three significant digits with HALF_UP, then drops trailing zeros. Dividing
            // by one is only the way to apply the MathContext, and String.valueOf gives BigDecimal
            // the short decimal text of the double. For example 1234.5 gives "1230", 0.045678
            // gives "0.0457" and 2.0 gives "2".
            BigDecimal d1 = new BigDecimal(String.valueOf(q));
            BigDecimal d2 = new BigDecimal("1");
            MathContext mathContext = new MathContext(3, RoundingMode.HALF_UP);
            data = d1.divide(d2,mathContext).stripTrailingZeros().toPlainString();
        }
        return data;
    }

    public static String getZ(Double z){
       return z == null ? " - " : String.format("%.2f", z);
    }

    public static String getW(Double w){
        String target;
        if (w == null) {
            target = " - ";
        } else if (Double.isNaN(w)) {
            // NaN gets a placeholder with two spaces on each side, unlike the null case.
            target = "  -  ";
        } else {
            DoubleUtil doubleUtil = new DoubleUtil();
            // Divides by 100 through DoubleUtil.div and shows three decimals, so 12345.0 prints as
            // "123.450".
            target = String.format("%.3f", doubleUtil.div(w, 100.0));
        }
        return target;
    }
    public static String getP(Double p){
        return p == null ? " - " : String.format("%.1f", p);
    }

    public static String getRainP(Double p){
        return p == null ? " - " : String.format("%.2f", p);
    }

    public static String getSection(Double data){
        return data == null ? " - " : String.format("%.2f", data);
    }

    public static String getArea(Double data){
        return data == null ? " - " : String.format("%.0f", data);
    }

    public static String getData2decimal(Double data){
        return data == null ? " - " : String.format("%.2f", data);
    }

    public static String getTDZ(Double data){
        return data == null ? " - " : String.format("%.3f", data);
    }

    public static String getLocation(Double data){
        return  data == null ? " - " : String.format("%.6f", data);
    }
}
