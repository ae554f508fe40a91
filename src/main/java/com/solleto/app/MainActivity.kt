/*
 * The main screen that a saved session or a successful sign-in opens: shows activity_main with the
 * greeting that names the business stored at sign-in.
 */
package com.solleto.app

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val prefs = getSharedPreferences("TrexaPrefs", android.content.Context.MODE_PRIVATE)
        findViewById<TextView>(R.id.main)!!.text =
            getString(R.string.greeting, prefs.getString("negocio_nombre", ""))
    }
}
