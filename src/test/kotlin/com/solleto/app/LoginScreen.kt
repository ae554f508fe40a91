package com.solleto.app

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import java.time.Duration

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** LoginActivity as the app launches it, and its views found by their place in the tree it builds. */
class LoginScreen {
    val activity: LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ScrollView
    val column = root.getChildAt(0) as LinearLayout
    val card = column.getChildAt(3) as LinearLayout
    val email = card.getChildAt(2) as EditText
    val passwordBox = card.getChildAt(3) as ViewGroup
    val password = passwordBox.getChildAt(0) as EditText
    val eye = passwordBox.getChildAt(1) as TextView
    val login = card.getChildAt(4) as Button
}

/** Runs the main looper through [ms] milliseconds of its clock. */
fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Runs the main looper while a worker thread works, until [done] or 10 s have passed. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        idle(20)
    }
}

/** A finger's touch down and up on [view]. */
fun tap(view: View) {
    val now = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    idle(80)
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 1f, 1f, 0))
}
