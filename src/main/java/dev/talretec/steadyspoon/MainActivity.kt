/*
 * Starts the mobile ads SDK with an empty completion callback, then hands the whole screen to the
 * Compose function app.
 */
package dev.talretec.steadyspoon

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.google.android.gms.ads.MobileAds

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileAds.initialize(this) {}
        setContent { app() }
    }
}
