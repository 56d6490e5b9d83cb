/*
 * Stores and reads login and location data in private SharedPreferences files, one file per kind
 * of data. The userInfo file holds username and password, the userId file holds the user id and a
 * checked flag, and separate files hold city and address. Every save commits synchronously. Every
 * read returns null when nothing is stored, except the checked flag, which returns an empty
 * string.
 */
package com.obtevo.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obtevo.app.info.user.UserInfo;

public class UserUtils {
    private static final String STORE_USERINFO_KEY = "userInfo";

    private static final String STORE_USERID_KEY = "userId";

    private static final String USERNAME_KEY = "username";
    private static final String PASSWORD_KEY = "password";
    private static final String USERID_KEY = "userId";

    private static final String IS_CHECKED = "checked";
    /**
     * Public values for the checked flag. getIsChecked returns an empty string, which matches
     * neither, before any save.
     */
    public static final String CHECKED = "1";
    public static final String NOTCHECKED = "2";

    public static UserInfo getStoreUserInfo(Context c) {
        UserInfo info = null;
        SharedPreferences sp = c.getSharedPreferences(STORE_USERINFO_KEY,
                Context.MODE_PRIVATE);
        String username = sp.getString(USERNAME_KEY, null);
        String password = sp.getString(PASSWORD_KEY, null);
        // Returns null unless both username and password are stored, so a record with only one of
        // them counts as no login.
        if (username != null && password != null) {
            info = new UserInfo();
            info.setUsername(username);
            info.setPassword(password);
        }
        return info;
    }

    public static String getStoreUserId(Context c) {
        SharedPreferences sp = c.getSharedPreferences(STORE_USERID_KEY,
                Context.MODE_PRIVATE);
        String userId = sp.getString(USERID_KEY, null);
        if (userId == null) {
            userId = null;
        }
        return userId;
    }

    public static String getStoreCity(Context c) {
        SharedPreferences sp = c.getSharedPreferences("city",
                Context.MODE_PRIVATE);
        String city = sp.getString("city", null);
        if (city == null) {
            city = null;
        }
        return city;
    }

    public static String getStoreAddress(Context c) {
        SharedPreferences sp = c.getSharedPreferences("address",
                Context.MODE_PRIVATE);
        String address = sp.getString("address", null);
        if (address == null) {
            address = null;
        }
        return address;
    }

    public static void saveUserInfo(Context c, UserInfo info) {
        SharedPreferences sp = c.getSharedPreferences(STORE_USERINFO_KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // info must be non-null. A null username or password here makes later getStoreUserInfo
        // calls return null.
        ed.putString(USERNAME_KEY, info.getUsername());
        ed.putString(PASSWORD_KEY, info.getPassword());
        ed.commit();
    }

    public static void saveUserId(Context c, String userId) {
        SharedPreferences sp = c.getSharedPreferences(STORE_USERID_KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(USERID_KEY, userId);
        ed.commit();
    }

    public static void saveCity(Context c, String city) {
        SharedPreferences sp = c.getSharedPreferences("city",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("city", city);
        ed.commit();
    }

    public static void saveAddress(Context c, String address) {
        SharedPreferences sp = c.getSharedPreferences("address",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("address", address);
        ed.commit();
    }

    public static void saveIsChecked(Context c, String ischeck) {
        // Uses the same preferences file as the user id, so the checked flag sits beside it and
        // clearUserId leaves it untouched.
        SharedPreferences sp = c.getSharedPreferences(STORE_USERID_KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(IS_CHECKED, ischeck);
        ed.commit();
    }

    public static String getIsChecked(Context c) {
        SharedPreferences sp = c.getSharedPreferences(STORE_USERID_KEY,
                Context.MODE_PRIVATE);
        return sp.getString(IS_CHECKED, "");
    }

    public static void clearUserId(Context c) {
        SharedPreferences sp = c.getSharedPreferences(STORE_USERID_KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // Putting null removes the key, so getStoreUserId returns null afterwards while the
        // checked flag stays.
        ed.putString(USERID_KEY, null);
        ed.commit();
    }

    // return true if the string looks like a mobile number, false if empty or not matching
    public static boolean isMobileNO(String mobiles) {
        // Matches the whole string: 11 digits, the first 1 and the second one of 3, 5, 7 or 8. For
        // example, 15012345678 passes, 12012345678 fails on the second digit, and any 10-digit
        // string fails on length.
        String telRegex = "[1][3578]\\d{9}";
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

}
