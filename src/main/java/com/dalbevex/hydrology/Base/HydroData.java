/*
 * Turns nullable readings and timestamp strings into display strings, and returns a dash padded
 * with full-width spaces for null. Two helpers do the rounding. sciCal rounds to a fixed number of
 * decimals, half to even. validNum keeps a number of significant digits and falls back to fixed
 * decimals for magnitudes below one. The public formatters pick the digits for each quantity and
 * call one helper, and often re-parse and reformat the result to pad the decimals. Negative values
 * are rounded on their magnitude, and the sign is added afterwards.
 */
package com.dalbevex.hydrology.Base;

import com.dalbevex.hydrology.Utils.DoubleUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HydroData {

    //保留两位小数，负数按绝对值舍入后再补负号
    public static String getZ(Double data) {
        String valueStr;
        if (data == null) {
            valueStr = "　-　";
        } else if (data >= 0) {
            double valueNum = Double.valueOf(sciCal(data, 2));
            valueStr = String.format("%.2f", valueNum);
        } else {
            // The sign is added back only when the rounded result is non-zero, so -0.004 prints
            // "0.00" rather than "-0.00".
            double valueNum = Double.valueOf(sciCal(Double.valueOf(data * -1), 2));
            valueStr = String.format("%.2f", valueNum);
            if (valueNum != 0) {
                valueStr = "-" + valueStr;
            }
        }
        return valueStr;
    }

    //保留两位小数
    public static String getDZ(Double data) {
        String valueStr;
        if (data == null) {
            valueStr = "　-　";
        } else {
            // String.format uses the default locale, so its decimal separator may differ from the
            // period in sciCal's text.
            valueStr = sciCal(data, 2);
            double valueNum = Double.valueOf(valueStr);
            valueStr = String.format("%.2f", valueNum);
        }
        return valueStr;
    }

    /**
     * 流量格式化
     */
    public static String getQFormat(Double data) {
        String valueStr = "";
        if (data == null) {
            valueStr = "　-　";
        } else {
            // Keeps three significant digits, then pads magnitudes below 10. For example 5.678
            // gives "5.68" and 0.45678 gives "0.457". 1234.5 keeps validNum's "1230" because no
            // branch matches it.
            valueStr = HydroData.validNum(2, data, 3, 3);
            double valueNum = Double.valueOf(valueStr);
            if (1 <= valueNum && valueNum < 10) {
                valueStr = String.format("%.2f", valueNum);
            } else if (-1 >= valueNum && valueNum > -10) {
                valueStr = String.format("%.2f", valueNum);
            } else if (-1 < valueNum && valueNum < 1) {
                valueStr = String.format("%.3f", valueNum);
            }
        }
        return valueStr;
    }

    public static String getH(Double data) {
        return data == null ? "　-　" : HydroData.sciCal(data, 1);
    }

    public static String getP(Double data) {
        return data == null ? "　-　" : HydroData.sciCal(data, 1);
    }

    public static String getT(Double data) {
        return data == null ? "　-　" : HydroData.sciCal(data, 1);
    }

    public static String getFormatData3(Double data) {
        return data == null ? "　-　" : HydroData.sciCal(data, 3);
    }

    public static String getWSWidth(Double data) {
        return data == null ? "　-　" : HydroData.sciCal(data, 0);
    }

    /**
     * Uses fewer decimals as the depth grows: none from 100 up, one from 5 to below 100, and two
     * below 5, negatives included. Null gives an ASCII " - ", unlike the other methods.
     */
    public static String ZDepth(Double D) {
        String result = " - ";
        if (D != null) {
            if (D >= 100) {
                result = HydroData.sciCal(D, 0);
            } else if (D < 100 && D >= 5) {
                result = HydroData.sciCal(D, 1);
            } else {
                result = HydroData.sciCal(D, 2);
            }
        }
        return result;
    }

    /**
     * Both signs follow the same rules on the magnitude. From 1 up, it keeps three significant
     * digits and pads values under 10 to two decimals. Below 1, it keeps two significant digits
     * and shows two decimals from 0.1 up and three from 0.01 up. For example 0.456 gives "0.46"
     * and 0.0456 gives "0.046". Smaller values keep validNum's three-decimal text.
     */
    public static String getQS(Double data) {
        String valueStr = "";
        if (data == null) {
            valueStr = "　-　";
        } else if (data >= 0) {
            if (data >= 1) {
                valueStr = HydroData.validNum(2, data, 3, 3);
                double valueNum = Double.valueOf(valueStr);
                if (valueNum < 10) {
                    valueStr = String.format("%.2f", valueNum);
                }
            } else {
                valueStr = HydroData.validNum(2, data, 2, 3);
                double valueNum = Double.valueOf(valueStr);
                if (valueNum >= 0.1) {
                    valueStr = String.format("%.2f", valueNum);
                } else if (valueNum >= 0.01) {
                    valueStr = String.format("%.3f", valueNum);
                }
            }
        } else {
            Double value = data * -1;
            if (value >= 1) {
                valueStr = HydroData.validNum(2, value, 3, 3);
                double valueNum = Double.valueOf(valueStr);
                if (valueNum < 10) {
                    valueStr = String.format("%.2f", valueNum);
                }
            } else {
                valueStr = HydroData.validNum(2, value, 2, 3);
                double valueNum = Double.valueOf(valueStr);
                if (valueNum >= 0.1) {
                    valueStr = String.format("%.2f", valueNum);
                } else if (valueNum >= 0.01) {
                    valueStr = String.format("%.3f", valueNum);
                }
            }
            // A magnitude that rounded to zero never gets a minus sign.
            if (Double.valueOf(valueStr.replace(',', '.')) != 0) {
                valueStr = "-" + valueStr;
            }
        }
        return valueStr;
    }

    public static String getAArea(Double data) {
        String valueStr = "";
        if (data == null) {
            valueStr = "　-　";
        } else {
            // Keeps three significant digits, with two fixed decimals below one, and pads anything
            // under 10 to two decimals. So 0.5 gives "0.50" and 1234.5 gives "1230".
            valueStr = HydroData.validNum(2, data, 3, 2);
            double valueNum = Double.valueOf(valueStr);
            if (valueNum < 10) {
                valueStr = String.format("%.2f", valueNum);
            }
        }
        return valueStr;
    }

    public static String getVoltage(Double data) {
        return data == null ? "　-　" : HydroData.sciCal(data, 1);
    }

    public static String getPressure(Double data) {
        return data == null ? "　-　" : HydroData.sciCal(data, 1);
    }

    /**
     * 科学计算  保留n位小数
     *
     * @param num    科学计算数字（double类型）
     * @param digits 需要保留的位数
     * @return 科学计算与四舍六入五成双之后的值
     */
    public static String sciCal(double num, int digits) {
        // Rounds num * 10^digits half to even. The fractional part decides, and an exact .5 goes
        // up only when the integer part is odd. Example with digits 2: when DoubleUtil.mul yields
        // 234.5 for 2.345, even 234 stays and the result is "2.34". For 2.355, odd 235 becomes 236
        // and the result is "2.36". The final setScale pads the text to digits places, so 2.3
        // yields "2.30".
        try {
            String returnStr = "0";
            DoubleUtil doubleUtil = new DoubleUtil();
            if (num >= 0) {
                double digitsMath = Math.pow(10, digits);
                double _num = doubleUtil.mul(num, digitsMath);  // 科学计算
                double mod = _num % 1;
                double integer = Math.floor(_num);   // 去小数取整
                if (mod > 0.5) {
                    num = (1 + integer) / digitsMath;     // 大于0.5，证明是5后面还有不是0的数
                } else if (mod < 0.5) {
                    num = integer / digitsMath;
                } else {
                    if (integer % 2 != 0) {
                        integer = integer + 1;
                    }
                    num = integer / digitsMath;
                }
                String str = new Double(num).toString();
                BigDecimal bg = new BigDecimal(str);
                returnStr = bg.setScale(digits, BigDecimal.ROUND_HALF_UP).toString(); //  四舍五入保留n位小数
            } else if (num < 0) {
                // Negative input is rounded on its magnitude and then negated, so halves round the
                // same way on both sides, and -2.345 gives "-2.34". A result that rounds to zero
                // prints without a minus sign, because BigDecimal has no negative zero.
                double digitsMath = Math.pow(10, digits);
                double _num = doubleUtil.mul(num * (-1), digitsMath);  // 科学计算
                double mod = _num % 1;
                double integer = Math.floor(_num);   // 去小数取整
                if (mod > 0.5) {
                    num = (1 + integer) / digitsMath;     // 大于0.5，证明是5后面还有不是0的数
                } else if (mod < 0.5) {
                    num = integer / digitsMath;
                } else {
                    if (integer % 2 != 0) {
                        integer = integer + 1;
                    }
                    num = integer / digitsMath;
                }
                num = num * -1;
                String str = new Double(num).toString();
                BigDecimal bg = new BigDecimal(str);
                returnStr = bg.setScale(digits, BigDecimal.ROUND_HALF_UP).toString(); //  四舍五入保留n位小数
            }
            return returnStr;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * @param type     1 表示正常四舍五入；其他表示特殊四舍五入
     * @param standard 有效位数
     * @param num      固定保留位数
     */
    public static String validNum(int type, double data, int standard, int num) {
        try {
            String returnValue = "";

            // standard is the number of significant digits. With fewer than one there is nothing
            // to keep, so "0" is returned.
            if (standard < 1) {
                return "0";
            }
            if (data >= 1 || data <= -1) {
                DoubleUtil doubleUtil = new DoubleUtil();
                // For magnitudes of one or more, p counts the integer digits of the decimal text,
                // not counting a minus sign. data is divided by 10^(p-1) so one digit stays before
                // the point, rounded to standard-1 decimals, and multiplied back. Example
                // validNum(2, 1234.5, 3, 3): p=4, k=1.2345 rounds to 1.23 and scales back to about
                // 1230.
                String tempStr = String.valueOf(data);
                String parts[] = tempStr.split("\\.");
                int p = parts[0].length();
                if (parts[0].contains("-") && parts[0].length() >= 2) {//如果整数部分包含负号,整数部分的位数-1，减掉负号长度
                    p--;//p为有p个整数
                }
                int temp5 = 1;
                for (int i = 1; i < p; i++) {
                    temp5 = temp5 * 10;
                }
                double k = doubleUtil.div(Double.valueOf(data), Double.valueOf(temp5));
                // type 1 rounds half up through BigDecimal, and any other type uses sciCal's
                // half-to-even rule.
                if (type == 1) {
                    BigDecimal bg = new BigDecimal(new Double(k).toString());
                    k = bg.setScale(standard - 1, BigDecimal.ROUND_HALF_UP).doubleValue();
                } else {
                    k = Double.valueOf(HydroData.sciCal(k, standard - 1));
                }
                k = doubleUtil.mul(k, (double) temp5);
                returnValue = String.valueOf(k);

                // Once k has at least standard integer digits, setScale(0) removes the ".0" text,
                // so about 1230 becomes "1230". A smaller k keeps String.valueOf's form, such as
                // "5.68".
                double limit = Math.pow(10, standard - 1);
                //超过有效位数所能表示的小数时，只保留整数
                if (k >= limit || k <= -1 * limit) {
                    BigDecimal bg = new BigDecimal(new Double(k).toString());
                    returnValue = String.valueOf(bg.setScale(0, BigDecimal.ROUND_HALF_UP));
                }
            } else if (standard < num) {
                DoubleUtil doubleUtil = new DoubleUtil();
                // For magnitudes below one, standard 2 gives a threshold of 0.1. So 0.456 rounds
                // to standard decimals ("0.46"), while 0.0456 rounds to num decimals ("0.046").
                double temp = Math.pow(10, standard - 1);
                Double temp2 = doubleUtil.div(1.0, temp);
                //绝对值大于阈值时按有效位数保留，否则按固定位数保留
                if (data > temp2 || data < -1 * temp2) {
                    returnValue = HydroData.sciCal(data, standard);
                } else {
                    returnValue = HydroData.sciCal(data, num);
                }
            } else {
                // When standard is not below num, magnitudes under one always use num decimals.
                returnValue = HydroData.sciCal(data, num);
            }

            return returnValue;
        } catch (RuntimeException e) {
            throw e;
        }

    }

    /**
     * 小于30舍去，大于30进一，等于30时按分钟奇进偶舍，主要是舍去秒内容
     */
    public static String dateTimeFormat(String time) {
        String target;
        // The literal text "null" is treated the same as a missing value.
        if (time == null || time.isEmpty() || time.equals("null")) {
            target = " - ";
        } else {
            // Only text of 19 or more characters, expected as yyyy-MM-dd HH:mm:ss, is rounded.
            // Shorter strings are returned unchanged.
            if (time.length() >= 19) {
                try {
                    String secondStr = time.substring(17, 19);
                    // The seconds are read from index 17 to 19, so any text after the seconds,
                    // such as a fraction, is ignored.
                    Integer second = Integer.valueOf(secondStr);
                    if (second < 30) {
                        target = time.substring(0, 16);
                    } else {
                        final String format = "yyyy-MM-dd HH:mm:ss";
                        SimpleDateFormat sdf = new SimpleDateFormat(format);
                        // Adding 60 seconds to the parsed epoch time and formatting again carries
                        // into the hour and day, so 12:59:45 becomes 13:00.
                        long timeLong = sdf.parse(time).getTime() / 1000;
                        if (second > 30) {
                            timeLong = timeLong + 60;
                            Date date = new Date(timeLong * 1000);
                            target = sdf.format(date).substring(0, 16);
                        } else {
                            // At exactly 30 seconds the even minute wins: 12:08:30 stays 12:08,
                            // and 12:07:30 becomes 12:08.
                            String minuteStr = time.substring(14, 16);
                            Integer minute = Integer.valueOf(minuteStr);
                            if (minute % 2 == 0) {
                                target = time.substring(0, 16);
                            } else {
                                timeLong = timeLong + 60;
                                Date date = new Date(timeLong * 1000);
                                target = sdf.format(date).substring(0, 16);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or number failure is printed and mapped to the placeholder.
                    e.printStackTrace();
                    target = " - ";
                }
            } else {
                target = time;
            }

        }
        return target;
    }
}
