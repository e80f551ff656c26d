/*
 * Keeps the signed-in user's session in one private SharedPreferences file, so values survive app
 * restarts. The save method writes all six keys in a single edit, and each getter reads one key
 * back. The clear method wipes the whole file, so the getters then return their defaults.
 */
package com.telmevio.clinic

import android.content.Context

object Session {
    private const val PREF = "goclinic_clinic"

    /**
     * apply commits to memory at once and writes to disk in the background, so getters called
     * right after see the new values. A null expiry is stored as an empty string, and a null tz as
     * Asia/Kolkata.
     */
    fun save(ctx: Context, token: String, name: String, clinic: String, role: String, expiry: String? = null, tz: String? = null) {
        val p = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        p.edit()
            .putString("token", token)
            .putString("name", name)
            .putString("clinic", clinic)
            .putString("role", role)
            .putString("expiry", expiry ?: "")
            .putString("tz", tz ?: "Asia/Kolkata")
            .apply()
    }

    /**
     * Returns an empty string when no token was saved or after clear. The getters for name,
     * clinic, role and expiry behave the same way.
     */
    fun token(ctx: Context): String =
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("token", "") ?: ""

    fun name(ctx: Context): String =
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("name", "") ?: ""

    fun clinic(ctx: Context): String =
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("clinic", "") ?: ""

    fun role(ctx: Context): String =
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("role", "") ?: ""

    fun expiry(ctx: Context): String =
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("expiry", "") ?: ""

    /**
     * Unlike the other getters, this falls back to Asia/Kolkata rather than an empty string,
     * matching the default used by save.
     */
    fun tz(ctx: Context): String =
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("tz", "Asia/Kolkata") ?: "Asia/Kolkata"

    fun clear(ctx: Context) {
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
