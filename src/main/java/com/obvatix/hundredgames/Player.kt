/*
 * Hosts a full-screen WebView that shows the page named by the "Url" extra, with ads placed around
 * that load. The "load" extra picks a path with no ads, where a spinner covers the first page
 * load. Otherwise the "adType" extra picks either an interstitial shown before the page or a
 * prompt to watch a rewarded ad. All paths share one progressDialog field, which each ad method
 * replaces and its callbacks dismiss, and Link, which the callbacks load once the ad is over.
 * returningFromAd ties the ad callbacks to onRestart, so closing an ad does not trigger a second
 * one.
 */
package com.obvatix.hundredgames

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class Player : ComponentActivity() {
    /**
     * Value of the "adType" extra; "init" selects the interstitial path and any other value
     * selects the rewarded prompt.
     */
    lateinit var adType: String
    /**
     * Value of the "load" extra; only the exact text "load" selects the path with no ads.
     */
    lateinit var unityad: String

    lateinit var web: String
    /**
     * Page URL from the "Url" extra; every interstitial and rewarded callback in initAd and
     * loadAdReward loads it once the ad is over or has failed.
     */
    lateinit var Link: String

    lateinit var referrer: String
    lateinit var referrerHeader: String


    lateinit var webView: WebView
    /**
     * Held from a successful load until the ad is dismissed or fails to show, and then set back to
     * null.
     */
    private var rewardedAd: RewardedAd? = null
    lateinit  var text: TextView

    /**
     * Last loaded interstitial, written by both initAd and initAdForRestart; each load replaces
     * the previous one.
     */
    private var mInterstitialAd: InterstitialAd? = null


    /**
     * Banner view, looked up from R.id.ad only at the end of the rewarded flow, never in onCreate.
     */
    lateinit var mAdView1: AdView
    lateinit  var mAdView2: AdView

    private val requestProperties = HashMap<String, String>()
    val extraHeaders: Map<String, String> = HashMap()



    /**
     * At most one spinner is referenced at a time; each ad method overwrites this field, and the
     * callbacks dismiss whatever it holds when they run.
     */
    var progressDialog:ProgressDialog? = null
    // Set when a full-screen ad shows: closing it restarts this activity, and that restart shows no
    // further ad.
    private var returningFromAd = false
    @SuppressLint("MissingInflatedId", "ResourceAsColor", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hide the system bars in sticky immersive mode
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.activity_player)

        webView = findViewById<WebView>(R.id.webview)

        try
        {





                // String templates turn a missing extra into the text "null" instead of a Kotlin
                // null, so these lateinit fields are always set and the comparisons below simply
                // fail.
                Link = "${intent.getStringExtra("Url")}"
                unityad="${intent.getStringExtra("load")}"
                adType="${intent.getStringExtra("adType")}"
            // The completion callback ignores the status, and nothing below waits for it before
            // requesting ads.
            MobileAds.initialize(this, object: OnInitializationCompleteListener{
                override fun onInitializationComplete(status: InitializationStatus) {

                }
            })




            // Path with no ads: the non-cancelable spinner stays up until the first page reports
            // it has finished.
            if (unityad=="load") {
                progressDialog = ProgressDialog(this)
                progressDialog!!.setMessage("Please Wait...")
                progressDialog!!.setCancelable(false)
                progressDialog!!.show()

                webView.setVisibility(View.VISIBLE)
                webView.setWebChromeClient(WebChromeClient())
                webView.settings.loadsImagesAutomatically = true
                webView.settings.javaScriptEnabled = true
                webView.settings.allowFileAccess = false
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
                webView.settings.javaScriptCanOpenWindowsAutomatically = true
                webView.settings.pluginState = WebSettings.PluginState.ON
                webView.settings.mediaPlaybackRequiresUserGesture = false
                webView.settings.domStorageEnabled = true
                webView.settings.setSupportZoom(true)
                webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
                webView.settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
                webView.requestFocus(View.FOCUS_DOWN)
                webView.clearCache(true)
                webView.setInitialScale(1)
                webView.settings.loadWithOverviewMode = true
                webView.settings.setUseWideViewPort(true)
                webView.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
                webView.loadUrl(Link)
                webView.webViewClient = object : WebViewClient(){
                    override fun onPageFinished(view: WebView, url: String) {

                        // This client does not override shouldOverrideUrlLoading, so links follow
                        // WebViewClient's default and stay in the WebView; later pages also call
                        // this, and dismissing a dialog that is already gone does nothing more.
                        progressDialog!!.dismiss()
                    }

                }


            }

            else{
                // Ad paths: the page is not loaded here, because each ad callback calls
                // loadUrl(Link) when its ad flow ends.
                webView.setVisibility(View.VISIBLE)
                webView.setWebChromeClient(WebChromeClient())
                webView.settings.loadsImagesAutomatically = true
                webView.settings.javaScriptEnabled = true
                webView.settings.allowFileAccess = false
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
                webView.settings.javaScriptCanOpenWindowsAutomatically = true
                webView.settings.pluginState = WebSettings.PluginState.ON
                webView.settings.mediaPlaybackRequiresUserGesture = false
                webView.settings.domStorageEnabled = true
                webView.settings.setSupportZoom(true)
                webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
                webView.settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
                webView.requestFocus(View.FOCUS_DOWN)
                webView.clearCache(true)
                webView.setInitialScale(1)
                webView.settings.loadWithOverviewMode = true
                webView.settings.setUseWideViewPort(true)
                webView.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
                // Keep every navigation inside this WebView
                webView.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        url: String?
                    ): Boolean {
                        // The method always returns true, so the WebView never hands a navigation
                        // to another app; a null url or view just drops that navigation.
                        if (url != null && view != null) {
                            view.loadUrl(url)
                        }
                        return true
                    }
                }



                // A missing extra becomes "null" here, which is not "init", so it leads to the
                // rewarded prompt.
                if (adType.equals("init")){
                    initAd()
                }
                else{

                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Play")
                    builder.setMessage("Watch ad to play exciting games")
                    // "Watch" starts the rewarded load; "No" closes the activity without ever
                    // loading the page.
                    builder.setPositiveButton("Watch", DialogInterface.OnClickListener { dialog, which -> loadAdReward() })
                    builder.setNegativeButton("No", DialogInterface.OnClickListener { dialog, which -> finish() })
                    builder.create().show()
                }
            }



        }
        catch (e:Exception)
        {

        }

    }

    /**
     * Back steps through the WebView's history first and closes the activity only when there is no
     * earlier page.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }
    /**
     * Coming back from the stopped state shows an interstitial over the current page without
     * reloading it, unless the stop came from this activity's own full-screen ad.
     */
    override fun onRestart() {
        // The flag is cleared before anything else, so only the single restart right after an ad
        // is skipped and the next return from the background shows an interstitial again.
        if (returningFromAd) returningFromAd = false else initAdForRestart()
        super.onRestart()
    }

    /**
     * Shows a non-cancelable spinner, loads an interstitial and shows it as soon as it arrives.
     * Load failure, dismissal, failure to show and the null branch each dismiss the spinner and
     * load Link. The dismissal and failed-to-show callbacks exclude each other, so the page is
     * loaded once per run. On a successful show the spinner stays under the ad until it is
     * dismissed.
     */
    fun initAd(){
        try {


            progressDialog = ProgressDialog(this)
            progressDialog!!.setMessage("Please Wait...")
            progressDialog!!.setCancelable(false)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progressDialog!!.progress = 100
            progressDialog!!.show()


            val adRequest = AdRequest.Builder().build()

            InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {

                    progressDialog!!.dismiss()
                    webView.loadUrl(Link)
                }


                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    if (mInterstitialAd != null) {
                        // The content callback is attached right after show() and is not set
                        // before it.
                        mInterstitialAd?.show(this@Player)
                        mInterstitialAd?.setFullScreenContentCallback(object :
                            FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {

                                progressDialog!!.dismiss()
                                webView.loadUrl(Link)
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                mInterstitialAd = null

                                progressDialog!!.dismiss()
                                webView.loadUrl(Link)
                            }

                            override fun onAdShowedFullScreenContent() {
                                // Marks this ad's own stop, so the onRestart that follows closing
                                // it does not request another interstitial.
                                returningFromAd = true

                            }
                        })
                    } else {

                        progressDialog!!.dismiss()
                        webView.loadUrl(Link)

                    }
                }

            })
        }
        catch (e:Exception)
        {

        }
    }
    /**
     * Same flow as initAd, for a page that is already on screen: no callback here calls loadUrl,
     * so the current page and its state stay, and each outcome only closes the spinner.
     */
    fun initAdForRestart(){
        try {

            // A spinner still showing is closed first, as the callbacks close only the current one.
            progressDialog?.dismiss()

            progressDialog = ProgressDialog(this)
            progressDialog!!.setMessage("Please Wait...")
            progressDialog!!.setCancelable(false)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progressDialog!!.progress = 100
            progressDialog!!.show()


            val adRequest = AdRequest.Builder().build()

            InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {

                    // The user stays on the current page with no ad when loading fails.
                    progressDialog!!.dismiss()

                }


                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    if (mInterstitialAd != null) {
                        mInterstitialAd?.show(this@Player)
                        mInterstitialAd?.setFullScreenContentCallback(object :
                            FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {

                                progressDialog!!.dismiss()

                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                mInterstitialAd = null

                                progressDialog!!.dismiss()

                            }

                            override fun onAdShowedFullScreenContent() {
                                // Same flag as in initAd, so closing this ad does not start
                                // another one in onRestart.
                                returningFromAd = true

                            }
                        })
                    } else {

                        progressDialog!!.dismiss()


                    }
                }

            })
        }
        catch (e:Exception)
        {

        }
    }

   /**
    * Shows a spinner and loads one rewarded ad. Every outcome (load failure, dismissal, failure to
    * show or the null branch) loads Link and then requests a banner into R.id.ad, so the page
    * appears whether or not the ad was watched. Errors in the banner step are swallowed after the
    * page load has already been started.
    */
   fun loadAdReward()
   {
       progressDialog = ProgressDialog(this)
       progressDialog!!.setMessage("Please Wait...")
       progressDialog!!.setCancelable(false)
       progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
       progressDialog!!.progress = 100
       progressDialog!!.show()

       val adRequest = AdRequest.Builder().build()



       RewardedAd.load(
           this,
           "YOUR_REWARDED_AD_UNIT_ID",
           adRequest,
           object : RewardedAdLoadCallback() {
               // Load failure still opens the page, so a user who chose Watch is not left on a
               // blank screen.
               override fun onAdFailedToLoad(adError: LoadAdError) {
                   progressDialog!!.dismiss()
                   rewardedAd = null
                   webView.loadUrl(Link)
                   try{
                       mAdView1 = findViewById(R.id.ad)
                       val adRequest = AdRequest.Builder().build()
                       mAdView1.loadAd(adRequest)
                   }
                   catch (e:Exception){

                   }

               }

               override fun onAdLoaded(ad: RewardedAd) {

                   rewardedAd = ad

                   if (rewardedAd != null) {
                       // Unlike the interstitial paths, the spinner is closed before the ad is
                       // shown, not when it is dismissed.
                       progressDialog!!.dismiss()

                       // The reward listener is empty: the earned reward is never read, and the
                       // page loads on dismissal whether or not the reward was earned.
                       rewardedAd!!.show(this@Player) { }


                       // The content callback is attached right after show(), as in the
                       // interstitial paths.
                       rewardedAd?.fullScreenContentCallback =  object : FullScreenContentCallback() {
                           @SuppressLint("SuspiciousIndentation")
                           override fun onAdDismissedFullScreenContent() {
                               rewardedAd = null
                               // Dismissal is what opens the game page, so closing the ad early
                               // still loads it.
                               webView.loadUrl(Link)
                               try{
                                   mAdView1 = findViewById(R.id.ad)
                                   val adRequest = AdRequest.Builder().build()
                                   mAdView1.loadAd(adRequest)
                               }
                               catch (e:Exception){

                               }
                           }

                           override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                               rewardedAd = null
                               webView.loadUrl(Link)
                               try{
                                   mAdView1 = findViewById(R.id.ad)
                                   val adRequest = AdRequest.Builder().build()
                                   mAdView1.loadAd(adRequest)
                               }
                               catch (e:Exception){

                               }
                           }

                           override fun onAdShowedFullScreenContent() {

                               // Marks this rewarded ad's stop so the next onRestart does not show
                               // an interstitial on top of the page.
                               returningFromAd = true

                           }

                       }



                   }
                   else {

                       // The same fallback as a failed load: close the spinner, open the page,
                       // then request the banner.
                       progressDialog!!.dismiss()
                       webView.loadUrl(Link)


                       try{
                       mAdView1 = findViewById(R.id.ad)
                       val adRequest = AdRequest.Builder().build()
                       mAdView1.loadAd(adRequest)
                   }
                   catch (e:Exception){

                   }

                   }


               }
           })



   }


}
