/*
 * Wraps the application's SharedPreferences as a key/value store that keeps every value as a
 * String, with one lazily created shared instance; setObject commits each write at once, so
 * synchronize has nothing to do.
 */
package com.welbelix.lib;

import android.content.SharedPreferences;

import com.welbelix.wangming.UIApplication;

public class UserDefaults {
    private SharedPreferences _sp;
    private static UserDefaults instance = null;
    public static  UserDefaults standardUserDefaults(){
        if(instance == null)
            instance = new UserDefaults(UIApplication.getSharedPreferences());
        return instance;
    }
    public UserDefaults(SharedPreferences sp){
        _sp = sp;
    }
    public String objectForKey(String key){
        return _sp.getString(key,null);
    }
    public String stringForKey(String key, String defValue){
        return _sp.getString(key,defValue);
    }
    /**
     * A stored value that is not numeric makes Integer.parseInt throw NumberFormatException.
     */
    public int intForKey(String key, int defValue){
        String ss = _sp.getString(key,null);
        if(ss != null)
            return Integer.parseInt(ss);
        return defValue;
    }
    public void setObject(String key, String val){
        _sp.edit().putString(key,val).commit();
    }

    public void synchronize(){}
}
