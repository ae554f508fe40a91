/*
 * Starts the app in Robolectric, its host here, as a phone's launcher would; not a test, and the
 * README's test command leaves it out. It resolves the MAIN/LAUNCHER activity through the package
 * manager, runs the entrance animations, prints the screen's texts and saves it as
 * target/screens/<Activity>.png. With -Demail and -Dpassword it signs in with a tap on the login
 * button and shows the toast or the screen that opens; -Dnight=true starts in night mode.
 */
package com.solleto.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class AppLauncher {

    @Test
    fun launch() {
        if (System.getProperty("night") == "true") RuntimeEnvironment.setQualifiers("+night")
        val app = RuntimeEnvironment.getApplication()
        val login = show(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val email = System.getProperty("email") ?: return
        val views = texts(login.window.decorView)
        val fields = views.filterIsInstance<EditText>()
        fields[0].setText(email)
        fields[1].setText(System.getProperty("password", ""))
        tap(views.first { it.text == login.getString(R.string.btn_login) })

        val shadow = shadowOf(login)
        idleUntil { ShadowToast.getLatestToast() != null || shadow.peekNextStartedActivity() != null }
        val started = shadow.nextStartedActivity
        if (started != null) show(started) else println("Toast: ${ShadowToast.getTextOfLatestToast()}")
    }

    /** Builds the activity that [intent] names, prints its texts and saves a picture of it. */
    private fun show(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle(3000)
        val screen = activity.window.decorView
        println("== ${type.simpleName}")
        texts(screen).forEach { println(if (it.text.isEmpty()) "[${it.hint}]" else it.text) }
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        val file = File("target/screens/${type.simpleName}.png").apply { parentFile.mkdirs() }
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${file.absolutePath}")
        return activity
    }

    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
