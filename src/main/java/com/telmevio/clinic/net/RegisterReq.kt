/*
 * Carries one patient registration, with action defaulting to register_patient and the
 * prescription fields left optional as null.
 */
package com.telmevio.clinic.net

/**
 * Callers must supply the token plus all patient, test, payment and commission values; only
 * action, prescription_b64, prescription_name and reg_key have defaults.
 */
data class RegisterReq(
    val action: String = "register_patient",
    val token: String,
    val title: String,
    val name: String,
    val gender: String,
    val age: String,
    val age_type: String,
    val mobile: String,
    val address: String,
    val doctor_name: String,
    val test_names: List<String>,
    val test_prices: List<Double>,
    val discount_amount: Double,
    val advance_payment: Double,
    val payment_method: String,
    val commission_agent_ids: List<Int>,
    val commission_percs: List<Double>,
    val commission_amounts: List<Double>,
    val prescription_b64: String? = null,
    val prescription_name: String? = null,
    val reg_key: String = ""
)
