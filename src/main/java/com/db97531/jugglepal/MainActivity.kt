/*
 * Runs the web app in a full-screen WebView and links it to native Android features through a
 * JavaScript interface object. Page scripts call AndroidAuthBridge methods, which move to the UI
 * thread to start Google sign-in with Firebase and a Drive app-data authorization, open or move a
 * native camera overlay placed from page coordinates, store camera preferences, or pass favorites,
 * confirmations and training plans to the watch sync and installer helpers. Native code answers by
 * evaluating small try/catch-guarded JavaScript snippets on the page. Results from the watch wait
 * in PendingResultStore until the page ingests them and returns their ids, which are then
 * acknowledged; delivery is retried on page load, resume, broadcasts and after sign-in.
 */
package com.db97531.jugglepal

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import com.db97531.jugglepal.bridge.BridgeDiagnostics
import com.db97531.jugglepal.bridge.PendingResultStore
import com.db97531.jugglepal.bridge.ResultHandoffNotifier
import com.db97531.jugglepal.bridge.WearFavoriteCatalogStore
import com.db97531.jugglepal.camera.EmbeddedCameraController
import com.db97531.jugglepal.mirror.WatchMirrorClient
import com.db97531.jugglepal.sync.PhoneWearSyncClient
import com.db97531.jugglepal.wearinstall.WearAdbInstaller
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.Scope
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONObject

/**
 * Hosts the web app in a WebView and bridges native sign-in, camera and watch sync to it.
 */
class MainActivity : ComponentActivity() {

    /**
     * Assigned in onCreate; many callbacks check isInitialized first because posted or async work
     * can reach them before setup or during teardown.
     */
    internal lateinit var webView: WebView
    /**
     * Holds the WebView, the diagnostics button and the camera overlay; its measured size is the
     * clamp range for every camera rectangle.
     */
    private lateinit var rootView: FrameLayout
    /**
     * Keeps watch results until the page reports their ids back and they are acknowledged.
     */
    private lateinit var resultStore: PendingResultStore
    private lateinit var wearFavoriteCatalogStore: WearFavoriteCatalogStore
    private lateinit var credentialManager: CredentialManager
    /**
     * Fetched on first use, so the Firebase instance is not touched until a bridge call or sign-in
     * step needs it.
     */
    private val firebaseAuth by lazy { FirebaseAuth.getInstance() }
    private val authorizationClient by lazy { Identity.getAuthorizationClient(this) }
    /**
     * Main-thread scope with a SupervisorJob, so one failing launch does not cancel the others; it
     * is cancelled in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var watchMirror: WatchMirrorClient? = null
    private var wearAdbInstaller: WearAdbInstaller? = null
    private var embeddedCamera: EmbeddedCameraController? = null
    /**
     * Bounds waiting while the camera permission dialog is shown; the permission callback consumes
     * them.
     */
    private var pendingCameraBounds: Rect? = null
    /**
     * Holds the ID token across the Drive consent screen so driveAuthorizationLauncher can finish
     * sign-in with it.
     */
    private var pendingGoogleIdToken: String = ""
    /**
     * Guards against registering or unregistering resultsReceiver twice across onStart/onStop.
     */
    private var receiverRegistered = false
    /**
     * While true, result delivery is postponed and re-checked every 500 ms.
     */
    private var bridgeDiagnosticsRunning = false

