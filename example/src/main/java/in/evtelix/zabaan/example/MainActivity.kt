/*
 * Builds its screen in code as a vertical LinearLayout holding one TextView and one Button, the
 * two view names CaptureTest expects in the uploaded tree.
 */
package `in`.evtelix.zabaan.example

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * One screen of the host app, with a few views for the SDK to capture.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the window is built with an AppCompat theme, which
        // AppCompatActivity requires.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar)
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = "Welcome to the example app" })
            addView(Button(context).apply { text = "Continue" })
        })
    }
}
