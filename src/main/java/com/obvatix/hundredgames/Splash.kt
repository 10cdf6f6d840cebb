/*
 * Entry screen: shows the splash layout, starts the Mobile Ads SDK and ignores its completion
 * status. After one second it opens ChannelsList and finishes itself.
 */
package com.obvatix.hundredgames

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.activity.ComponentActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

class Splash : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        MobileAds.initialize(this, object : OnInitializationCompleteListener{
            override fun onInitializationComplete(status: InitializationStatus) {

            }
        })
        // Handler() takes the looper of the thread it is created on, here the main thread; 1000 is
        // in milliseconds, and finish() keeps Back from returning to this screen.
        Handler().postDelayed (
            {
                startActivity(Intent(this, ChannelsList::class.java))
                finish()



            }, 1000)


    }
}
