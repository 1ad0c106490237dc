package com.talvato.fksjkgsg.bdanfesgsg

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The app's base screen: layout, then initView, initData and initListener. */
abstract class BaseActivity2 : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    open fun initData() {}

    open fun initListener() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
        initData()
        initListener()
    }
}
