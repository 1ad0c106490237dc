/*
 * Fixes the start-up order of view-model screens. onCreate sets the layout, builds the view model,
 * then calls onCreateView, initData and initObserver, so viewModel is ready in all three and
 * observers attach only after initData has run.
 */
package com.talvato.fksjkgsg.bdanfesgsg

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel

/** The app's base screen with a view model: layout, view model, onCreateView, initData, then initObserver. */
abstract class BaseActivity<VM : ViewModel> : AppCompatActivity() {

    lateinit var viewModel: VM

    abstract fun getLayoutId(): Int

    abstract fun createViewModel(): VM

    abstract fun onCreateView(savedInstanceState: Bundle?)

    abstract fun initData()

    abstract fun initObserver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        viewModel = createViewModel()
        onCreateView(savedInstanceState)
        initData()
        initObserver()
    }
}
