package com.telmevio.clinic.ui

import android.content.Context

import com.telmevio.clinic.Session
import com.telmevio.clinic.net.ClinicApi

/** Best-effort server logout for the staff screen; failures are ignored. */
suspend fun staffLogout(ctx: Context) {
    try {
        // The token is read inside the try, so its exceptions are swallowed too.
        ClinicApi.instance.logout(token = Session.token(ctx))
    } catch (_: Exception) {
    }
}
