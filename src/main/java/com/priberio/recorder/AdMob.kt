/*
 * Wraps the Google Mobile Ads SDK for the app: constructing it initializes the SDK with
 * App.instance and starts loading one interstitial, so App.instance must already be set.
 * loadInterstitialAds counts calls and shows the interstitial only after enough calls and only if
 * it has finished loading. Closing a shown interstitial builds and loads a new one, so one is
 * normally waiting. loadNativeAds inflates a native ad layout, requests a native ad with muted
 * video, fills the layout's views when the ad arrives and only then adds it to the given frame.
 */
package com.priberio.recorder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

class AdMob {
    /**
     * Counts loadInterstitialAds calls since the last show. With NUM_SHOW_ADS at 6, the seventh
     * call from 0 makes it 7, which is greater than 6. After a show it resets to 1, so six more
     * calls are needed for the next one. If no ad is loaded it keeps growing, so the first call
     * after loading finishes shows the ad.
     */
    private var numClicked = 0
    /**
     * Assigned in initInterstitial, which init calls, so it is set before any public method runs.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    private val ID_BANNER_AD = "ca-app-pub-0000000000000000/0000000001"
    private val ID_INTERSTITIAL_AD = "ca-app-pub-0000000000000000/0000000002"
    private val ID_NATIVE_AD = "ca-app-pub-0000000000000000/0000000003"
    private val NUM_SHOW_ADS = 6

    init {
        MobileAds.initialize(App.instance, object : OnInitializationCompleteListener{
            override fun onInitializationComplete(initializationStatus: InitializationStatus?) {

            }
        })
        initInterstitial()
    }

    /**
     * Creates a new InterstitialAd object on each call rather than reloading the old one. It is
     * called from init and again from onAdClosed.
     */
    private fun initInterstitial() {
        mInterstitialAd = InterstitialAd(App.instance)
        mInterstitialAd.adUnitId = ID_INTERSTITIAL_AD
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
            }

            override fun onAdFailedToLoad(errorCode: Int) {

            }

            override fun onAdOpened() {
            }

            override fun onAdClicked() {
            }

            override fun onAdLeftApplication() {
            }

            override fun onAdClosed() {
                // Load a fresh interstitial once the shown one is dismissed
                initInterstitial()
            }
        }
    }

    fun loadInterstitialAds() {
        // The counter is incremented even when nothing is shown, so calls made while the ad is
        // still loading count toward the threshold.
        numClicked++
        if (isLoaded() && numClicked > NUM_SHOW_ADS ) {
            numClicked = 1
            mInterstitialAd.show()
        }
    }

    private fun isLoaded() = mInterstitialAd.isLoaded

    /**
     * The layout is inflated with no parent, and the load callback adds it to frameLayout only on
     * success. A failed load leaves the frame unchanged. Each call inflates and can add another ad
     * view, so calling this twice can put two ads in the frame.
     */
    fun loadNativeAds(context: Context?, frameLayout: FrameLayout) {
        val adView = LayoutInflater.from(context).inflate(R.layout.frame_native_ads, null, false) as UnifiedNativeAdView
        val adLoader = AdLoader.Builder(context, ID_NATIVE_AD).forUnifiedNativeAd { unifiedNativeAd ->
            populateUnifiedNativeAdView(unifiedNativeAd, adView)
            frameLayout.addView(adView)
        }

        // Video creatives in the native ad start with sound off.
        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
        adLoader.withNativeAdOptions(NativeAdOptions.Builder().setVideoOptions(videoOptions).build())
        adLoader.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
            }
        }).build().loadAd(AdRequest.Builder().build())
    }

    /**
     * The inflated layout must contain ad_media, ad_headline (a TextView), ad_call_to_action (a
     * Button) and ad_app_icon (an ImageView), otherwise the casts below fail. The headline is
     * always set. The call-to-action and icon are hidden when the ad lacks them.
     */
    private fun populateUnifiedNativeAdView(
        unifiedNativeAd: UnifiedNativeAd,
        adView: UnifiedNativeAdView
    ) {
        // Set the media view.
        adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)

        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)

        (adView.headlineView as TextView).text = unifiedNativeAd.headline


        // These assets may be missing, so check before trying to display them.
        if (unifiedNativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.GONE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = unifiedNativeAd.callToAction
        }

        if (unifiedNativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                unifiedNativeAd.icon.drawable
            )
            adView.iconView.visibility = View.VISIBLE
        }

        // Called only after every asset view has been assigned, so the ad is bound to the fully
        // populated view.
        adView.setNativeAd(unifiedNativeAd)
        val vc = unifiedNativeAd.videoController

        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    super.onVideoEnd()
                }
            })
        }
    }
}
