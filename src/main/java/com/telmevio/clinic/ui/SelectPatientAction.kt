/*
 * Click handler that stores the tapped patient's id in the shared selection state, replacing any
 * earlier selection.
 */
package com.telmevio.clinic.ui

import androidx.compose.runtime.MutableState
import com.telmevio.clinic.net.PatientItem

internal class SelectPatientAction(
    private val item: PatientItem,
    private val selectedState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        selectedState.value = item.id
    }
}
