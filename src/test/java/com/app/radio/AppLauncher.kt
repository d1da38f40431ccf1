package com.app.radio

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Starts the app in its host, Robolectric, and prints what the screen shows (README: the start command). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun start() {
        val home = AppHost.launch()
        println("Tabs: " + AppHost.texts(home.findViewById(R.id.pagerHeader)).joinToString(" | "))
        println("Replacement server: " + AppHost.server.url())
        val list = home.findViewById<RecyclerView>(R.id.countryChannelsRecycleView)
        // The list is filled by the first sync, so its rows are read only once it has children.
        AppHost.waitFor("the first sync") { list.childCount > 0 }
        println("Rows of the visible list (${list.adapter?.itemCount ?: 0}):")
        for (i in 0 until list.childCount) println("  " + AppHost.texts(list.getChildAt(i)).joinToString(" - "))
        val root = home.window.decorView
        try {
            // createBitmap throws on a zero width or height, so a decor view that has not been
            // laid out still gets a 1×1 bitmap.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: target/screenshot.png")
        } catch (e: Throwable) {
            println("No screenshot: $e")
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // The exit code is 1 when any failure was printed, so the start command can tell a
            // broken run from a good one.
            val result = JUnitCore.runClasses(AppLauncher::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
