/*
 * Holds one test entry: its name and date are nullable, but price is always present.
 */
package com.telmevio.clinic.net

data class TestLine(
    val name: String?,
    val price: Double,
    val date: String?
)
