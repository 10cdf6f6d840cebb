/*
 * Replays a home-screen launch. The package's launch intent names the first activity, and the
 * intent that activity starts is used to build ChannelsList, because Robolectric records started
 * activities without running them. Each idle() moves the main looper on by a second, which the
 * splash needs before it starts the list. The finished screen is then drawn into a PNG.
 */
package com.obvatix.hundredgames

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a phone does and prints what the channel list shows; asserts nothing. Run it
 * with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // Picasso gets its context from this provider, so the provider must exist before the list
        // loads any images.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.obvatix.hundredgames.com.squareup.picasso")
        // Fails here if the package has no launcher activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        idle()
        val next = shadowOf(splash).nextStartedActivity
        val list = Robolectric.buildActivity(ChannelsList::class.java, next).setup().get()
        idle()

        println("Title: " + list.findViewById<TextView>(R.id.personalInformationTitleTv).text)
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        // childCount counts only the rows laid out on screen, not every item in the adapter.
        for (i in 0 until recycler.childCount) {
            println("Row ${i + 1}: " + recycler.getChildAt(i).findViewById<TextView>(R.id.text).text)
        }
        val root = list.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // NATIVE graphics mode makes this draw produce real pixels.
        root.draw(Canvas(bitmap))
        val png = File("target/app-start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: " + png.absolutePath)
    }
}
