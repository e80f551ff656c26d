/*
 * Describes a lab test by its integer id, nullable name and non-null price.
 */
package com.telmevio.clinic.net

data class LabTest(val id: Int, val name: String?, val price: Double)
