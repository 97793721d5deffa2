/*
 * Bridges a WebView page and a connected Wear device. Every 500 ms while started, it asks the page
 * whether its watch view is visible. If so, it picks a node, reports connection state, and sends
 * an empty request message when the page wants frames. Frame replies come in through
 * onMessageReceived, are Base64-encoded and passed to the page only when they come from the
 * currently selected node. stop clears the selection and unregisters the listener.
 */
package com.db97531.jugglepal.mirror

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.webkit.WebView
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import org.json.JSONObject

// While active, polls the trusted page's live-watch controller, keeps a
// connected Wear node selected, requests frames from it and forwards the
// received frames to the page.
class WatchMirrorClient(
    context: Context,
    private val web: WebView,
    ) : MessageClient.OnMessageReceivedListener {

    private val messages = Wearable.getMessageClient(context)
    private val nodes = Wearable.getNodeClient(context)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Checked in every async callback, so replies that arrive after stop do nothing.
     */
    private var active = false
    /**
     * Kept across polls; null means no node is selected, which the page sees as connection(false).
     */
    private var selectedNode: String? = null

    private fun trusted(): Boolean {
        // Only an https URL on the one fixed host passes; a null URL fails.
        val u = Uri.parse(web.url ?: "")
        return u.scheme == "https" && u.host == "watchmirror.example"
    }

    private fun js(script: String) {
        if (!active || !trusted()) return
        // The prefix makes the script do nothing when the page defines no DB97531LiveWatch object.
        web.evaluateJavascript("window.DB97531LiveWatch&&($script)", null)
    }

    private val poll = object : Runnable {
        override fun run() {
            if (!active) return
            if (trusted()) {
                web.evaluateJavascript(
                    "!!(window.DB97531LiveWatch&&window.DB97531LiveWatch.visible())"
                ) { visible ->
                    if (active && visible == "true") {
                        nodes.connectedNodes
                            .addOnSuccessListener { found ->
                                if (!active) return@addOnSuccessListener
                                // Keeps the previous node if it is still connected, else takes the
                                // first. For example, previous "a" with [b, a] stays "a"; previous
                                // "c" with [b] becomes "b"; an empty list gives null.
                                selectedNode = found.firstOrNull { it.id == selectedNode }?.id
                                    ?: found.firstOrNull()?.id
                                js(
                                    "window.DB97531LiveWatch.connection(" +
                                    "${selectedNode != null})"
                                )

                                // Request a frame only while the page wants frames
                                // and the same node is still selected.
                                val node = selectedNode ?: return@addOnSuccessListener
                                // The node is captured before this async query, so a reselection
                                // in between cancels the request.
                                web.evaluateJavascript(
                                    "!!(window.DB97531LiveWatch&&" +
                                    "window.DB97531LiveWatch.wantsFrames&&" +
                                    "window.DB97531LiveWatch.wantsFrames())"
                                ) { wantsFrame ->
                                    if (!active || wantsFrame != "true" ||
                                        node != selectedNode
                                    ) return@evaluateJavascript
                                    messages.sendMessage(
                                        node, "/jugglepal/mirror/request", ByteArray(0)
                                    ).addOnFailureListener {
                                        // Clears only if the selection has not moved to another
                                        // node since the send.
                                        if (node == selectedNode) {
                                            selectedNode = null
                                            js("window.DB97531LiveWatch.connection(false)")
                                        }
                                    }
                                }
                            }
                            .addOnFailureListener {
                                selectedNode = null
                                js("window.DB97531LiveWatch.connection(false)")
                            }
                    }
                }
            }
            // Rescheduled whatever the page state; stop removes the pending run.
            handler.postDelayed(this, 500)
        }
    }

    fun start() {
        // Stops a second start from adding a duplicate listener and a parallel poll loop.
        if (active) return
        active = true
        messages.addListener(this)
        handler.post(poll)
    }

    fun stop() {
        active = false
        selectedNode = null
        handler.removeCallbacks(poll)
        messages.removeListener(this)
    }

    override fun onMessageReceived(event: MessageEvent) {
        // Drops other paths and payloads over 90,000 bytes before encoding.
        if (event.path != "/jugglepal/mirror/frame" ||
            event.data.size > 90_000) return
        val source = event.sourceNodeId
        val frame = Base64.encodeToString(event.data, Base64.NO_WRAP)
        // Runs the selectedNode check on the main-thread handler, where the poll callbacks also
        // run.
        handler.post {
            if (source == selectedNode) {
                // quote turns the Base64 text into a string literal the script can use.
                js("window.DB97531LiveWatch.frame(${JSONObject.quote(frame)})")
            }
        }
    }
}
