/*
 * Builds display strings for a four-part version number, for a temperature converted between
 * Fahrenheit and Celsius, and for a clock time or time range in 24-hour or 12-hour form.
 * formatTemperature hands the arithmetic to toCelsius and the two Fahrenheit converters, and
 * formatTimeRange joins two formatTime results. formatTemperature and the 12-hour form of
 * formatTime return an empty string for inputs outside their handled ranges.
 */
package app.util;

import android.content.Context;

import app.resources.ids.StringIds;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class FormatUtils {

    /**
     * verA supplies two parts: below 10 it becomes the major number with minor 0; otherwise its
     * tens and units digits become major and minor. verB, verC and verD are each padded to two
     * digits and joined without separators. Example: (12, 3, 4, 15) gives "V1.2.030415" and (5, 1,
     * 2, 3) gives "V5.0.010203".
     */
    public static String formatVersion(int verA,int verB, int verC, int verD){
        StringBuilder versionStringBuilder = new StringBuilder();
        //verA
        if (verA < 10) {
            versionStringBuilder.append("V");
            versionStringBuilder.append(verA);
            versionStringBuilder.append(".");
            versionStringBuilder.append(0);
            versionStringBuilder.append(".");
        } else {
            versionStringBuilder.append("V");
            versionStringBuilder.append(verA / 10);
            versionStringBuilder.append(".");
            versionStringBuilder.append(verA % 10);
            versionStringBuilder.append(".");
        }
        //verb
        if (verB < 10) {
            versionStringBuilder.append("0");
            versionStringBuilder.append(verB);

            if (verC < 10) {
                versionStringBuilder.append("0");
                versionStringBuilder.append(verC);
                if (verD < 10) {
                    versionStringBuilder.append("0");
                    versionStringBuilder.append(verD);
                } else {
                    versionStringBuilder.append(verD);
                }
            } else {
                versionStringBuilder.append(verC);
                if (verD < 10) {
                    versionStringBuilder.append("0");
                    versionStringBuilder.append(verD);
                } else {
                    versionStringBuilder.append(verD);
                }
            }

        } else {
            versionStringBuilder.append(verB);
            if (verC < 10) {
                versionStringBuilder.append("0");
                versionStringBuilder.append(verC);
                if (verD < 10) {
                    versionStringBuilder.append("0");
                    versionStringBuilder.append(verD);
                } else {
                    versionStringBuilder.append(verD);
                }
            } else {
                versionStringBuilder.append(verC);
                if (verD < 10) {
                    versionStringBuilder.append("0");
                    versionStringBuilder.append(verD);
                } else {
                    versionStringBuilder.append(verD);
                }
            }
        }
        return (versionStringBuilder.toString());
    }

    public static String formatTemperature(int current_units_selected, int newUnit,
                                           int current_temperature, int fahrenheit_reverse) {
        StringBuilder tempStringBuilder = new StringBuilder();
        // A temperature of 212 or more gives an empty string. So does a Fahrenheit target when the
        // value is 100 or more. Unit values other than 1 are treated as Celsius.
        if (current_temperature < 212) {
            // unit 1 = Fahrenheit
            if (current_units_selected == 1) {
                if (newUnit == 1) {
                    if (current_temperature < 100) {
                        tempStringBuilder.append(current_temperature);
                    }
                } else {
                    // Converts Fahrenheit to Celsius, e.g. 100 gives 38.
                    tempStringBuilder.append(toCelsius(current_temperature));
                }
            } else {
                if (newUnit == 1) {
                    if (current_temperature < 100) {
                        // fahrenheit_reverse 0 selects the truncating conversion and any other
                        // value the half-up one; for 37 they give 98 and 99.
                        if (fahrenheit_reverse == 0) {
                            tempStringBuilder.append(toFahrenheitRounded(current_temperature));
                        } else {
                            tempStringBuilder.append(toFahrenheit(current_temperature));
                        }

                    }
                } else {
                    tempStringBuilder.append(current_temperature);
                }
            }
        }
        return (tempStringBuilder.toString());
    }

    // 起止时间，以 ～ 连接
    public static String formatTimeRange(Context context, int timeFormat, int startHour, int startMinute, int endHour, int endMinute){
        // Example in 24-hour form: (1, 8, 0, 17, 30) gives "08:00～17:30".
        return formatTime(context,timeFormat,startHour,startMinute) + "～" + formatTime(context,timeFormat,endHour,endMinute);
    }

    // timeFormat 1: 24小时制，否则 12小时制
    public static String formatTime(Context context,int timeFormat,int hour, int minute){
        StringBuilder timeStringBuilder = new StringBuilder();
        // The 24-hour form zero-pads hour and minute to two digits, so 7:05 gives "07:05". The
        // 12-hour form prefixes the localized am or pm string and leaves the hour unpadded. It
        // maps hour 0 to 12 am and lowers hours 13 to 23 by 12, so 15:05 gives pm followed by "
        // 3:05". Hours outside 0 to 23 give an empty string in that form.
        if (timeFormat == 1) {
            if (hour < 10) {
                timeStringBuilder.append("0");
                timeStringBuilder.append(hour);
                timeStringBuilder.append(":");
                if (minute < 10) {
                    timeStringBuilder.append("0");
                    timeStringBuilder.append(minute);
                } else {
                    timeStringBuilder.append(minute);
                }
            } else {
                timeStringBuilder.append(hour);
                timeStringBuilder.append(":");
                if (minute < 10) {
                    timeStringBuilder.append("0");
                    timeStringBuilder.append(minute);
                } else {
                    timeStringBuilder.append(minute);
                }
            }
        } else {
            if (hour == 0) {
                timeStringBuilder.append(context.getResources().getString(StringIds.am));
                timeStringBuilder.append(" ");
                timeStringBuilder.append(12);
                timeStringBuilder.append(":");
                if (minute < 10) {
                    timeStringBuilder.append("0");
                    timeStringBuilder.append(minute);
                } else {
                    timeStringBuilder.append(minute);
                }
            } else if ((hour > 0) && (hour < 12)) {
                timeStringBuilder.append(context.getResources().getString(StringIds.am));
                timeStringBuilder.append(" ");
                timeStringBuilder.append(hour);
                timeStringBuilder.append(":");
                if (minute < 10) {
                    timeStringBuilder.append("0");
                    timeStringBuilder.append(minute);
                } else {
                    timeStringBuilder.append(minute);
                }
            } else if (hour == 12) {
                timeStringBuilder.append(context.getResources().getString(StringIds.pm));
                timeStringBuilder.append(" ");
                timeStringBuilder.append(12);
                timeStringBuilder.append(":");
                if (minute < 10) {
                    timeStringBuilder.append("0");
                    timeStringBuilder.append(minute);
                } else {
                    timeStringBuilder.append(minute);
                }
            } else if ((hour > 12) && (hour < 24)) {
                timeStringBuilder.append(context.getResources().getString(StringIds.pm));
                timeStringBuilder.append(" ");
                timeStringBuilder.append(hour - 12);
                timeStringBuilder.append(":");
                if (minute < 10) {
                    timeStringBuilder.append("0");
                    timeStringBuilder.append(minute);
                } else {
                    timeStringBuilder.append(minute);
                }
            }
        }
        return timeStringBuilder.toString();
    }

    private static String toFahrenheitRounded(int pTemperature) {
        // Because tmp is 20t, dividing it by 10 is exact and the round returns 2t, so the next
        // line leaves 18t + 320, which is ten times the Fahrenheit value.
        int tmp = pTemperature* 5 * 4; // 20 * t, scaled by 10
        tmp = (tmp - Math.round((float) tmp / 10)) + 320;
        // Integer division truncates toward zero: 37 gives 986 and then 98, while the exact result
        // is 98.6.
        tmp/=10 ; // Divide for final result
        return String.valueOf(tmp);
    }

    private static String toFahrenheit(int pTemperature) {
        // Computes (18t + 320) / 10 in floating point and rounds half up to a whole degree, so 37
        // gives 98.6 and then 99.
        BigDecimal bg = new BigDecimal((pTemperature * 18 + 320) / 10.0);
        return bg.setScale(0, RoundingMode.HALF_UP).toString();
    }

    public static String toCelsius(int pTemperature) {
        // The double quotient is rounded half up to a whole degree, e.g. 98 gives 36.67 and then
        // 37, and 0 gives -17.78 and then -18.
        BigDecimal bg = new BigDecimal((pTemperature - 32) * 5.0 / 9.0);
        return bg.setScale(0, RoundingMode.HALF_UP).toString();//四舍五入
    }
}
