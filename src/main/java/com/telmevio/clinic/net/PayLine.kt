/*
 * One payment record: a required amount, with optional date and method text.
 */
package com.telmevio.clinic.net

data class PayLine(val amount: Double, val date: String?, val method: String?)
