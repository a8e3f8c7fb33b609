/*
 * Builds a horizontal menu strip from bundled asset images. Each file under the asset folder
 * "menu" becomes a Menu that pairs a decoded bitmap with a label from list_menu, and the finished
 * list goes to a MenuAdapter. The fragment registers itself as the adapter's callback, so a tap
 * reaches callBack, which passes the first argument on to the hosting EditActivity.
 */
package com.priberio.recorder.view.fragment

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.priberio.recorder.R
import com.priberio.recorder.model.Menu
import com.priberio.recorder.view.activity.EditActivity
import com.priberio.recorder.view.adapter.MenuAdapter
import com.priberio.recorder.view.event.OnActionCallBack

import java.io.IOException

class MainMenuFrg : Fragment(), OnActionCallBack {

    private var rc_menu: RecyclerView? = null
    private lateinit var mList: MutableList<Menu>
    private lateinit var menuAdapter: MenuAdapter
    private lateinit var menu: Menu
    val list_menu = arrayOf("Trim", "Filter", "Speed", "Audio", "SlideShow", "Editor")


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.frg_menu, container, false)
        initView(view)
        return view

    }

    private fun initView(v: View) {
        rc_menu = v.findViewById(R.id.rv_menu)
        // A fresh list on each view creation keeps entries from piling up when the view is
        // rebuilt.
        mList = ArrayList<Menu>()
        showData()

    }

    private fun showData() {
        val assetManager = context!!.assets
        val list: Array<String>
        try {
            // The number of files in the folder sets the loop count, but names are built from the
            // index, so i must stay below list_menu's six labels.
            list = assetManager.list("menu")!!
            // icons are stored as menu0.png, menu1.png, ... matching the order of list_menu
            for (i in list.indices) {
                val stream = assetManager.open("menu/menu" + i + ".png")
                // use closes the asset stream even if decoding fails.
                val bitmap = stream.use { BitmapFactory.decodeStream(it) }
                menu = Menu(bitmap, list_menu[i])
                mList.add(menu)
            }
            rc_menu?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            menuAdapter = MenuAdapter(mList, context!!)
            menuAdapter.mCallBack = this
            rc_menu?.adapter = menuAdapter
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * The key is ignored; obj[0] must be an Int and the host must be EditActivity, or the casts
     * throw.
     */
    override fun callBack(key: String, vararg obj: Any?) {
        (activity as EditActivity).getMenuFragment(obj[0] as Int)
    }
}