    /**
     * The outcome is not used; the request only gives the user the chance to allow notifications.
     */
    private val requestNotificationPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }


    /**
     * A permission counts as granted if the dialog granted it or it was already held, because the
     * result map may omit permissions that were not asked again.
     */
    private val requestCameraPermissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        val granted = embeddedCameraPermissions().all { permission ->
            result[permission] == true || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
        }
        val bounds = pendingCameraBounds
        // Cleared before use so a later denial cannot reopen the camera with stale bounds.
        pendingCameraBounds = null
        if (granted && bounds != null) {
            openEmbeddedCamera(bounds)
        } else if (!granted) {
            Toast.makeText(this, "Camera permission denied", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Finishes sign-in after the Drive consent screen: on RESULT_OK the access token is read from
     * the returned intent, and on cancel or a parse failure sign-in still completes with an empty
     * Drive token.
     */
    private val driveAuthorizationLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { activityResult ->
        if (activityResult.resultCode == Activity.RESULT_OK && activityResult.data != null) {
            val authResult = runCatching {
                authorizationClient.getAuthorizationResultFromIntent(activityResult.data!!)
            }.getOrNull()
            completeNativeSignIn(pendingGoogleIdToken, authResult?.accessToken.orEmpty())
        } else {
            completeNativeSignIn(pendingGoogleIdToken, "")
        }
    }

    /**
     * Reacts to the app's own results broadcast: it clears the matching result notification and
     * schedules delivery of the stored results to the page.
     */
    private val resultsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val resultJson = intent?.getStringExtra("result_json").orEmpty()
            if (resultJson.isNotBlank()) {
                ResultHandoffNotifier.cancel(this@MainActivity, resultJson)
                Toast.makeText(this@MainActivity, "JugglePal result received", Toast.LENGTH_SHORT).show()
                deliverPendingResultsToWebSoon()
            }
        }
    }

    /**
     * Builds the view tree in code, configures the WebView and its clients, wires the bridge and
     * installer, then loads the home page or restores history before handling the launch intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resultStore = PendingResultStore(applicationContext)
        wearFavoriteCatalogStore = WearFavoriteCatalogStore(applicationContext)
        credentialManager = CredentialManager.create(this)

        webView = WebView(this).apply {
            setBackgroundColor(Color.BLACK)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        rootView = FrameLayout(this).apply {
            addView(webView)
        }
        // Floating button in the bottom-end corner that opens the native bridge diagnostics
        // report.
        val diagnosticsButton = Button(this).apply {
            text = "DIAG"
            textSize = 11f
            alpha = 0.86f
            setOnClickListener { runBridgeDiagnostics() }
        }
        val buttonParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.END
        ).apply {
            // Margins are 10 dp converted to pixels; at density 2.75 each side is 27 px.
            setMargins(
                (10 * resources.displayMetrics.density).toInt(),
                (10 * resources.displayMetrics.density).toInt(),
                (10 * resources.displayMetrics.density).toInt(),
                (10 * resources.displayMetrics.density).toInt()
            )
        }
        rootView.addView(diagnosticsButton, buttonParams)
        setContentView(rootView)
        WebView.setWebContentsDebuggingEnabled(true)

        CookieManager.getInstance().setAcceptCookie(true)
        // Third-party cookies are allowed for this WebView only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            loadsImagesAutomatically = true
            // The https page may not load any plain http subresources.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            mediaPlaybackRequiresUserGesture = true
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            // The added token lets the page detect that it runs inside this Android host.
            userAgentString = userAgentString + " DB97531Android/0.3"
        }

        // Installer status can arrive off the main thread, so it is posted to the UI thread;
        // JSONObject.quote turns the status JSON into a JavaScript string literal for
        // onNativeStatus.
        wearAdbInstaller = WearAdbInstaller(applicationContext) { statusJson ->
            runOnUiThread {
                if (this::webView.isInitialized && !isFinishing) {
                    webView.evaluateJavascript(
                        "try{window.DB97531WearInstaller&&window.DB97531WearInstaller.onNativeStatus(${JSONObject.quote(statusJson)});}catch(e){}",
                        null
                    )
                }
            }
        }

        // Bridge methods run on a WebView binder thread, not the main thread, which is why those
        // touching views or sign-in go through runOnUiThread.
        webView.addJavascriptInterface(AndroidAuthBridge(), "DB97531AndroidAuth")
        webView.webChromeClient = WebChromeClient()
        // The mirror client is started in onStart and stopped in onStop, so it only runs while the
        // activity is visible.
        watchMirror = WatchMirrorClient(this, webView)
        webView.webViewClient = object : WebViewClient() {
            // Serves the bundled index.html for the top-level GET of the site root over https;
            // every other request goes to the network as usual. For example "/" or "/index.html"
            // on the home host comes from assets, while "/app.js" does not.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                val uri = request?.url
                val isRootDocument = request?.isForMainFrame == true && request.method == "GET" && uri?.scheme == "https" &&
                    uri.host == "juggle-studio.example" && (uri.path == "/" || uri.path == "/index.html" || uri.path.isNullOrEmpty())
                if (!isRootDocument) {
                    return super.shouldInterceptRequest(view, request)
                }
                // The asset stream is handed to the WebView, which reads it as UTF-8 HTML.
                return WebResourceResponse("text/html", "UTF-8", assets.open("index.html"))
            }

            // The app's custom scheme never loads in the WebView; only main-frame navigations to
            // it send a training plan, subframe ones are dropped.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val uri = request?.url ?: return false
                if (uri.scheme == "db97531") {
                    if (request.isForMainFrame) handleTrainingPlanUri(uri)
                    return true
                }
                val host = uri.host.orEmpty().lowercase()
                if (host != "juggle-studio.example" && !host.endsWith(".juggle-studio.example")) {
                    // If no activity can handle the link, returning false lets the WebView load it
                    // itself.
                    return runCatching {
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                        true
                    }.getOrDefault(false)
                }
                return false
            }

            // Each finished page load retries result delivery and starts the staggered silent
            // sync.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                deliverPendingResultsToWebSoon()
                requestWebStudioSync()
            }
        }

        // A fresh start loads the home page; after recreation the saved WebView history is
        // restored instead.
        if (savedInstanceState == null) {
            webView.loadUrl(HOME_URL)
        } else {
            webView.restoreState(savedInstanceState)
        }

        // The WebView exists by now, so the delayed scripts that handleIntent posts have a target.
        handleIntent(intent)
        // Notification permission needs a runtime request only on API 33 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls see the newest one.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        watchMirror?.start()
        if (!receiverRegistered) {
            // RECEIVER_NOT_EXPORTED lets only broadcasts from this app reach resultsReceiver.
            ContextCompat.registerReceiver(
                this,
                resultsReceiver,
                IntentFilter("com.db97531.jugglepal.RESULTS_UPDATED"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            receiverRegistered = true
        }
    }

    override fun onStop() {
        watchMirror?.stop()
        // The camera overlay is closed whenever the activity stops.
        embeddedCamera?.close()
        if (receiverRegistered) {
            unregisterReceiver(resultsReceiver)
            receiverRegistered = false
        }
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        deliverPendingResultsToWebSoon()
        requestWebStudioSync()
        // Asks the watch side for any results not yet sent; a new sync client is made per call.
        scope.launch { PhoneWearSyncClient(applicationContext).requestPendingResults() }
    }

    private fun requestWebStudioSync() {
        if (!this::webView.isInitialized) return
        // Three attempts at 0.7, 2.4 and 6 seconds cover pages whose scripts load slowly; each
        // runs the silent trick sync and then pushes favorites whether the sync resolves or
        // rejects, through Promise.resolve(...).finally.
        val delays = listOf(700L, 2400L, 6000L)
        for (delay in delays) {
            webView.postDelayed({
                if (isFinishing || !this::webView.isInitialized) return@postDelayed
                webView.evaluateJavascript(
                    "try{var s=(window.DB97531Tricks&&typeof window.DB97531Tricks.syncSilent==='function')?window.DB97531Tricks.syncSilent():null;" +
                        "Promise.resolve(s).finally(function(){if(window.DB97531WearFavorites&&typeof window.DB97531WearFavorites.push==='function'){window.DB97531WearFavorites.push();}});}catch(e){}",
                    null
                )
            }, delay)
        }
    }

    /**
     * Stores the WebView back/forward history so onCreate can restore it after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        webView.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back steps through WebView history first and leaves the activity only when none is left.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        embeddedCamera?.onHostConfigurationChanged()
        if (this::webView.isInitialized) {
            // The 180 ms delay lets layout settle after the change before the page re-sends its
            // camera bounds.
            webView.postDelayed({
                webView.evaluateJavascript(
                    "try{window.DB97531EmbeddedCamera&&window.DB97531EmbeddedCamera.syncBounds&&window.DB97531EmbeddedCamera.syncBounds();}catch(e){}",
                    null
                )
            }, 180L)
        }
    }

    /**
     * Camera and installer are released and coroutines cancelled before the WebView is destroyed,
     * so no pending work targets a dead view.
     */
    override fun onDestroy() {
        embeddedCamera?.destroy()
        embeddedCamera = null
        wearAdbInstaller?.close()
        scope.cancel()
        webView.destroy()
        super.onDestroy()
    }

    /**
     * The camera always needs CAMERA; WRITE_EXTERNAL_STORAGE is added only on API 28 and lower.
     */
    private fun embeddedCameraPermissions(): List<String> {
        val permissions = mutableListOf(Manifest.permission.CAMERA)
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            permissions += Manifest.permission.WRITE_EXTERNAL_STORAGE
        }
        return permissions
    }

    private fun requestOpenEmbeddedCamera(bounds: Rect) {
        val permissions = embeddedCameraPermissions()
        // If any permission is missing, all of them are requested together and the bounds wait in
        // pendingCameraBounds.
        val missing = permissions.any { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (missing) {
            pendingCameraBounds = bounds
            requestCameraPermissions.launch(permissions.toTypedArray())
        } else {
            openEmbeddedCamera(bounds)
        }
    }

    /**
     * An open camera is just moved to the new bounds; otherwise a new controller is created whose
     * close callback tells the page the native camera closed.
     */
    private fun openEmbeddedCamera(bounds: Rect) {
        val controller = embeddedCamera
        if (controller?.isOpen() == true) {
            controller.updateBounds(bounds)
            return
        }
        embeddedCamera = EmbeddedCameraController(this, rootView) {
            if (this::webView.isInitialized) {
                webView.evaluateJavascript(
                    "try{window.DB97531EmbeddedCamera&&window.DB97531EmbeddedCamera.onNativeClosed&&window.DB97531EmbeddedCamera.onNativeClosed();}catch(e){}",
                    null
                )
            }
        }.also { it.open(bounds) }
    }

    private fun requestEmbeddedCameraBoundsFromWeb() {
        if (!this::webView.isInitialized) return
        // Returns the JuggleContainer element's CSS rectangle and devicePixelRatio as a comma
        // list, or an empty string when the element is missing.
        val script = """
            (function(){
              var e=document.getElementById('JuggleContainer');
              if(!e) return '';
              var r=e.getBoundingClientRect();
              var d=window.devicePixelRatio||1;
              return [r.left,r.top,r.width,r.height,d].join(',');
            })()
        """.trimIndent()
        webView.evaluateJavascript(script) { raw ->
            val parts = raw?.trim()?.trim('"')?.split(',') ?: emptyList()
            if (parts.size >= 5) {
                // Any non-numeric coordinate aborts without opening the camera.
                val left = parts[0].toDoubleOrNull() ?: return@evaluateJavascript
                val top = parts[1].toDoubleOrNull() ?: return@evaluateJavascript
                val width = parts[2].toDoubleOrNull() ?: return@evaluateJavascript
                val height = parts[3].toDoubleOrNull() ?: return@evaluateJavascript
                // A missing ratio falls back to 1.0 and tiny values are raised to 0.1.
                val dpr = parts[4].toDoubleOrNull()?.coerceAtLeast(0.1) ?: 1.0
                requestOpenEmbeddedCamera(cameraRect(left, top, width, height, dpr))
            }
        }
    }

    /**
     * Missing fields default to 0 and dpr to 1.0; malformed JSON gives null, and callers then do
     * nothing.
     */
    private fun parseCameraBounds(json: String): Rect? = runCatching {
        val data = JSONObject(json)
        val left = data.optDouble("left", 0.0)
        val top = data.optDouble("top", 0.0)
        val width = data.optDouble("width", 0.0)
        val height = data.optDouble("height", 0.0)
        val dpr = data.optDouble("dpr", 1.0).coerceAtLeast(0.1)
        cameraRect(left, top, width, height, dpr)
    }.getOrNull()

    /**
     * Converts CSS pixels to physical pixels and clamps them inside the host view. Example: left
     * 20, top 100, width 360, height 640, dpr 3 on a 1080×2200 host gives x 60, y 300, w 1080, h
     * 1920, then right 1140 clamped to 1080 and bottom 2220 clamped to 2200.
     */
    private fun cameraRect(left: Double, top: Double, width: Double, height: Double, dpr: Double): Rect {
        // Before layout the root width is 0, so it is raised to 1 to keep the clamp range valid.
        val hostWidth = if (::rootView.isInitialized) rootView.width.coerceAtLeast(1) else resources.displayMetrics.widthPixels
        val hostHeight = if (::rootView.isInitialized) rootView.height.coerceAtLeast(1) else resources.displayMetrics.heightPixels
        val x = (left * dpr).toInt().coerceIn(0, hostWidth - 1)
        val y = (top * dpr).toInt().coerceIn(0, hostHeight - 1)
        val w = (width * dpr).toInt().coerceAtLeast(1)
        val h = (height * dpr).toInt().coerceAtLeast(1)
        // Right and bottom stay at least one pixel past the origin, so the rectangle is never
        // empty.
        val right = (x + w).coerceIn(x + 1, hostWidth)
        val bottom = (y + h).coerceIn(y + 1, hostHeight)
        return Rect(x, y, right, bottom)
    }


    /**
     * Shows a blocking progress dialog, runs the diagnostics in the scope, then shows the report
     * in a scrollable dialog with selectable text.
     */
    private fun runBridgeDiagnostics() {
        bridgeDiagnosticsRunning = true
        val progress = AlertDialog.Builder(this)
            .setTitle("DB97531 bridge diagnostics")
            .setMessage("Running native checks\u2026")
            .setCancelable(false)
            .create()
        progress.show()
        scope.launch {
            // An exception becomes the report text instead of escaping the coroutine.
            val report = runCatching { BridgeDiagnostics.run(applicationContext) }
                .getOrElse { "Diagnostics failed: ${it.javaClass.simpleName}: ${it.message.orEmpty()}" }
            // Cleared before dismissing so the delivery below is not postponed again.
            bridgeDiagnosticsRunning = false
            progress.dismiss()
            val reportText = TextView(this@MainActivity).apply {
                text = report
                textSize = 13f
                setTextIsSelectable(true)
                val pad = (18 * resources.displayMetrics.density).toInt()
                setPadding(pad, pad, pad, pad)
            }
            val scroll = ScrollView(this@MainActivity).apply { addView(reportText) }
            AlertDialog.Builder(this@MainActivity)
                .setTitle("DB97531 bridge diagnostics")
                .setView(scroll)
                .setPositiveButton("Close", null)
                .show()
            deliverPendingResultsToWebSoon()
        }
    }

    private fun handleIntent(intent: Intent?) {
        val uri = intent?.data
        // Handles the training-plan deep link once; clearing the data stops a later pass over the
        // same intent from sending the plan again.
        if (uri != null && uri.scheme == "db97531" && uri.host == "training-plan") {
            handleTrainingPlanUri(uri)
            intent?.data = null
        }
        // Waits 1.2 seconds so the page can load before opening its studio panel and delivering
        // results.
        if (intent?.getBooleanExtra(EXTRA_OPEN_TRAINING, false) == true) {
            webView.postDelayed({
                webView.evaluateJavascript("try{window.openMyStudioPanel&&window.openMyStudioPanel();}catch(e){}", null)
                deliverPendingResultsToWeb()
            }, 1200)
            // Removing the extra keeps the panel from reopening when the intent is handled again.
            intent.removeExtra(EXTRA_OPEN_TRAINING)
        }
    }

    private fun handleTrainingPlanUri(uri: Uri) {
        // The plan travels as the "payload" query parameter; a blank value only shows a toast.
        val rawPlan = uri.getQueryParameter("payload").orEmpty()
        if (rawPlan.isBlank()) {
            Toast.makeText(this, "Training plan is empty", Toast.LENGTH_SHORT).show()
            return
        }
        // The plan id is read only to tag the status callback; a payload that is not a JSON object
        // gives an empty id.
        val expectedPlanId = runCatching { JSONObject(rawPlan).optString("id") }.getOrDefault("")
        // Sends the plan to the watch, then reports the outcome both as a toast and to the page's
        // training status hook.
        scope.launch {
            val outcome = PhoneWearSyncClient(applicationContext).sendTrainingPlan(rawPlan)
            Toast.makeText(this@MainActivity, outcome.message, Toast.LENGTH_SHORT).show()
            if (this@MainActivity::webView.isInitialized) {
                val js = "window.DB97531Training&&window.DB97531Training.onNativePlanSendStatus(" +
                    "${JSONObject.quote(expectedPlanId)},${outcome.ok},${JSONObject.quote(outcome.message)});"
                webView.evaluateJavascript(js, null)
            }
        }
    }

    /**
     * Tries an already authorized account with auto-select first, then any account, signs in to
     * Firebase with the ID token, and hands off to Drive authorization, which ends in
     * completeNativeSignIn. Any exception reports an error to the page and as a toast.
     */
    private fun beginNativeSignIn() {
        scope.launch {
            notifyWebNativeAuthStatus("signing-in", "")
            try {
                val idToken = requestGoogleIdToken(filterAuthorized = true)
                    ?: requestGoogleIdToken(filterAuthorized = false)
                    ?: throw IllegalStateException("No Google account credential was returned")
                val credential = GoogleAuthProvider.getCredential(idToken, null)
                firebaseAuth.signInWithCredential(credential).await()
                // Stored before the Drive step because the consent launcher callback has no other
                // way to reach the token.
                pendingGoogleIdToken = idToken
                requestDriveAuthorization(idToken)

            } catch (error: Exception) {
                notifyWebNativeAuthStatus("error", error.message ?: "Google sign-in failed")
                Toast.makeText(this@MainActivity, error.message ?: "Google sign-in failed", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Returns the Google ID token, or null when the credential is not a Google ID token. With
     * filterAuthorized a GetCredentialException also yields null so the caller can retry without
     * the filter; without it the exception is rethrown.
     */
    private suspend fun requestGoogleIdToken(filterAuthorized: Boolean): String? {
        val option = GetGoogleIdOption.Builder()
            .setServerClientId(getString(R.string.default_web_client_id))
            .setFilterByAuthorizedAccounts(filterAuthorized)
            .setAutoSelectEnabled(filterAuthorized)
            .build()
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(option)
            .build()
        return try {
            val response = credentialManager.getCredential(this@MainActivity, request)
            val credential = response.credential
            if (credential is CustomCredential && credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                GoogleIdTokenCredential.createFrom(credential.data).idToken
            } else {
                null
            }
        } catch (error: GetCredentialException) {
            if (!filterAuthorized) throw error
            null
        }
    }

    /**
     * Asks only for the Drive app-data scope. If consent is needed its screen is launched;
     * otherwise the token is used directly. Failure or a missing consent intent still completes
     * sign-in with an empty Drive token.
     */
    private fun requestDriveAuthorization(googleIdToken: String) {
        val request = AuthorizationRequest.builder()
            .setRequestedScopes(listOf(Scope(DRIVE_APPDATA_SCOPE)))
            .build()
        authorizationClient.authorize(request)
            .addOnSuccessListener { authorizationResult ->
                if (authorizationResult.hasResolution()) {
                    val pendingIntent = authorizationResult.pendingIntent
                    if (pendingIntent != null) {
                        driveAuthorizationLauncher.launch(
                            IntentSenderRequest.Builder(pendingIntent.intentSender).build()
                        )
                    } else {
                        completeNativeSignIn(googleIdToken, "")
                    }
                } else {
                    completeNativeSignIn(googleIdToken, authorizationResult.accessToken.orEmpty())
                }
            }
            .addOnFailureListener {
                completeNativeSignIn(googleIdToken, "")
            }
    }

    /**
     * Rejects a blank ID token, then packs the tokens and the current Firebase profile into a
     * payload for the page's session hook, and after 1.8 seconds delivers results and reports the
     * signed-in status.
     */
    private fun completeNativeSignIn(googleIdToken: String, driveAccessToken: String) {
        if (googleIdToken.isBlank()) {
            notifyWebNativeAuthStatus("error", "Google sign-in token missing")
            return
        }
        val user = firebaseAuth.currentUser
        val payload = JSONObject().apply {
            put("googleIdToken", googleIdToken)
            put("driveAccessToken", driveAccessToken)
            put("driveExpiresIn", if (driveAccessToken.isBlank()) 0 else 3500)
            put("uid", user?.uid.orEmpty())
            put("email", user?.email.orEmpty())
            put("displayName", user?.displayName.orEmpty())
            put("photoUrl", user?.photoUrl?.toString().orEmpty())
        }
        // The payload goes in as a quoted string and is turned back into an object by JSON.parse,
        // so quotes in profile values cannot break the script.
        val js = "(async function(){try{if(window.db97531AcceptNativeGoogleSession){" +
            "return await window.db97531AcceptNativeGoogleSession(JSON.parse(${JSONObject.quote(payload.toString())}));}return false;}catch(e){return false;}})();"
        // Queued on the WebView's UI queue so the script and the delayed follow-up run in order.
        webView.post {
            webView.evaluateJavascript(js, null)
            // Follow up after the web side has had time to accept the session.
            webView.postDelayed({
                deliverPendingResultsToWeb()
                notifyWebNativeAuthStatus("signed-in", user?.email.orEmpty())
            }, 1800)
        }
        Toast.makeText(this, "Signed in to DB97531 \u00b7 My Studio cloud ready", Toast.LENGTH_SHORT).show()
    }

    /**
     * Signs out of Firebase, clears stored credentials while ignoring any failure there, then
     * tells the page to drop its session.
     */
    private fun beginNativeSignOut() {
        scope.launch {
            try {
                firebaseAuth.signOut()
                runCatching { credentialManager.clearCredentialState(ClearCredentialStateRequest()) }
                webView.evaluateJavascript(
                    "(async function(){try{if(window.db97531HandleNativeGoogleSignOut)return await window.db97531HandleNativeGoogleSignOut();return true;}catch(e){return false;}})();",
                    null
                )
                notifyWebNativeAuthStatus("signed-out", "")
                Toast.makeText(this@MainActivity, "Signed out", Toast.LENGTH_SHORT).show()
            } catch (error: Exception) {
                notifyWebNativeAuthStatus("error", error.message ?: "Could not sign out")
            }
        }
    }

    /**
     * Both arguments are quoted as JavaScript string literals before the page's status hook is
     * called.
     */
    private fun notifyWebNativeAuthStatus(status: String, message: String) {
        if (!this::webView.isInitialized) return
        val js = "try{window.db97531NativeAuthStatus&&window.db97531NativeAuthStatus(" +
            "${JSONObject.quote(status)},${JSONObject.quote(message)});}catch(e){}"
        webView.post { webView.evaluateJavascript(js, null) }
    }

    /**
     * Does nothing when no results wait; while diagnostics run it re-checks every 500 ms,
     * otherwise it delivers after 1.4 seconds.
     */
    private fun deliverPendingResultsToWebSoon() {
        if (!this::webView.isInitialized || !this::resultStore.isInitialized || resultStore.count() <= 0) return
        if (bridgeDiagnosticsRunning) {
            webView.postDelayed({ deliverPendingResultsToWebSoon() }, 500)
            return
        }
        webView.postDelayed({ deliverPendingResultsToWeb() }, 1400)
    }

    /**
     * Passes all pending results to the page's ingest hook and acknowledges only the ids the page
     * returns; when the hook is missing or throws, it returns an empty list and the results stay
     * stored for the next attempt.
     */
    private fun deliverPendingResultsToWeb() {
        if (!this::webView.isInitialized || !this::resultStore.isInitialized || resultStore.count() <= 0) return
        if (bridgeDiagnosticsRunning) {
            deliverPendingResultsToWebSoon()
            return
        }
        val script = "(function(){try{if(!window.DB97531Training||!window.DB97531Training.ingestNativeResults)return [];return window.DB97531Training.ingestNativeResults(JSON.parse(${JSONObject.quote(resultStore.pendingJsonArray())}));}catch(e){return [];}})();"
        webView.post {
            webView.evaluateJavascript(script) { raw ->
                val returned = parseReturnedIds(raw)
                if (returned.isNotEmpty()) resultStore.acknowledge(returned)
            }
        }
    }

    /**
     * Turns the JSON text from evaluateJavascript into ids; "null" or bad JSON gives an empty set.
     * Example: ["a","","a","b"] becomes {a, b}, since blanks are dropped and the linked set keeps
     * first-seen order without duplicates.
     */
    private fun parseReturnedIds(raw: String?): Set<String> {
        if (raw.isNullOrBlank() || raw == "null") return emptySet()
        return runCatching {
            val array = JSONArray(raw)
            val out = linkedSetOf<String>()
            for (i in 0 until array.length()) {
                val id = array.optString(i)
                if (id.isNotBlank()) out.add(id)
            }
            out
        }.getOrDefault(emptySet())
    }

    /**
     * Exposed to page scripts; values come back as booleans or JSON strings, and calls that touch
     * views or start sign-in are moved to the UI thread.
     */
    inner class AndroidAuthBridge {
        @JavascriptInterface
        fun isSignedIn(): Boolean = firebaseAuth.currentUser != null

        @JavascriptInterface
        fun isAvailable(): Boolean = true

        @JavascriptInterface
        fun isWearPlayAvailable(): Boolean = false

        @JavascriptInterface
        fun openWearPlayStore(): Boolean {
            if (!isWearPlayAvailable()) return false
            runOnUiThread {
                val marketUri = Uri.parse("market://details?id=com.db97531.jugglepal")
                val play = Intent(Intent.ACTION_VIEW, marketUri).apply {
                    setPackage("com.android.vending")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.db97531.jugglepal")).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // Fall back to the web listing when the Play Store app can't be opened.
                if (runCatching { startActivity(play) }.isFailure) {
                    runCatching { startActivity(web) }
                }
            }
            return true
        }

        /**
         * Returns "{}" when no installer exists.
         */
        @JavascriptInterface
        fun wearInstallerStatusJson(): String = wearAdbInstaller?.statusJson() ?: "{}"

        /**
         * The installer calls below return false when the installer is absent or reports failure.
         */
        @JavascriptInterface
        fun installWearWithPairingCode(pairingCode: String): Boolean = wearAdbInstaller?.pairAndInstall(pairingCode) == true

        @JavascriptInterface
        fun installWearPaired(): Boolean = wearAdbInstaller?.installPaired() == true

        @JavascriptInterface
        fun installWearManual(
            host: String,
            pairingPort: Int,
            pairingCode: String,
            connectPort: Int,
        ): Boolean = wearAdbInstaller?.pairAndInstallManual(host, pairingPort, pairingCode, connectPort) == true

        @JavascriptInterface
        fun pairWearWatch(host: String, pairingPort: Int, pairingCode: String): Boolean =
            wearAdbInstaller?.pairManual(host, pairingPort, pairingCode) == true

        @JavascriptInterface
        fun installWearEndpoint(host: String, connectPort: Int): Boolean =
            wearAdbInstaller?.installEndpoint(host, connectPort) == true

        @JavascriptInterface
        fun forgetWearPairing(): Boolean = wearAdbInstaller?.forgetSavedPairing() == true

        /**
         * Sign-in must start on the UI thread because it shows credential and consent screens.
         */
        @JavascriptInterface
        fun signIn() {
            runOnUiThread { beginNativeSignIn() }
        }

        @JavascriptInterface
        fun signOut() {
            runOnUiThread { beginNativeSignOut() }
        }

        /**
         * Returns "{}" when no Firebase user is signed in.
         */
        @JavascriptInterface
        fun accountJson(): String {
            val user = firebaseAuth.currentUser ?: return "{}"
            return JSONObject().apply {
                put("uid", user.uid)
                put("email", user.email.orEmpty())
                put("displayName", user.displayName.orEmpty())
                put("photoUrl", user.photoUrl?.toString().orEmpty())
            }.toString()
        }

        /**
         * Asks the page for the container bounds, then opens the camera through the permission
         * check.
         */
        @JavascriptInterface
        fun openCamera() {
            runOnUiThread { requestEmbeddedCameraBoundsFromWeb() }
        }

        /**
         * Opens the camera at bounds given by the page; unparsable bounds are ignored.
         */
        @JavascriptInterface
        fun openCameraInAnimator(boundsJson: String) {
            runOnUiThread {
                parseCameraBounds(boundsJson)?.let { requestOpenEmbeddedCamera(it) }
            }
        }

        /**
         * Only moves an existing camera; it never opens one.
         */
        @JavascriptInterface
        fun updateCameraBounds(boundsJson: String) {
            runOnUiThread {
                parseCameraBounds(boundsJson)?.let { embeddedCamera?.updateBounds(it) }
            }
        }

        @JavascriptInterface
        fun closeCameraInAnimator() {
            runOnUiThread { embeddedCamera?.close() }
        }

        @JavascriptInterface
        fun toggleCameraRecording() {
            runOnUiThread { embeddedCamera?.toggleRecording() }
        }

        @JavascriptInterface
        fun isCameraInAnimatorOpen(): Boolean = embeddedCamera?.isOpen() == true

        /**
         * Reads the stored camera settings, defaulting to the rear lens (stored 1), "fhd" quality,
         * "auto" aspect ratio and zoom 1; orientation is always reported as "auto".
         */
        @JavascriptInterface
        fun cameraPreferencesJson(): String {
            val prefs = getSharedPreferences("remote_camera_v2", Context.MODE_PRIVATE)
            val lens = if (prefs.getInt("lens", 1) == 0) "front" else "rear"
            return JSONObject().apply {
                put("lens", lens)
                put("quality", prefs.getString("quality", "fhd") ?: "fhd")
                put("orientation", "auto")
                put("aspectRatio", prefs.getString("aspect_ratio", "auto") ?: "auto")
                put("zoomBack", prefs.getFloat("zoom_back", 1f))
                put("zoomFront", prefs.getFloat("zoom_front", 1f))
            }.toString()
        }

        /**
         * Unknown keys and values outside the allowed sets leave the stored setting unchanged.
         * Zoom is saved for the current lens and clamped to 1–20, so "35" on the rear lens stores
         * 20, and unparsable text stores 1. apply() updates the in-memory preferences at once, so
         * the returned JSON already shows the change.
         */
        @JavascriptInterface
        fun setCameraPreference(key: String, value: String): String {
            val prefs = getSharedPreferences("remote_camera_v2", Context.MODE_PRIVATE)
            prefs.edit().apply {
                when (key) {
                    "quality" -> {
                        val next = value.lowercase()
                        if (next in setOf("uhd", "fhd", "hd", "sd")) putString("quality", next)
                    }
                    "aspectRatio" -> {
                        val next = value.lowercase()
                        if (next in setOf("auto", "16:9", "4:3")) putString("aspect_ratio", next)
                    }
                    "zoom" -> {
                        val lens = prefs.getInt("lens", 1)
                        val zoomKey = if (lens == 0) "zoom_front" else "zoom_back"
                        putFloat(zoomKey, value.toFloatOrNull()?.coerceIn(1f, 20f) ?: 1f)
                    }
                    "lens" -> putInt("lens", if (value.equals("front", true)) 0 else 1)
                    "orientation" -> putString("orientation", "auto")
                }
                apply()
            }
            runOnUiThread { embeddedCamera?.refreshPreferences() }
            return cameraPreferencesJson()
        }

        @JavascriptInterface
        fun syncWearFavorites(json: String) {
            // Blank input is ignored; otherwise the catalog is saved locally before the send to
            // the watch starts.
            if (json.isBlank()) return
            wearFavoriteCatalogStore.save(json)
            scope.launch { this@MainActivity.syncWearFavorites(json) }
        }

        @JavascriptInterface
        fun confirmWearResults(idsJson: String) {
            // Keeps the non-blank ids once each; malformed JSON gives an empty list and nothing is
            // sent.
            val ids = runCatching {
                val array = JSONArray(idsJson)
                buildList {
                    for (i in 0 until array.length()) {
                        val id = array.optString(i)
                        if (id.isNotBlank()) add(id)
                    }
                }.distinct()
            }.getOrDefault(emptyList())
            if (ids.isEmpty()) return
            scope.launch { this@MainActivity.confirmWearResults(ids) }
        }

        /**
         * Clears both local stores at once, starts the wider reset in the background and returns
         * true without waiting for it.
         */
        @JavascriptInterface
        fun resetTestData(): Boolean {
            resultStore.clear()
            wearFavoriteCatalogStore.clear()
            scope.launch { this@MainActivity.resetTestData() }
            return true
        }
    }

    companion object {
        /**
         * The intent extra key that handleIntent reads to open the studio panel.
         */
        const val EXTRA_OPEN_TRAINING = "open_training"
        private const val HOME_URL = "https://juggle-studio.example/"
        private const val DRIVE_APPDATA_SCOPE = "https://www.googleapis.com/auth/drive.appdata"
    }
}
