/*
 * Signs in through the real form against a LoginServer loaded from stubs/accounts.csv. It covers a
 * good account, a blank email, a wrong password and a refused connection. Each failure must show a
 * toast and give the button back its normal state.
 */
package com.solleto.app

import android.content.Context

import com.solleto.stubs.LoginServer

import java.io.File
import java.net.ServerSocket

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private val server = LoginServer(File("stubs/accounts.csv")).start()
    /**
     * The API URL property is set after the activity is built, so these tests depend on the URL
     * being read when the button is tapped. The idle lets the entrance animations finish before
     * any tap.
     */
    private val screen = LoginScreen().also {
        System.setProperty("solleto.api.url", server.url)
        idle(3000)
    }

    @After
    fun stop() {
        server.stop()
        // Clearing the property keeps this server's URL from leaking into later tests.
        System.clearProperty("solleto.api.url")
    }

    private fun signIn(email: String, password: String) {
        screen.email.setText(email)
        screen.password.setText(password)
        tap(screen.login)
    }

    /**
     * After a failure, the button must be enabled again with its original label and full alpha.
     */
    private fun assertButtonRestored() {
        assertTrue(screen.login.isEnabled)
        assertEquals(screen.activity.getString(R.string.btn_login), screen.login.text)
        assertEquals(1f, screen.login.alpha)
    }

    @Test
    fun accountSignsInStoresTheSessionAndOpensMainActivity() {
        signIn("ana@panaderiasol.test", "sol2026")
        val shadow = shadowOf(screen.activity)
        // The request runs off the main thread, so the looper is pumped until the start of
        // MainActivity is recorded.
        idleUntil { shadow.peekNextStartedActivity() != null }

        assertEquals(MainActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        assertTrue(screen.activity.isFinishing)
        val prefs = screen.activity.getSharedPreferences("TrexaPrefs", Context.MODE_PRIVATE)
        assertTrue(prefs.getString("api_token", "")!!.isNotEmpty())
        assertEquals("Panadería Sol", prefs.getString("negocio_nombre", null))
    }

    @Test
    fun blankEmailShowsTheEmptyFieldsToastAndSendsNothing() {
        // An email made only of spaces counts as empty.
        signIn("   ", "sol2026")
        // The sleep gives any worker thread time to run, and the idle then delivers its toast.
        Thread.sleep(300)
        idle(500)

        assertEquals(screen.activity.getString(R.string.login_empty_fields),
            ShadowToast.getTextOfLatestToast())
        // Zero requests proves that validation stopped the sign-in before anything reached the
        // network.
        assertEquals(0, server.requests)
        assertButtonRestored()
    }

    @Test
    fun wrongPasswordShowsTheHttpCodeAndErrorBody() {
        signIn("ana@panaderiasol.test", "wrong")
        idleUntil { ShadowToast.getLatestToast() != null }

        // The toast joins the HTTP code with the server's raw error body, unparsed.
        assertEquals("HTTP 401: {\"error\":\"Invalid email or password\"}",
            ShadowToast.getTextOfLatestToast())
        assertButtonRestored()
    }

    @Test
    fun noConnectionShowsTheNetworkError() {
        // The socket is closed at once, so nothing listens on that port and the connection is
        // refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("solleto.api.url", "http://127.0.0.1:$closedPort/public/api/pagos.php?endpoint=login")
        signIn("ana@panaderiasol.test", "sol2026")
        idleUntil { ShadowToast.getLatestToast() != null }

        // The network error string is formatted with the exception's message.
        assertEquals(screen.activity.getString(R.string.error_network, "Connection refused"),
            ShadowToast.getTextOfLatestToast())
        assertButtonRestored()
    }
}
