/*
 * Decides on launch whether to show a three-step intro before opening MainActivity. isFirstTime
 * reads a boolean from the "intro" preferences file, which defaults to true while nothing is
 * stored. On a first run, showDialogIntro opens a dialog whose next button moves through three
 * asset images, tracked by position. The third press stores false under the same key, then closes
 * the dialog, starts MainActivity and finishes this activity; later launches skip straight to
 * MainActivity.
 */
package com.priberio.recorder.view.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.priberio.recorder.R
import com.priberio.recorder.view.base.BaseActivity

class FplashAct : BaseActivity<Any>() {

    private lateinit var btnNext : ImageView
    private lateinit var imgIntro : ImageView
    private var PRIVATE_MODE: Int = Context.MODE_PRIVATE
    private val PREF_NAME: String = "intro"
    /**
     * Shows which intro image is displayed: 1 at first, then 2 and 3 after each press; a press at
     * 3 ends the intro.
     */
    private var position : Int = 1

    override fun getLayoutId(): Int {
        return 0
    }

    override fun initPresenter() {

    }

    override fun initView() {
        if (isFirstTime()){
            showDialogIntro()
        }else{
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    private fun showDialogIntro(){
        val dialog:Dialog = Dialog(this, R.style.AppTheme)
        dialog.setContentView(R.layout.dialog_intro)
        dialog.show()
        // The views are looked up on the dialog, not the activity, and only after setContentView,
        // because they live in the dialog's layout.
        btnNext = dialog.findViewById(R.id.btnNext)
        imgIntro = dialog.findViewById(R.id.imgIntro)
        Glide.with(this)
            .load("file:///android_asset/intro1.jpg")
            .into(imgIntro)
        btnNext.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if (position==1){
                    Glide.with(this@FplashAct)
                        .load("file:///android_asset/intro2.jpg")
                        .into(imgIntro)
                    position = 2
                }else if (position==2){
                    Glide.with(this@FplashAct)
                        .load("file:///android_asset/intro3.jpg")
                        .into(imgIntro)
                    position = 3
                }else if (position==3){
                    // Uses the same file name and key that isFirstTime reads, so once false is
                    // written the intro never shows again; apply saves in the background.
                    var pref: SharedPreferences = this@FplashAct.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
                    var editor: SharedPreferences.Editor = pref.edit()
                    editor.putBoolean(PREF_NAME, false)
                    editor.apply()
                    dialog.dismiss()
                    startActivity(Intent(this@FplashAct, MainActivity::class.java))
                    finish()
                }
            }

        })
    }

    /**
     * Returns true until the intro has been completed once, because a missing key yields the
     * default true.
     */
    private fun isFirstTime():Boolean {
        var sharedPreferences: SharedPreferences = getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        return sharedPreferences.getBoolean(PREF_NAME, true)
    }
}
