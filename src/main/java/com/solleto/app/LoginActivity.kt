/*
 * Builds a sign-in screen entirely in code, styled for the current light or dark night mode, and
 * posts the entered email and password as JSON to a login endpoint. onCreate first skips the
 * screen when a stored api_token exists. Otherwise it assembles the view tree, schedules staggered
 * entrance animations and wires the login button. Views are created hidden or offset, and
 * runEntranceAnimations depends on those starting values to bring them into place. The request
 * runs on a worker thread and every later view change is posted back with runOnUiThread; a 2xx
 * reply stores the token and business name in shared preferences and opens MainActivity.
 */
package com.solleto.app

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

import kotlin.concurrent.thread

import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    // ── Colores ───────────────────────────────────────────────
    private val cAccent    = "#E63946"   // rojo vibrante
    private val cAccentDim = "#B02530"   // rojo oscurecido.

    /**
     * Masks the night bits of uiMode and compares them with UI_MODE_NIGHT_YES, so an undefined
     * night mode counts as light. The colour getters below call this each time, so they follow the
     * configuration active when each view is built.
     */
    private fun isDark() = (resources.configuration.uiMode and
            android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
            android.content.res.Configuration.UI_MODE_NIGHT_YES

    private fun getCBg()      = if (isDark()) "#0A0A0F" else "#F2F2F7"
    private fun getCCard()    = if (isDark()) "#13131A" else "#FFFFFF"
    private fun getCInput()   = if (isDark()) "#1C1C28" else "#F0F0F5"
    private fun getCBorder()  = if (isDark()) "#2A2A3D" else "#D8D8E8"
    private fun getCText()    = if (isDark()) "#FFFFFF" else "#0D0D1A"
    private fun getCSubtext() = if (isDark()) "#8888AA" else "#666688"
    private fun getCHint()    = if (isDark()) "#555570" else "#AAAACC"

    /**
     * Converts dp to pixels by multiplying by screen density and truncating toward zero; at
     * density 2.75, dp(18) gives 49.5, stored as 49 px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    // ── Fondo redondeado coloreado ────────────────────────────
    private fun shape(color: String, radius: Int = 18, stroke: String? = null): GradientDrawable =
        GradientDrawable().apply {
            // Color.parseColor throws IllegalArgumentException on a malformed string, so every
            // colour passed here must be a valid hex colour; the radius is in dp.
            setColor(Color.parseColor(color))
            cornerRadius = dp(radius).toFloat()
            // A 1dp outline is added only when a stroke colour is given; null leaves the shape
            // borderless.
            if (stroke != null) setStroke(dp(1), Color.parseColor(stroke))
        }

    // ── Botón gradiente rojo ──────────────────────────────────
    private fun gradientBtn(): GradientDrawable = GradientDrawable(
        GradientDrawable.Orientation.LEFT_RIGHT,
        intArrayOf(Color.parseColor(cAccent), Color.parseColor("#FF6B74"))
    ).apply { cornerRadius = dp(18).toFloat() }

    // ── Input estándar ────────────────────────────────────────
    private fun makeInput(hintText: String, type: Int): EditText =
        EditText(this).apply {
            hint          = hintText
            inputType     = type
            textSize      = 15f
            setTextColor(Color.parseColor(getCText()))
            setHintTextColor(Color.parseColor(getCHint()))
            background    = shape(getCInput(), 16, getCBorder())
            setPadding(dp(20), 0, dp(20), 0)
            isSingleLine  = true
            // The field starts invisible and 20dp low. runEntranceAnimations fades it in and
            // animates translationY from this value to 0, so changing the offset here changes the
            // slide distance.
            alpha         = 0f   // Para animación de entrada
            translationY  = dp(20).toFloat()
            layoutParams  = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(60)
            ).also { it.setMargins(0, dp(6), 0, dp(12)) }
        }

    // ── Campo contraseña con toggle de visibilidad ───────────
    private fun makePasswordField(): Pair<RelativeLayout, EditText> {
        // Returns the rounded container, which the card adds and animates, together with the inner
        // EditText, which onCreate reads the password from.
        val et = EditText(this).apply {
            hint         = getString(R.string.hint_password)
            inputType    = android.text.InputType.TYPE_CLASS_TEXT or
                           android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            textSize     = 15f
            setTextColor(Color.parseColor(getCText()))
            setHintTextColor(Color.parseColor(getCHint()))
            // No background on the field itself: the container draws the rounded bordered shape
            // behind both the text and the eye button.
            background   = null
            // The 60dp end padding keeps typed text clear of the 48dp eye button and its 4dp end
            // margin.
            setPadding(dp(20), 0, dp(60), 0)
            isSingleLine = true
            id           = View.generateViewId()
        }
        val eyeTv = TextView(this).apply {
            text     = getString(R.string.icon_eye_open)
            textSize = 20f
            gravity  = Gravity.CENTER
            id       = View.generateViewId()
            layoutParams = RelativeLayout.LayoutParams(dp(48), dp(60)).apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
                addRule(RelativeLayout.CENTER_VERTICAL)
                setMargins(0, 0, dp(4), 0)
            }
        }
        // Visibility state lives in this local captured by the click listener, so each created
        // field has its own toggle, starting hidden.
        var isVisible = false
        eyeTv.setOnClickListener {
            isVisible = !isVisible
            if (isVisible) {
                et.inputType = android.text.InputType.TYPE_CLASS_TEXT or
                    android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                eyeTv.text = getString(R.string.icon_eye_closed)
            } else {
                et.inputType = android.text.InputType.TYPE_CLASS_TEXT or
                    android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                eyeTv.text = getString(R.string.icon_eye_open)
            }
            // Changing inputType can move the cursor, so it is put back at the end of the text; an
            // empty or null text gives position 0.
            et.setSelection(et.text?.length ?: 0)
        }
        et.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, dp(60)
        ).also { it.addRule(RelativeLayout.CENTER_VERTICAL) }

        // Starts transparent and 20dp low like the makeInput fields, and repeats their 60dp height
        // and margins so both fields line up and animate the same way.
        val container = RelativeLayout(this).apply {
            background   = shape(getCInput(), 16, getCBorder())
            alpha        = 0f
            translationY = dp(20).toFloat()
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(60)
            ).also { it.setMargins(0, dp(6), 0, dp(12)) }
            addView(et)
            addView(eyeTv)
        }
        return Pair(container, et)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Si ya existe sesión, redirigir a Main
        val prefs = getSharedPreferences("TrexaPrefs", android.content.Context.MODE_PRIVATE)
        // Only the presence of api_token is checked, not its value; if present, the activity opens
        // MainActivity and finishes before any view is built, so the login form never appears. The
        // same prefs object is reused later to store the login result.
        if (prefs.contains("api_token")) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }

        // ── Root ScrollView ───────────────────────────────────
        val root = ScrollView(this).apply {
            setBackgroundColor(Color.parseColor(getCBg()))
            isVerticalScrollBarEnabled = false
        }

        // Vertical column centred horizontally; its 70dp top padding pushes the logo down from the
        // top of the scroll area.
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity     = Gravity.CENTER_HORIZONTAL
            setPadding(dp(24), dp(70), dp(24), dp(40))
        }

        // ═══════════════════════════════════════════════════
        //  1. LOGO HERO
        // ═══════════════════════════════════════════════════
        val logoRing = FrameLayout(this).apply {
            // Starting alpha 0 and scale 0.6 match the start values of the logo animation in
            // runEntranceAnimations, so the logo does not jump when it begins.
            layoutParams = LinearLayout.LayoutParams(dp(110), dp(110))
                .also { it.setMargins(0, 0, 0, dp(22)) }
            alpha        = 0f
            scaleX       = 0.6f
            scaleY       = 0.6f

            // The oval is filled with the card colour and has a 2dp accent outline; the 14dp
            // padding below insets the logo inside the ring.
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.parseColor(getCCard()))
                setStroke(dp(2), Color.parseColor(cAccent))
            }
            elevation = dp(10).toFloat()
            setPadding(dp(14), dp(14), dp(14), dp(14))
        }

        val logoImg = ImageView(this).apply {
            setImageResource(R.drawable.logo_app)
            // FIT_CENTER keeps the logo's aspect ratio while it fills the padded ring.
            scaleType = ImageView.ScaleType.FIT_CENTER
            adjustViewBounds = true
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
        }
        logoRing.addView(logoImg)

        // ── 2. TÍTULO ──────────────────────────────────────────
        val titleTv = TextView(this).apply {
            text      = getString(R.string.app_name)
            textSize  = 38f
            typeface  = Typeface.DEFAULT_BOLD
            setTextColor(Color.parseColor(getCText()))
            gravity   = Gravity.CENTER
            // Title and subtitle begin transparent and 15dp and 10dp low; these offsets become
            // their slide distances on entry.
            alpha     = 0f
            translationY = dp(15).toFloat()
        }

        // ── 3. SUBTÍTULO ───────────────────────────────────────
        val subtitleTv = TextView(this).apply {
            text     = getString(R.string.login_subtitle)
            textSize = 15f
            setTextColor(Color.parseColor(getCSubtext()))
            gravity  = Gravity.CENTER
            alpha    = 0f
            translationY = dp(10).toFloat()
            setPadding(0, dp(6), 0, dp(36))
        }

        // ── 4. TARJETA ─────────────────────────────────────────
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            background  = shape(getCCard(), 28,
                if (isDark()) "#1E1E30" else "#E0E0F0")
            setPadding(dp(24), dp(28), dp(24), dp(24))
            elevation    = dp(16).toFloat()
            alpha        = 0f
            // The card slides up 30dp. The inputs are its children, so their alpha multiplies with
            // the card's and they stay hidden until both have faded in.
            translationY = dp(30).toFloat()
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

        // Título de la tarjeta
        val cardTitle = TextView(this).apply {
            text     = getString(R.string.login_card_title)
            textSize = 24f
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(Color.parseColor(getCText()))
            setPadding(0, 0, 0, dp(4))
        }
        val cardSub = TextView(this).apply {
            text     = getString(R.string.login_card_sub)
            textSize = 14f
            setTextColor(Color.parseColor(getCSubtext()))
            setPadding(0, 0, 0, dp(20))
        }

        val etEmail    = makeInput(getString(R.string.hint_email),
            android.text.InputType.TYPE_CLASS_TEXT or
            android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        // The container goes into the card; the EditText is kept to read the password on click.
        val (passwordContainer, etPassword) = makePasswordField()

        val btnLogin = Button(this).apply {
            text      = getString(R.string.btn_login)
            textSize  = 16f
            typeface  = Typeface.DEFAULT_BOLD
            setTextColor(Color.WHITE)
            background = gradientBtn()
            isAllCaps  = false
            elevation  = dp(8).toFloat()
            alpha      = 0f
            scaleX     = 0.92f
            scaleY     = 0.92f
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(60)
            ).also { it.setMargins(0, dp(14), 0, dp(6)) }
        }

        // Línea divisoria
        val divider = View(this).apply {
            // A 1dp-tall view whose rounded shape draws the divider line in a theme-dependent
            // colour.
            background = shape(if (isDark()) "#1E1E30" else "#EBEBF5", 2)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(1)
            ).also { it.setMargins(0, dp(20), 0, dp(16)) }
        }

        // Nota de seguridad
        val securityRow = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity     = Gravity.CENTER
        }
        val lockIcon = TextView(this).apply {
            text     = getString(R.string.icon_lock)
            textSize = 13f
            setPadding(0, 0, dp(6), 0)
        }
        val secText = TextView(this).apply {
            text     = getString(R.string.login_security)
            textSize = 13f
            setTextColor(Color.parseColor(getCSubtext()))
        }
        securityRow.addView(lockIcon)
        securityRow.addView(secText)

        // The addView order sets the top-to-bottom order inside the card.
        card.addView(cardTitle)
        card.addView(cardSub)
        card.addView(etEmail)
        card.addView(passwordContainer)
        card.addView(btnLogin)
        card.addView(divider)
        card.addView(securityRow)

        // ── 5. FOOTER ──────────────────────────────────────────
        val footer = TextView(this).apply {
            text     = getString(R.string.login_footer)
            textSize = 12f
            setTextColor(Color.parseColor(
                if (isDark()) "#444460" else "#AAAACC"))
            gravity  = Gravity.CENTER
            // The footer gets alpha 0 but no translationY, so its entrance animation is only a
            // fade.
            alpha    = 0f
            setPadding(0, dp(28), 0, 0)
        }

        // ── Ensamblar ─────────────────────────────────────────
        layout.addView(logoRing)
        layout.addView(titleTv)
        layout.addView(subtitleTv)
        layout.addView(card)
        layout.addView(footer)
        root.addView(layout)
        // The whole tree is set as content before runEntranceAnimations schedules its work on
        // these views.
        setContentView(root)

        // ═══════════════════════════════════════════════════
        //  ANIMACIONES DE ENTRADA (secuenciales + rebotes)
        // ═══════════════════════════════════════════════════
        runEntranceAnimations(
            logoRing, titleTv, subtitleTv, card,
            etEmail, passwordContainer, btnLogin, footer
        )

        // ── Efecto de presión en botón ────────────────────────
        btnLogin.setOnTouchListener { v, e ->
            when (e.action) {
                // Pressing shrinks the button to 96% over 80ms.
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.96f).scaleY(0.96f)
                    .setDuration(80).start()
                // Release or cancel springs back to full size with overshoot; only ACTION_UP calls
                // performClick, so a cancelled gesture, such as the ScrollView taking over a
                // scroll, does not start a login.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(150)
                        .setInterpolator(OvershootInterpolator(2f)).start()
                    if (e.action == MotionEvent.ACTION_UP) v.performClick()
                }
            }
            // Returning true consumes every touch event, so the button's own click detection never
            // sees them; performClick above is the only path to the click listener.
            true
        }

        // ── Lógica de Login ───────────────────────────────────
        btnLogin.setOnClickListener {
            // The email is trimmed, but the password is used exactly as typed, so its leading or
            // trailing spaces are sent.
            val email = etEmail.text.toString().trim()
            val pass  = etPassword.text.toString()

            // A whitespace-only email counts as empty after trimming; either empty field shakes
            // the card, shows a toast and sends no request.
            if (email.isEmpty() || pass.isEmpty()) {
                shakeView(card)   // Sacudida de error
                Toast.makeText(this, getString(R.string.login_empty_fields),
                    Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Estado loading
            btnLogin.text = getString(R.string.btn_login_loading)
            // Disabling the button stops further taps from starting another request while this one
            // is pending; each failure path re-enables it, and success leaves the screen.
            btnLogin.isEnabled = false
            btnLogin.alpha = 0.7f

            // HttpURLConnection blocks, so the request runs on a new background thread, and views
            // are touched only inside runOnUiThread.
            thread {
                try {
                    val apiUrl = System.getProperty("solleto.api.url", "https://payments.example/public/api/pagos.php?endpoint=login")
                    val conn    = URL(apiUrl).openConnection() as HttpURLConnection
                    conn.requestMethod = "POST"
                    // Cabeceras de la petición
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                    conn.setRequestProperty("Accept", "application/json")
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 Chrome/120 Safari/537.36")
                    // doOutput must be true for the connection to send a request body for the
                    // POST.
                    conn.doOutput = true

                    val body = JSONObject().apply {
                        put("email",    email)
                        put("password", pass)
                    }
                    // use closes the writer, which flushes the JSON body before the response is
                    // read.
                    OutputStreamWriter(conn.outputStream).use { writer ->
                        writer.write(body.toString())
                    }

                    // Reading responseCode sends the request and waits for the status line.
                    val code = conn.responseCode
                    // Any 2xx counts as success; for example 201 succeeds while 401 goes to the
                    // error branch.
                    if (code in 200..299) {
                        val response = conn.inputStream.bufferedReader().use { it.readText() }
                        conn.disconnect()
                        // JSONObject and getString throw JSONException when the body is not a JSON
                        // object or a key is missing; that lands in the catch block and is
                        // reported as a network error.
                        val resJson  = JSONObject(response)

                        // apply writes asynchronously; the api_token stored here is what onCreate
                        // checks on the next launch.
                        prefs.edit().apply {
                            putString("api_token",     resJson.getString("api_token"))
                            putString("negocio_nombre", resJson.getString("negocio_nombre"))
                            apply()
                        }

                        runOnUiThread {
                            // Animación de éxito antes de navegar
                            btnLogin.text = getString(R.string.btn_login_ok)
                            btnLogin.alpha = 1f
                            // On success the button grows to 104% in 120ms, then returns to 100%
                            // while the whole screen fades out over 300ms; MainActivity is started
                            // and this activity finished only after the fade ends.
                            btnLogin.animate().scaleX(1.04f).scaleY(1.04f).setDuration(120)
                                .withEndAction {
                                    btnLogin.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                                    root.animate().alpha(0f).setDuration(300)
                                        .withEndAction {
                                            startActivity(Intent(this, MainActivity::class.java))
                                            finish()
                                        }.start()
                                }.start()
                        }
                    } else {
                        // errorStream is null when the server sends no error body; the generic
                        // unknown-error string is then shown with the HTTP code.
                        val errorBody = conn.errorStream?.bufferedReader()?.use { it.readText() }
                        conn.disconnect()
                        val errorMsg  = errorBody ?: getString(R.string.error_unknown)
                        runOnUiThread {
                            shakeView(card)
                            // Muestra el código HTTP y el error devuelto.
                            Toast.makeText(this, "HTTP $code: $errorMsg", Toast.LENGTH_LONG).show()
                            // Restores the button's label, state and opacity so the user can try
                            // again.
                            btnLogin.text = getString(R.string.btn_login)
                            btnLogin.isEnabled = true
                            btnLogin.alpha = 1f
                        }
                    }
                } catch (e: Exception) {
                    // Any exception, whether a connection failure, timeout or JSON error, ends
                    // here; a null message is passed as an empty string into the formatted error
                    // resource.
                    runOnUiThread {
                        shakeView(card)
                        Toast.makeText(this, getString(R.string.error_network, e.message ?: ""), Toast.LENGTH_LONG).show()
                        btnLogin.text = getString(R.string.btn_login)
                        btnLogin.isEnabled = true
                        btnLogin.alpha = 1f
                    }
                }
            }
        }
    }

    // ── Animaciones de entrada ────────────────────────────────
    private fun runEntranceAnimations(
        logo: View, title: View, subtitle: View, card: View,
        input1: View, input2: View, btn: View, footer: View
    ) {
        // Each Triple holds a view, its start delay in milliseconds, and whether it gets the
        // logo's scale animation; delays grow so items appear top to bottom, from the logo at 0ms
        // and the title at 180ms to the footer at 760ms.
        val items = listOf(
            Triple(logo,     0L,   true),
            Triple(title,    180L, false),
            Triple(subtitle, 260L, false),
            Triple(card,     360L, false),
            Triple(input1,   480L, false),
            Triple(input2,   560L, false),
            Triple(btn,      640L, false),
            Triple(footer,   760L, false)
        )
        // postDelayed schedules each animation on the main thread, so every delay is measured from
        // the same moment this loop runs.
        items.forEach { (v, delay, isLogo) ->
            v.postDelayed({
                if (isLogo) {
                    // Logo: escala + alpha con rebote
                    AnimatorSet().apply {
                        // Alpha runs for 500ms while scale runs for 600ms with an overshoot of
                        // 1.8, so the ring briefly grows past full size before settling at 1.
                        playTogether(
                            ObjectAnimator.ofFloat(v, "alpha", 0f, 1f).apply { duration = 500 },
                            ObjectAnimator.ofFloat(v, "scaleX", 0.6f, 1f).apply {
                                interpolator = OvershootInterpolator(1.8f); duration = 600
                            },
                            ObjectAnimator.ofFloat(v, "scaleY", 0.6f, 1f).apply {
                                interpolator = OvershootInterpolator(1.8f); duration = 600
                            }
                        )
                        start()
                    }
                } else {
                    // Resto: fade-in + slide desde abajo
                    AnimatorSet().apply {
                        // The slide starts from the view's current translationY, so the offsets
                        // set at construction (10, 15, 20 or 30dp) set each distance, and a view
                        // with no offset, like the footer, only fades. The scale grows the same
                        // way from its start value, so the button's 0.92 ends at full size.
                        playTogether(
                            ObjectAnimator.ofFloat(v, "alpha", 0f, 1f).apply { duration = 450 },
                            ObjectAnimator.ofFloat(v, "scaleX", v.scaleX, 1f).apply { duration = 500 },
                            ObjectAnimator.ofFloat(v, "scaleY", v.scaleY, 1f).apply { duration = 500 },
                            ObjectAnimator.ofFloat(v, "translationY",
                                v.translationY, 0f).apply {
                                interpolator = DecelerateInterpolator(2f); duration = 500
                            }
                        )
                        start()
                    }
                }
            }, delay)
        }
    }

    // ── Efecto sacudida en error ──────────────────────────────
    private fun shakeView(v: View) {
        // The keyframes 0, 10, -8, 6, -4 and 0 dp give a decaying side-to-side shake that ends
        // back at rest, played over 400ms with ease-in-out.
        val shake = ObjectAnimator.ofFloat(v, "translationX",
            0f, dp(10).toFloat(), -dp(8).toFloat(), dp(6).toFloat(), -dp(4).toFloat(), 0f)
        shake.duration     = 400
        shake.interpolator = AccelerateDecelerateInterpolator()
        shake.start()
    }
}
