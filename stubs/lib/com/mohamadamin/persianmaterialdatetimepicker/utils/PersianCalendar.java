// Stand-in for PersianMaterialDateTimePicker's PersianCalendar (not the library's code): Gregorian <-> Jalali by computation.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.GregorianCalendar;
import java.util.Locale;

public class PersianCalendar extends GregorianCalendar {
    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635, 2060,
            2097, 2192, 2262, 2324, 2394, 2456, 3178};

    public PersianCalendar() {
        super();
    }

    public int getPersianYear() {
        return persian()[0];
    }

    /** 0-based month. */
    public int getPersianMonth() {
        return persian()[1];
    }

    public int getPersianDay() {
        return persian()[2];
    }

    /** Month is 0-based; out-of-range months and days roll over. The time of day is kept. */
    public void setPersianDate(int year, int month, int day) {
        int shift = (month >= 0 ? month : month - 11) / 12;
        year += shift;
        month -= shift * 12;
        int[] leapMarch = jalCal(year);
        long days = epochDay(year + 621, 3, leapMarch[1]) + month * 31 - (month / 6) * (month - 6) + day - 1;
        int[] g = civil(days);
        set(g[0], g[1] - 1, g[2]);
    }

    /** Moves the date as Calendar.add does, e.g. by days for DAY_OF_YEAR. */
    public void addPersianDate(int field, int amount) {
        add(field, amount);
    }

    public String getPersianShortDate() {
        int[] p = persian();
        return String.format(Locale.US, "%04d/%02d/%02d", p[0], p[1] + 1, p[2]);
    }

    public String getPersianShortDateTime() {
        return getPersianShortDate() + String.format(Locale.US, " %02d:%02d:%02d",
                get(HOUR_OF_DAY), get(MINUTE), get(SECOND));
    }

    public String getPersianLongDate() {
        int[] p = persian();
        return p[2] + " " + MONTHS[p[1]] + " " + p[0];
    }

    private int[] persian() {
        int gy = get(YEAR);
        long day = epochDay(gy, get(MONTH) + 1, get(DAY_OF_MONTH));
        int jy = gy - 621;
        int[] leapMarch = jalCal(jy);
        long k = day - epochDay(gy, 3, leapMarch[1]);
        if (k >= 0) {
            if (k <= 185) {
                return new int[]{jy, (int) (k / 31), (int) (k % 31) + 1};
            }
            k -= 186;
        } else {
            jy--;
            k += 179 + (leapMarch[0] == 1 ? 1 : 0);
        }
        return new int[]{jy, 6 + (int) (k / 30), (int) (k % 30) + 1};
    }

    /** {years since the last leap year (0 = leap), day of March on which the year jy starts}. */
    private static int[] jalCal(int jy) {
        if (jy < BREAKS[0] || jy >= BREAKS[BREAKS.length - 1]) {
            throw new IllegalArgumentException("Persian year out of range: " + jy);
        }
        int gy = jy + 621, leapJ = -14, jp = BREAKS[0], jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm) {
                break;
            }
            leapJ += jump / 33 * 8 + jump % 33 / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leapJ++;
        }
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        if (jump - n < 6) {
            n = n - jump + (jump + 4) / 33 * 33;
        }
        int leap = ((n + 1) % 33 - 1) % 4;
        return new int[]{leap == -1 ? 4 : leap, 20 + leapJ - leapG};
    }

    private static long epochDay(long y, int m, int d) {
        y -= m <= 2 ? 1 : 0;
        long era = y / 400;
        long yoe = y - era * 400;
        long doy = (153L * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
        return era * 146097 + yoe * 365 + yoe / 4 - yoe / 100 + doy - 719468;
    }

    private static int[] civil(long z) {
        z += 719468;
        long era = z / 146097;
        long doe = z - era * 146097;
        long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
        long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
        long mp = (5 * doy + 2) / 153;
        int d = (int) (doy - (153 * mp + 2) / 5 + 1), m = (int) (mp < 10 ? mp + 3 : mp - 9);
        return new int[]{(int) (yoe + era * 400 + (m <= 2 ? 1 : 0)), m, d};
    }
}
