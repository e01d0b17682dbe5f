package com.ralbelio.mycalculator.util;

public class Util {

    public static double getDistance(float x1, float y1, float x2, float y2) {
        // Converting through the decimal string keeps the float's printed value instead of its widened binary value
        double doubleX1 = Double.parseDouble(String.valueOf(x1));
        double doubleY1 = Double.parseDouble(String.valueOf(y1));
        double doubleX2 = Double.parseDouble(String.valueOf(x2));
        double doubleY2 = Double.parseDouble(String.valueOf(y2));
        // For (0,0) and (3,4) this gives 5.0.
        return Math.sqrt(Math.pow((doubleX1 - doubleX2), 2.0) + Math.pow((doubleY1 - doubleY2), 2.0));
    }

    public static boolean isInside(float x, float y, float left, float top, float right, float bottom) {
        // Strict comparisons count edge points as outside; left >= right or top >= bottom always
        // gives false.
        return x > left && x < right && y > top && y < bottom;
    }
}
