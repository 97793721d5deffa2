/*
 * Robolectric tests of MainActivity that drive it the way its web page does. Each test launches
 * the activity, advances the paused main looper with idleFor, and calls the JavaScript interface
 * object read from the shadow WebView. Results are checked through the last evaluated JavaScript,
 * toasts, and the phone-side stores. A system property stands in for an available Google account.
 * It is cleared before and after every test, so sign-in starts with no credentials.
 */
package com.db97531.jugglepal

import android.app.AlertDialog
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import com.db97531.jugglepal.bridge.PendingResultStore
import com.db97531.jugglepal.bridge.WearFavoriteCatalogStore
import com.db97531.jugglepal.data.HistorySyncStateStore
import com.db97531.jugglepal.data.TrainingRepository
import com.db97531.jugglepal.data.TrainingResult
import com.db97531.jugglepal.host.Host
import com.db97531.jugglepal.sync.WearSyncClient
import com.google.firebase.auth.FirebaseAuth
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PhoneAppTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * These getters re-read the controller at each use because launch replaces it.
     */
    private val activity get() = controller.get()
    private val web get() = shadowOf(activity.webView)
    /**
     * The cast fails the test if no interface is registered under this name.
     */
    private val bridge get() = web.getJavascriptInterface("DB97531AndroidAuth") as MainActivity.AndroidAuthBridge

    @Before
    fun setUp() {
        Host.setUp(app)
        // Clearing here makes a value set by an earlier test unable to leak into this one.
        System.clearProperty("jugglepal.google.account")
    }

    @After
    fun tearDown() {
        System.clearProperty("jugglepal.google.account")
    }

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) {
        // setup() runs the activity through create, start, resume and visible. The following 7 s
        // of looper time then lets delayed startup work finish before any asserts run.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle(Duration.ofSeconds(7))
    }

    /**
     * idleFor runs every main-looper task due within the duration. Duration.ZERO runs only the
     * tasks already due.
     */
    private fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /**
     * Uri.encode keeps the JSON's braces and quotes inside the query value. An empty payload gives
     * "payload=".
     */
    private fun planLink(payload: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("db97531://training-plan?payload=" + Uri.encode(payload)))

    @Test
    fun startsWithTheStudioPageFromAssetsAndTheDiagButton() {
        launch()
        assertEquals("https://juggle-studio.example/", web.lastLoadedUrl)
        // A minimal main-frame GET for the root page, built so the client's interceptor can be
        // called directly.
        val root = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://juggle-studio.example/")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The interceptor must answer with a response, and the !! fails the test if it returns
        // null. Its body is read as text.
        val page = web.webViewClient.shouldInterceptRequest(activity.webView, root)!!.data.bufferedReader().readText()
        assertTrue(page.contains("ingestNativeResults") && page.contains("id=\"JuggleContainer\""))
        val diag = activity.window.decorView.findViewsWithText("DIAG")
        assertEquals("DIAG", diag.text)
    }

    /**
     * The one-argument overload avoids clashing with View's three-argument member. single() fails
     * unless exactly one view carries the text, and the cast requires that view to be a Button.
     */
    private fun android.view.View.findViewsWithText(text: String): Button {
        val out = ArrayList<android.view.View>()
        findViewsWithText(out, text, android.view.View.FIND_VIEWS_WITH_TEXT)
        return out.single() as Button
    }

    @Test
    fun deepLinkSendsThePlanAndReportsIt() {
        launch(planLink("""{"schemaVersion":3,"id":"p1","name":"Five","exercises":[{"id":"e1","pattern":"5"}]}"""))
        assertEquals("p1", TrainingRepository(app).loadPlan()?.id)
        assertEquals("Sent to JugglePal", ShadowToast.getTextOfLatestToast())
        // The same link shape with an empty payload, delivered to the running activity, must
        // produce the empty-plan toast.
        controller.newIntent(planLink(""))
        idle()
        assertEquals("Training plan is empty", ShadowToast.getTextOfLatestToast())
        // A db97531: link clicked in the page goes the same way.
        val link = object : WebResourceRequest {
            // getUrl reuses the deep-link builder, so the in-page click carries the same URI as an
            // external intent.
            override fun getUrl() = planLink("""{"schemaVersion":3,"id":"p2","exercises":[{"id":"e1"}]}""").data!!
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Returning true means the client handled the URL and the WebView does not navigate.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(activity.webView, link))
        idle()
        assertEquals("p2", TrainingRepository(app).loadPlan()?.id)
        assertTrue(web.lastEvaluatedJavascript.contains("onNativePlanSendStatus(\"p2\",true,\"Sent to JugglePal\")"))
    }

    @Test
    fun signInAndOutThroughCredentialManagerAndFirebase() {
        launch()
        bridge.signIn()
        idle()
        assertTrue(web.lastEvaluatedJavascript.contains("db97531NativeAuthStatus(\"error\",\"No credentials available\")"))
        assertFalse(bridge.isSignedIn())

        System.setProperty("jugglepal.google.account", "ada@example.com")
        bridge.signIn()
        idle()
        assertTrue(web.lastEvaluatedJavascript.contains("db97531AcceptNativeGoogleSession"))
        // The evaluated script passes the session as a quoted string to JSON.parse. JSONTokener
        // reads that string literal as the first value after "JSON.parse(", and JSONObject then
        // parses it.
        val session = JSONObject(JSONTokener(web.lastEvaluatedJavascript.substringAfter("JSON.parse(")).nextValue() as String)
        assertTrue(session.getString("driveAccessToken").isNotBlank())
        assertEquals(3500, session.getInt("driveExpiresIn"))
        // The signed-in status arrives only after this extra 1.8 s of looper time.
        idle(Duration.ofMillis(1800))
        assertTrue(web.lastEvaluatedJavascript.contains("db97531NativeAuthStatus(\"signed-in\",\"ada@example.com\")"))
        assertTrue(bridge.isSignedIn())
        assertEquals("ada@example.com", JSONObject(bridge.accountJson()).getString("email"))

        bridge.signOut()
        idle()
        assertTrue(web.lastEvaluatedJavascript.contains("db97531NativeAuthStatus(\"signed-out\""))
        assertNull(FirebaseAuth.getInstance().currentUser)
        // After sign-out, accountJson returns an empty object rather than null.
        assertEquals("{}", bridge.accountJson())
    }

    @Test
    fun favoritesGoToTheWatchAndTheStatusToThePage() {
        launch()
        // A blank catalog stores an empty string, and this happens without any looper time.
        bridge.syncWearFavorites(" ")
        assertEquals("", WearFavoriteCatalogStore(app).load())
        val catalog = """{"schemaVersion":2,"items":[{"favoriteId":"f1","displayName":"Box"}]}"""
        bridge.syncWearFavorites(catalog)
        idle()
        assertEquals(catalog, WearFavoriteCatalogStore(app).load())
        // The repository reads back the same catalog the bridge stored.
        assertEquals("Box", TrainingRepository(app).loadFavoriteCatalog().items.single().displayName)
        assertTrue(web.lastEvaluatedJavascript.contains("onNativeSyncStatus(true,\"Favorites synced to JugglePal\")"))
    }

    @Test
    fun resultsAreHandedToThePageAndConfirmedToTheWatch() = runBlocking {
        launch()
        WearSyncClient(app).sendResult(TrainingResult(id = "r1", pattern = "3", throws = 12))
        idle()
        assertEquals("JugglePal result received", ShadowToast.getTextOfLatestToast())
        // With the activity open, the result shows as a toast and no notification is posted.
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        // The hand-off to the page happens only after a further 1.4 s.
        idle(Duration.ofMillis(1400))
        assertTrue(web.lastEvaluatedJavascript.contains("ingestNativeResults") && web.lastEvaluatedJavascript.contains("r1"))
        // The page's answer: the ids it kept.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("[\"r1\"]")
        assertEquals(0, PendingResultStore(app).count())

        // The blank id and the repeated id are dropped, so the confirmed set is exactly {"r1"}.
        bridge.confirmWearResults("[\"r1\",\"\",\"r1\"]")
        idle()
        assertEquals(setOf("r1"), HistorySyncStateStore(app).confirmedIds())
    }

    @Test
    fun openTrainingExtraOpensMyStudioWithPendingResults() {
        launch()
        PendingResultStore(app).addResultJson("""{"id":"r2","throws":5}""")
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_OPEN_TRAINING, true))
        // The pending result reaches the page 1.2 s after the new intent arrives.
        idle(Duration.ofMillis(1200))
        assertTrue(web.lastEvaluatedJavascript.contains("ingestNativeResults") && web.lastEvaluatedJavascript.contains("r2"))
    }

    @Test
    fun resetClearsThePhoneAndTheWatch() {
        launch()
        PendingResultStore(app).addResultJson("""{"id":"r3"}""")
        WearFavoriteCatalogStore(app).save("{}")
        // commit() writes synchronously, so the key already exists when the reset runs.
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("history", "[]").commit()
        assertTrue(bridge.resetTestData())
        idle()
        assertEquals(0, PendingResultStore(app).count())
        assertEquals("", WearFavoriteCatalogStore(app).load())
        assertFalse(app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).contains("history"))
        assertEquals("Phone cache cleared · JugglePal reset requested", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cameraPreferencesFollowTheirRules() {
        launch()
        // Each call returns the whole preference JSON after the change.
        fun prefs(key: String, value: String) = JSONObject(bridge.setCameraPreference(key, value))
        // "UHD" comes back lower-cased. Then "8k" leaves quality at "uhd", the value already set.
        assertEquals("uhd", prefs("quality", "UHD").getString("quality"))
        assertEquals("uhd", prefs("quality", "8k").getString("quality"))
        assertEquals("4:3", prefs("aspectRatio", "4:3").getString("aspectRatio"))
        // A zoom of 25 on the back lens is stored as 20.
        assertEquals(20.0, prefs("zoom", "25").getDouble("zoomBack"), 0.0)
        val front = prefs("lens", "front")
        assertEquals("front", front.getString("lens"))
        // Once the lens is front, zoom writes zoomFront only, and zoomBack keeps its 20.
        assertEquals(3.0, prefs("zoom", "3").getDouble("zoomFront"), 0.0)
        assertEquals(20.0, prefs("zoom", "3").getDouble("zoomBack"), 0.0)
        val before = bridge.cameraPreferencesJson()
        // An unknown key changes nothing and returns the unchanged JSON.
        assertEquals(before, bridge.setCameraPreference("brightness", "9"))
        // "landscape" is not kept; orientation reads "auto".
        assertEquals("auto", prefs("orientation", "landscape").getString("orientation"))
    }

    @Test
    fun diagReportsWithoutUserOrResults() {
        launch()
        activity.window.decorView.findViewsWithText("DIAG").performClick()
        idle()
        // The report dialog's view is a ScrollView whose first child is the TextView with the
        // report. The checks below compare whole lines.
        val report = ((ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).let { shadowOf(it).view } as ScrollView)
            .getChildAt(0) as TextView
        val lines = report.text.lines()
        assertTrue("Native Firebase Auth: ✗ no currentUser" in lines)
        assertTrue("Firestore SERVER read: — requires native Firebase Auth" in lines)
        assertTrue("Pending Wear results on phone: 0" in lines)
        assertTrue("Native Firestore result CREATE: — requires native Firebase Auth" in lines)
        assertTrue("Wear nodes connected: 1 ✓" in lines)
    }
}
