// The start command's launcher (host side): launches the phone's or the watch's real activity under Robolectric
// through the app's own manifest and DB97531Application, runs the main looper for a while, prints what the window
// shows (texts; for the phone also the loaded URL) and writes a PNG of the window to target/launch/<app>.png.
//   mvn -q test -Dtest=Launcher#phone      mvn -q test -Dtest=Launcher#watch
package com.db97531.jugglepal.host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    @Config(qualifiers = "w411dp-h891dp-port-xhdpi")
    fun phone() = launch(com.db97531.jugglepal.MainActivity::class.java, "phone")

    @Test
    @Config(qualifiers = "w227dp-h227dp-round-watch-xhdpi")
    fun watch() = launch(com.db97531.jugglepal.presentation.MainActivity::class.java, "watch")

    private fun launch(type: Class<out Activity>, name: String) {
        Host.setUp(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(type).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        val root = activity.window.decorView
        println("== $name: ${type.name}")
        texts(root).forEach { println("  text: $it") }
        val out = File("target/launch/$name.png").apply { parentFile?.mkdirs() }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  window: ${root.width}x${root.height} px -> ${out.absolutePath}")
    }

    private fun texts(view: View): List<String> = when (view) {
        is WebView -> listOf("[WebView] ${shadowOf(view).lastLoadedUrl}")
        is ViewRootForTest -> semanticsTexts(view.semanticsOwner.unmergedRootSemanticsNode)
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun semanticsTexts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { semanticsTexts(it) }
}
