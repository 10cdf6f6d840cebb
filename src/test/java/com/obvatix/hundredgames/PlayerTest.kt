/*
 * Tests Player's ad and WebView flow. player() returns an unstarted controller, so each test
 * chooses its own lifecycle steps. The placeholder ads answer loads and shows through main-looper
 * posts, so idle() is what carries an ad from loading to shown to dismissed. A load succeeds only
 * on a connected active network. What the WebView loaded is read from Robolectric's ShadowWebView.
 */
package com.obvatix.hundredgames

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val game = "https://play.example/snake"

    private fun player(load: String, adType: String) = Robolectric.buildActivity(
        Player::class.java,
        Intent(app, Player::class.java).putExtra("Url", game).putExtra("load", load).putExtra("adType", adType)
    )

    private fun loaded(player: Player) = shadowOf(player.webView).lastLoadedUrl

    @Test
    fun initAdTypeLoadsTheGameAfterTheInterstitialOrAFailedLoad() {
        val shown = player("no", "init").create().get()
        // Nothing loads until the interstitial has loaded, shown and closed, all of which happens
        // during idle().
        assertNull(loaded(shown))
        idle()
        assertEquals(game, loaded(shown))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the ad load fails, and the game must load anyway.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = player("no", "init").create().get()
        idle()
        assertEquals(game, loaded(offline))
    }

    @Test
    fun otherAdTypeAsksToWatchARewardedAdOrFinishes() {
        val watching = player("no", "reward").create().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Play", shadowOf(dialog).title)
        // Watching earns the reward, after which the game loads and the banner shows the
        // placeholder's "Ad" text.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(game, loaded(watching))
        assertEquals("Ad", watching.findViewById<TextView>(R.id.ad).text)

        val declining = player("no", "reward").create().get()
        // Declining finishes the player without loading anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertNull(loaded(declining))
        assertTrue(declining.isFinishing)
    }

    @Test
    fun backGoesBackInTheWebViewAndRestartShowsAnInterstitialOnly() {
        val controller = player("load", "no").setup()
        val player = controller.get()
        player.webView.loadUrl("https://play.example/level2")
        // Two history entries give the WebView a page to go back to.
        shadowOf(player.webView).pushEntryToHistory(game)
        shadowOf(player.webView).pushEntryToHistory("https://play.example/level2")
        // A restart shows an interstitial behind a spinner and closes the spinner after the ad.
        // The current page stays loaded rather than the game being reloaded.
        controller.pause().stop().restart()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("https://play.example/level2", loaded(player))

        player.onBackPressed()
        assertEquals(1, shadowOf(player.webView).goBackInvocations)
        assertFalse(player.isFinishing)
        // With one history entry left there is nothing to go back to, so back finishes the
        // activity.
        player.onBackPressed()
        assertTrue(player.isFinishing)
    }

    @Test
    fun closingAnAdRestartsThePlayerWithoutAnotherAdOrAStuckSpinner() {
        val closing = player("no", "init").create().start().resume()
        idle()
        val spinner = ShadowDialog.getLatestDialog()
        closing.pause().stop().restart() // the ad's own screen covered the player and closed
        // Still the same dialog: this restart, right after the ad closed, shows no new ad.
        assertSame(spinner, ShadowDialog.getLatestDialog())
        closing.start().resume().pause().stop().restart() // the user leaves and comes back
        assertNotSame(spinner, ShadowDialog.getLatestDialog())

        val leaving = player("no", "init").create()
        val first = leaving.get().progressDialog!!
        leaving.start().resume().pause().stop().restart() // while the first ad still loads
        idle()
        // The spinner of the ad that was still loading at the restart must close once that ad is
        // done.
        assertFalse(first.isShowing)
    }
}
