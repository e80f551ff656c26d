/*
 * Holds a success flag plus message, token and URL strings, each of which may be null.
 */
package com.telmevio.clinic.net

data class PrintTokenResp(val ok: Boolean, val msg: String?, val token: String?, val url: String?)
