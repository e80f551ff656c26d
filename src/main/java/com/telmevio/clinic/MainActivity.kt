/*
 * Wraps the UI in a Material 3 light colour scheme with teal primary and sky secondary. On each
 * activity creation, including recreation after a configuration change, it first calls
 * PrescriptionQueue.uploadAll with the activity as context, then sets the composed ClinicApp as
 * content.
 */
package com.telmevio.clinic

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.telmevio.clinic.net.PrescriptionQueue
import com.telmevio.clinic.ui.ClinicApp

private val Teal = Color(0xFF0D9488)
private val Sky = Color(0xFF0284C7)

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    val scheme = lightColorScheme(primary = Teal, secondary = Sky)
    MaterialTheme(colorScheme = scheme, content = content)
}

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PrescriptionQueue.uploadAll(this)
        setContent { AppTheme { ClinicApp() } }
    }
}
