/*
 * Inflates getLayoutId without attaching it to the container. Once the view exists, it calls
 * initView, initListener and initData in that order, and does so again whenever the view is
 * recreated, e.g. on return from the back stack. onStopHook lets subclasses act in onStop without
 * overriding it.
 */
package com.talvato.fksjkgsg.bdanfesgsg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** The app's base fragment: layout, then initView, initListener and initData once the view exists. */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun initListener() {}

    open fun initData() {}

    open fun onStopHook() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
        initData()
    }

    override fun onStop() {
        super.onStop()
        onStopHook()
    }
}
