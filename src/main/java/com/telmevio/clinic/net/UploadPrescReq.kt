/*
 * Carries a prescription upload for one patient_id, with action defaulting to upload_prescription.
 */
package com.telmevio.clinic.net

data class UploadPrescReq(
    val action: String = "upload_prescription",
    val token: String,
    val patient_id: Int,
    val prescription_b64: String,
    val prescription_name: String?
)
