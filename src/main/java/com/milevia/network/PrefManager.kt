/*
 * Wraps one SharedPreferences file that holds app flags and arbitrary typed key/value pairs, and
 * provides a logout path that wipes it. The file and a single editor are opened once in init.
 * Every setter writes through that shared editor and applies asynchronously, while getters read
 * the file directly with fixed defaults.
 */
package com.milevia.network

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.milevia.fooddoor.LoginActivity

class PrefManager(internal var _context: Context) {
    internal var PRIVATE_MODE = 0
    internal var pref: SharedPreferences
    internal var editor: SharedPreferences.Editor
    /**
     * Defaults to true, so a fresh install counts as a first launch until
     * setFirstTimeLaunch(false) is stored.
     */
    val isFirstTimeLaunch: Boolean
        get() = pref.getBoolean(IS_FIRST_TIME_LAUNCH, true)

    fun setFirstTimeLaunch(isFirstTime: Boolean) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime)
        editor.apply()
    }

    val isLogin: Boolean
        get() = pref.getBoolean(IS_LOGIN, false)

    fun setLogin(isLogin: Boolean) {
        editor.putBoolean(IS_LOGIN, isLogin)
        editor.apply()
    }

    /**
     * Returns the key it stored, not the value, so calls can be chained into a later
     * getString(key).
     */
    fun setString(key: String, value: String): String {
        editor.putString(key, value)
        editor.apply()
        return key
    }

    fun getString(key: String): String? {
        return pref.getString(key, "")
    }

    /**
     * Uses commit rather than apply, so the wipe finishes before the login screen starts.
     */
    fun clearSharedPrefs() {
        val prefs = pref
        val edit = prefs.edit()
        edit.clear()
        edit.commit()
        val mIntent = Intent(_context, LoginActivity::class.java)
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // NEW_TASK lets startActivity work from a non-activity context, and CLEAR_TASK empties the
        // existing task so back cannot return past login.
        mIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        _context.startActivity(mIntent)
    }

    fun setInt(key: String, value: Int): String {
        editor.putInt(key, value)
        editor.apply()
        return key
    }

    /**
     * A missing key reads as 0, so a stored zero and an absent key look the same.
     */
    fun getInt(key: String): Int? {
        return pref.getInt(key, 0)
    }

    fun setFloat(key: String, value: Float): String {
        editor.putFloat(key, value)
        editor.apply()
        return key
    }

    fun getFloat(key: String): Float? {
        return pref.getFloat(key, 0f)
    }

    companion object {
        // Shared pref file name
        private val PREF_NAME = "biryani"

        // All Shared Preferences Keys
        private val IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch"
        private val IS_LOGIN = "IsLogin"
    }

    /**
     * pref must be set before editor, because the editor comes from pref.
     */
    init {
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        editor = pref.edit()
    }
}
