/*
 * Adds n to the "points" value in UserDefaults, which is stored as a string and starts from 0.
 */
package com.welbelix.lib;

public class PointManager {

    public static void awardPoints(int n) {
        UserDefaults ud = UserDefaults.standardUserDefaults();
        ud.setObject("points", "" + (ud.intForKey("points", 0) + n));
    }
}
