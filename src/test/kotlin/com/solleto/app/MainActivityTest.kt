/*
 * Checks that MainActivity's greeting comes from negocio_nombre in TrexaPrefs. Also checks that
 * LoginActivity with a stored api_token starts MainActivity, finishes, and never sets its own
 * content.
 */
package com.solleto.app

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Uses the same file name and mode that MainActivity reads, so values written here reach the
     * activity.
     */
    private val prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("TrexaPrefs", Context.MODE_PRIVATE)

    @Test
    fun greetingNamesTheStoredBusiness() {
        prefs.edit().putString("negocio_nombre", "Panadería Sol").commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.greeting, "Panadería Sol"),
            activity.findViewById<TextView>(R.id.main)!!.text.toString())
    }

    @Test
    fun savedSessionOpensMainActivityBeforeTheFormIsBuilt() {
        prefs.edit().putString("api_token", "t0k3n").commit()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // An empty content view shows that the sign-in form was never inflated.
        assertEquals(0, activity.findViewById<ViewGroup>(android.R.id.content)!!.childCount)
    }
}
