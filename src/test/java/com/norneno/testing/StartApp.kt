package com.norneno.testing

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): the stub shop and MainActivity under Robolectric; prints the texts of
 * the first screen and saves its picture as target/first-screen.png. Left out of the normal test run.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        launch()
        val screen = activity.window.decorView
        // launch() has laid the decor view out by now; a zero width or height would make
        // createBitmap throw.
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        // The target folder under shot.dir (by default the working folder) must already exist, or
        // outputStream throws.
        val file = File(System.getProperty("shot.dir", "."), "target/first-screen.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("First screen:\n" + texts().joinToString("\n") { "  $it" } + "\nPicture: $file")
    }
}
