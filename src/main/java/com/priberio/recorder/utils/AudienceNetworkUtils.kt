package com.priberio.recorder.utils

import android.content.Context
import android.widget.FrameLayout
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAdListener
import com.priberio.recorder.App

/**
 * Initializes the Audience Network SDK and starts loading the first interstitial as soon as an
 * instance is created.
 */
class AudienceNetworkUtils {
    private val ID_INTERSTITIAL_AD = "YOUR_INTERSTITIAL_PLACEMENT_ID"
    private val ID_NATIVE_AD = "YOUR_NATIVE_PLACEMENT_ID"
    private val ID_BANNER_AD = "YOUR_BANNER_PLACEMENT_ID"
    private val NUM_SHOW_ADS = 4
    /**
     * Starts equal to NUM_SHOW_ADS, so the very first loadInterstitialAds call shows an ad if one is
     * already loaded.
     */
    private var numClicked = 4
    private lateinit var mInterstitialAd: com.facebook.ads.InterstitialAd

    init {
        AudienceNetworkAds.initialize(App.instance)
        initInterstitial(App.instance)
    }

    /** Show Banner Ads */
    fun loadBanner(context: Context, frame: FrameLayout) {
        val adView = AdView(context, ID_BANNER_AD, AdSize.BANNER_HEIGHT_50)

        // Request an ad
        adView.loadAd()

        // Add the ad view to your activity layout
        frame.addView(adView)
    }


    /** Interstitial Ads */
    private fun initInterstitial(mContext: Context) {
        // Instantiate an InterstitialAd object.
        mInterstitialAd =
                com.facebook.ads.InterstitialAd(mContext, ID_INTERSTITIAL_AD)

        // Set listeners for the Interstitial Ad
        mInterstitialAd.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial displayed callback
            }

            // Builds a fresh InterstitialAd with its own listener and starts loading it, so a
            // shown ad is never reused.
            override fun onInterstitialDismissed(ad: Ad) {
                // Interstitial dismissed callback: prepare the next one
                initInterstitial(mContext)
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
            }

            override fun onAdLoaded(ad: Ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
            }
        })

        mInterstitialAd.loadAd()
    }

    /**
     * After a show the counter resets to 0, so the next four calls only count and the fifth tries
     * again. If no ad is loaded yet, the counter stays put and every later call retries.
     */
    fun loadInterstitialAds() {
        if (numClicked < NUM_SHOW_ADS) {
            numClicked++
        } else if (mInterstitialAd.isAdLoaded) {
            numClicked = 0
            mInterstitialAd.show()
        }
    }
}
