/*
 * Tests LoginActivity through LoginScreen, which finds each view by its position in the layout
 * tree. After 3000 ms of looper time every entrance animation must have settled. The tests also
 * check the background colour in light and night mode, and how the eye button switches the
 * password between hidden and visible.
 */
package com.solleto.app

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun entranceAnimationsBringEveryViewIntoPlaceOnTheLightBackground() {
        val screen = LoginScreen()
        // Runs the entrance animations to their end, so the checks below see final values and not
        // frames partway through.
        idle(3000)

        // The title is the column's second child, so this breaks if the layout order changes.
        val title = screen.column.getChildAt(1) as TextView
        assertEquals(screen.activity.getString(R.string.app_name), title.text)
        val column = (0 until screen.column.childCount).map { screen.column.getChildAt(it) }
        // The email, password box and button sit inside the card rather than directly in the
        // column, so they are added here to be checked as well.
        for (view in column + listOf(screen.email, screen.passwordBox, screen.login)) {
            assertEquals(1f, view.alpha)
            assertEquals(0f, view.translationY)
            assertEquals(1f, view.scaleX)
            assertEquals(1f, view.scaleY)
        }
        assertEquals(Color.parseColor("#F2F2F7"), (screen.root.background as ColorDrawable).color)
    }

    @Test
    @Config(qualifiers = "night")
    fun nightModeGivesTheDarkBackground() {
        val screen = LoginScreen()
        assertEquals(Color.parseColor("#0A0A0F"), (screen.root.background as ColorDrawable).color)
    }

    @Test
    fun eyeButtonShowsAndHidesThePasswordWithTheCursorAtTheEnd() {
        val screen = LoginScreen()
        screen.password.setText("sol2026")

        screen.eye.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
            screen.password.inputType)
        assertEquals(screen.activity.getString(R.string.icon_eye_closed), screen.eye.text)
        // "sol2026" has 7 characters, so a selection at 7 puts the cursor at the end of the text
        // after each toggle.
        assertEquals(7, screen.password.selectionStart)

        screen.eye.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
            screen.password.inputType)
        assertEquals(screen.activity.getString(R.string.icon_eye_open), screen.eye.text)
        assertEquals(7, screen.password.selectionEnd)
    }
}
