/*
 * Fragment base. onCreateView creates the presenter, inflates the layout and passes the view to
 * initView. Three getters each build a new top-right popup menu: file actions for a photo or a
 * video, or sort options. All three send item clicks to onMenuItemClick by position. mCallBack is
 * set by BaseActivity.showFragment; a fragment added another way must set it itself.
 */
package com.priberio.recorder.view.base

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.priberio.recorder.App
import com.priberio.recorder.R
import com.priberio.recorder.view.event.OnActionCallBack
import com.zaaach.toprightmenu.MenuItem
import com.zaaach.toprightmenu.TopRightMenu

abstract class BaseFragment<T> : Fragment(), TopRightMenu.OnMenuItemClickListener {
    abstract fun getLayoutId(): Int
    protected var mPresenter: T? = null
    /**
     * lateinit, so reading it before assignment throws.
     */
    lateinit var mCallBack: OnActionCallBack

    abstract fun initView(v: View)

    abstract fun initPresenter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before inflation so initView can already use mPresenter.
        initPresenter()
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        val view: View = inflater.inflate(getLayoutId(), container, false)
        initView(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Each read builds a new menu. Its positions are 0 rename, 1 share, 2 delete.
     */
    val popupMenuPhoto: TopRightMenu
        get() {
            val menuItems: MutableList<MenuItem> = ArrayList()
            menuItems.add(
                MenuItem(
                    R.drawable.ic_rename_small,
                    App.instance.getString(R.string.txt_rename)
                )
            )
            menuItems.add(MenuItem(R.drawable.ic_share_small, App.instance.getString(R.string.txt_share_image)))
            menuItems.add(MenuItem(R.drawable.ic_delete_small, App.instance.getString(R.string.txt_delete)))
            // Needs the fragment to be attached to an Activity host when the getter is read.
            val topRightMenu = TopRightMenu(context as Activity)
            topRightMenu
                .setHeight(450)
                .setWidth(400)
                .showIcon(true)
                .dimBackground(true)
                .setOnMenuItemClickListener(this)
                .addMenuList(menuItems)
            return topRightMenu
        }

    /**
     * Positions are 0 edit, 1 rename, 2 share, 3 delete. The same index means a different action
     * than in popupMenuPhoto, so onMenuItemClick must know which menu was shown.
     */
    val popupMenuVideo: TopRightMenu
        get() {
            val menuItems: MutableList<MenuItem> = ArrayList()
            menuItems.add(MenuItem(R.drawable.ic_edit_small, App.instance.getString(R.string.txt_edit)))
            menuItems.add(
                MenuItem(
                    R.drawable.ic_rename_small,
                    App.instance.getString(R.string.txt_rename)
                )
            )
            menuItems.add(MenuItem(R.drawable.ic_share_small, App.instance.getString(R.string.txt_share_image)))
            menuItems.add(MenuItem(R.drawable.ic_delete_small, App.instance.getString(R.string.txt_delete)))
            val topRightMenu = TopRightMenu(context as Activity)
            topRightMenu
                .setHeight(600)
                .setWidth(350)
                .showIcon(true)
                .dimBackground(true)
                .setOnMenuItemClickListener(this)
                .addMenuList(menuItems)
            return topRightMenu
        }

    /**
     * Positions are 0 sort by time, 1 sort by capacity. No size is set, so the menu library's
     * defaults apply.
     */
    val popupMenuSort: TopRightMenu
        get() {
            val menuItems: MutableList<MenuItem> = ArrayList()
            menuItems.add(
                MenuItem(
                    R.drawable.ic_duration_small,
                    App.instance.getString(R.string.txt_sort_by_time)
                )
            )
            menuItems.add(
                MenuItem(
                    R.drawable.ic_size_media_small,
                    App.instance.getString(R.string.txt_sort_by_capacity)
                )
            )
            val topRightMenu = TopRightMenu(context as Activity)
            topRightMenu
                .showIcon(true)
                .dimBackground(true)
                .setOnMenuItemClickListener(this)
                .addMenuList(menuItems)
            return topRightMenu
        }

    /**
     * Ignores clicks by default; subclasses override it to act on the position.
     */
    override fun onMenuItemClick(position: Int) {}
}
