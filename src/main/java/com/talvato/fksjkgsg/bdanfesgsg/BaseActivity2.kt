/*
 * Fixes the start-up order of plain screens. onCreate sets the layout, then calls initView,
 * initData, initListener and onLayoutReady, all in that call. Only initView must be overridden,
 * and the views it finds are ready for initData.
 */
package com.talvato.fksjkgsg.bdanfesgsg

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The app's base screen: layout, then initView, initData, initListener and onLayoutReady. */
abstract class BaseActivity2 : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    open fun initData() {}

    open fun initListener() {}

    open fun onLayoutReady() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
        initData()
        initListener()
        onLayoutReady()
    }
}
