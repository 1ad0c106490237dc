/*
 * Hosts a five-tab bottom bar over one container, R.id.fl_body_container, where each tab has one
 * fragment field. Tab one's HomeFragment is created in initView and added by initDefaultTab; the
 * other fragments are created on the first tap of their tab. Each tap runs one transaction: it
 * hides every created fragment, resets all tab views to their unselected look, then adds or shows
 * the tapped tab's fragment and highlights its text, icon and layout. Fragments are never removed,
 * so switching tabs keeps their state, and a back press exits only when repeated within two
 * seconds.
 */
package com.talvato.fksjkgsg

import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.gyf.immersionbar.ImmersionBar
import com.daltavo.app.bill.StatisticsFragment
import com.talvato.fksjkgsg.bdanfesgsg.BaseActivity2
import com.bramerel.app.ui.home.HomeFragment
import com.talvato.fksjkgsg.calkealfeg.CalendarFragment
import com.talvato.fksjkgsg.timepicker.TabTwoFragment
import com.talvato.fksjkgsg.solat.SolatListFragment
import com.jf.calendar.skywhooping.R

import core.ui.theme.ThemeUtils

class MainActivity : BaseActivity2() {
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press shows the toast.
     */
    var lastBackPressTime:Long = 0
    var lastPosition: Int = 0
    /**
     * Each fragment field is null until that fragment is first needed (oneFragment in initView,
     * the rest on their tab's first tap) and then keeps the same instance, so it is added to the
     * container once and only shown or hidden afterwards.
     */
    var oneFragment: HomeFragment? = null
    var twoFragment: TabTwoFragment? = null
    var threeFragment: StatisticsFragment? = null
    var fourFragment: CalendarFragment? = null
    var fiveFragment: SolatListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The tab fragments are not restored after a recreation: initView adds them anew.
        super.onCreate(null)
    }

    override fun onBackPressed() {
        val currentTimeMillis = System.currentTimeMillis()
        // Example: with lastBackPressTime 0, a press at 10000 ms gives 10000 > 2000, so the toast
        // shows and 10000 is stored; a press at 11500 gives 1500 and finishes, while one at 12500
        // gives 2500 and shows the toast again.
        if (currentTimeMillis - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTimeMillis
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Read with the same "last_position" key that onSaveInstanceState writes; getInt returns 0
        // if the key is absent.
        lastPosition = savedInstanceState.getInt("last_position")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("last_position", lastPosition)
    }

    override fun initData() {}

    /**
     * 重置 TAB 状态
     */
    fun resetTabs() {
        // Puts all five tabs back to the unselected look (layout not selected, text in
        // R.color.no_select2, plain icon); each click handler calls this before highlighting its
        // own tab.
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false
        findViewById<LinearLayout>(R.id.ll_five).isSelected = false
        // 清除按钮状态
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.no_select2))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.no_select2))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.no_select2))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.no_select2))
        findViewById<TextView>(R.id.tv_five).setTextColor(resources.getColor(R.color.no_select2))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.iv_one)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.iv_two)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.iv_three)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.iv_four)
        findViewById<ImageView>(R.id.iv_five).setImageResource(R.mipmap.iv_five)
    }

    /**
     * 隐藏所有 Fragment
     */
    fun hideAllFragments(transaction: FragmentTransaction) {
        // Only fragments already created are hidden; a null field was never added, and the tapped
        // tab's fragment is shown again later in the same transaction.
        oneFragment?.let { transaction.hide(it) }
        twoFragment?.let { transaction.hide(it) }
        threeFragment?.let { transaction.hide(it) }
        fourFragment?.let { transaction.hide(it) }
        fiveFragment?.let { transaction.hide(it) }
    }

    override fun initView(savedInstanceState: Bundle?) {

        // In a fresh instance the field is null here, so HomeFragment is created before
        // initDefaultTab, which dereferences it with !! and would throw if it were still null.
        if (oneFragment == null) {
            oneFragment = HomeFragment()
        }
        initDefaultTab()

        // The five listeners below follow the same steps and differ only in their views, fragment
        // field and fragment class.
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener {
            // isSelected marks the visible tab, so tapping it again starts no transaction and
            // leaves its fragment as it is.
            if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
                return@setOnClickListener
            }

            val transaction = supportFragmentManager.beginTransaction()
            // Hiding comes before the add or show below, so after commit only the tapped tab's
            // fragment is visible in the container.
            hideAllFragments(transaction)
            // 清除按钮状态
            resetTabs()
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            // The first tap creates and adds the fragment; later taps only show the hidden
            // instance, keeping its view state.
            if (oneFragment == null) {
                oneFragment = HomeFragment()
                transaction.add(R.id.fl_body_container, oneFragment!!)
            } else {
                transaction.show(oneFragment!!)
            }
            findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.select))
            findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.iv_one_select)
            findViewById<LinearLayout>(R.id.ll_one).isSelected = true
            // The fragment changes apply only once the commit runs, while the tab view changes
            // above take effect at once.
            transaction.commit()
        }

        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
                return@setOnClickListener
            }

            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragments(transaction)
            // 清除按钮状态
            resetTabs()
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            if (twoFragment == null) {
                twoFragment = TabTwoFragment()
                transaction.add(R.id.fl_body_container, twoFragment!!)
            } else {
                transaction.show(twoFragment!!)
            }
            findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.select))
            findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.iv_two_select)
            findViewById<LinearLayout>(R.id.ll_two).isSelected = true
            transaction.commit()
        }

        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_three).isSelected) {
                return@setOnClickListener
            }

            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragments(transaction)
            // 清除按钮状态
            resetTabs()
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            if (threeFragment == null) {
                threeFragment = StatisticsFragment()
                transaction.add(R.id.fl_body_container, threeFragment!!)
            } else {
                transaction.show(threeFragment!!)
            }
            findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.select))
            findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.iv_three_select)
            findViewById<LinearLayout>(R.id.ll_three).isSelected = true
            transaction.commit()
        }

        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_four).isSelected) {
                return@setOnClickListener
            }

            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragments(transaction)
            // 清除按钮状态
            resetTabs()
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            if (fourFragment == null) {
                fourFragment = CalendarFragment()
                transaction.add(R.id.fl_body_container, fourFragment!!)
            } else {
                transaction.show(fourFragment!!)
            }
            findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.select))
            findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.iv_four_select)
            findViewById<LinearLayout>(R.id.ll_four).isSelected = true
            transaction.commit()
        }

        findViewById<LinearLayout>(R.id.ll_five).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_five).isSelected) {
                return@setOnClickListener
            }

            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragments(transaction)
            // 清除按钮状态
            resetTabs()
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            if (fiveFragment == null) {
                fiveFragment = SolatListFragment()
                transaction.add(R.id.fl_body_container, fiveFragment!!)
            } else {
                transaction.show(fiveFragment!!)
            }
            findViewById<TextView>(R.id.tv_five).setTextColor(resources.getColor(R.color.select))
            findViewById<ImageView>(R.id.iv_five).setImageResource(R.mipmap.iv_five_select)
            findViewById<LinearLayout>(R.id.ll_five).isSelected = true
            transaction.commit()
        }
    }

    /**
     * 初始化为默认显示第一个 Fragment
     */
    fun initDefaultTab() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()

        // Adds HomeFragment without hiding anything, since initView calls this before any tab
        // listener can create another fragment.
        val transaction = supportFragmentManager.beginTransaction()
        // 添加默认的 HomeFragment
        transaction.add(R.id.fl_body_container, oneFragment!!).commit()

        // 设置默认状态
        findViewById<TextView>(R.id.tv_one).setTextColor(
            ThemeUtils.getSelectedTextColor(this)
        )
        // Tab one's initial text colour and icon come from ThemeUtils, whereas its click handler
        // sets R.color.select and R.mipmap.iv_one_select.
        findViewById<ImageView>(R.id.iv_one).setImageResource(ThemeUtils.getSelectedTabIcon(this))
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
    }

    /**
     * The layout must contain every id used here, because the findViewById results are used
     * without null checks and a missing view throws.
     */
    override fun getLayoutId(): Int = R.layout.activity_main

}
