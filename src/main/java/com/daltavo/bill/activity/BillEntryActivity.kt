/*
 * Lets the user enter or edit one bill. The category grid, the date and remark dialogs and the
 * amount field fill the activity's fields, and save() builds a SingleBillBean from them.
 * BaseActivity2 calls initView before initData, so billItems exists before initData selects a
 * category. When logged out, the bean goes to BillCache and a BillChangeEvent(100) is posted. When
 * logged in, a loading dialog is shown and the request runs in lifecycleScope; hideLoading
 * dismisses that dialog.
 */
package com.daltavo.bill.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.schedule.edit.dialog.LabelDialog
import app.ui.schedule.edit.dialog.LabelRepository
import com.account.core.LoginHelper
import com.app.core.bill.BillCache
import com.app.core.bill.dialog.MonthPickerDialog
import com.common.core.ToastHelper
import com.daltavo.bill.activity.bean.BillItem
import com.daltavo.bill.activity.bean.SingleBillBean
import com.jf.calendar.skywhooping.R
import com.talvato.fksjkgsg.ProgressDialogFragment
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.BillChangeEvent
import com.talvato.fksjkgsg.bdanfesgsg.BaseActivity2
import common.utils.ApiResponse.UiUtils
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 记账页面：新增账单，或带 billId 等参数打开时编辑该账单。登录时存到服务器，未登录时存到本地缓存
 */
class BillEntryActivity : BaseActivity2() {

    /**
     * Id of the day record the bill belongs to: -1 for a new bill, read from the intent when
     * editing, and copied into the bean unchanged.
     */
    var dailyBillId = -1L
    /**
     * The remark line shows tagName and remarks joined, but they are saved as separate fields; on
     * save, a non-empty tagName is also added to LabelRepository.
     */
    var tagName = ""
    var remarks = ""
    /**
     * Kept as yyyy-MM-dd. The date click splits it on "-" into three ints, so it has to be set
     * before tv_time is tapped, as initData does.
     */
    var billDate = ""
    /**
     * Expense categories (billType 2) come first, then income categories (billType 1), in the
     * order of the two string arrays. Grid positions index into this list directly, e.g. three
     * expense names and two income names give expense at 0–2 and income at 3–4.
     */
    lateinit var billItems: List<BillItem>

    /**
     * -1 marks a new bill: the bean's id stays null and createBill runs. Any other value is sent
     * as the bean's id and editBill runs.
     */
    private var billId = -1L
    private val itemAdapter = BillItemAdapter()
    private var loading: ProgressDialogFragment? = null

    override fun getLayoutId() = R.layout.activity_bill_entry

    override fun initView(savedInstanceState: Bundle?) {
        UiUtils.fitStatusBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        billItems = resources.getStringArray(R.array.bill_out_names).map {
            BillItem(it, 2, R.drawable.ic_bill_out, R.drawable.ic_bill_out_select)
        } + resources.getStringArray(R.array.bill_in_names).map {
            BillItem(it, 1, R.drawable.ic_bill_in, R.drawable.ic_bill_in_select)
        }
        val grid = findViewById<RecyclerView>(R.id.rv_bill_items)
        grid.layoutManager = GridLayoutManager(this, 5)
        grid.adapter = itemAdapter
        // The adapter gets its own mutable copy, so its list and billItems are separate objects
        // that hold the same items in the same order.
        itemAdapter.setNewData(billItems.toMutableList())
        itemAdapter.setOnItemClickListener { _, _, position -> showCategory(billItems[position]) }
        findViewById<TextView>(R.id.tv_time).setOnClickListener {
            val dialog = MonthPickerDialog(this, true, true)
            dialog.setOnDateSetListener(DateSetListener(this))
            dialog.show()
            // The three parts become y, m and d in that order; a text with any other shape fails
            // in toInt or in the destructuring.
            val (y, m, d) = billDate.split("-").map { it.toInt() }
            dialog.setDate(y, m, d)
        }
        findViewById<TextView>(R.id.tv_remark).setOnClickListener {
            val dialog = LabelDialog(this, remarks, tagName)
            dialog.setOnConfirmListener(RemarkConfirmListener(this))
            dialog.show()
        }
        findViewById<TextView>(R.id.tv_save).setOnClickListener { save() }
    }

    override fun initData() {
        billId = intent.getLongExtra("billId", -1L)
        if (billId == -1L) {
            // A new bill starts on today's date in the device's default time zone, with the first
            // expense category selected.
            billDate = SimpleDateFormat("yyyy-MM-dd").format(Date())
            findViewById<TextView>(R.id.tv_time).text = billDate
            showCategory(billItems[0])
            return
        }
        findViewById<TextView>(R.id.tv_title).text = "编辑账单"
        dailyBillId = intent.getLongExtra("dailyBillId", -1L)
        tagName = intent.getStringExtra("tagName") ?: ""
        remarks = intent.getStringExtra("remarks") ?: ""
        billDate = intent.getStringExtra("billDate") ?: ""
        val billType = intent.getIntExtra("billType", 2)
        // Picks the category that matches both the passed billName and billType. If none matches,
        // it picks the first category of that type (default 2), and first() throws if that type
        // has no category.
        showCategory(billItems.firstOrNull { it.billName == intent.getStringExtra("billName") && it.billType == billType }
            ?: billItems.first { it.billType == billType })
        findViewById<TextView>(R.id.tv_bill_amount).text = intent.getStringExtra("billAmount")
        findViewById<TextView>(R.id.tv_time).text = billDate
        findViewById<TextView>(R.id.tv_remark).text = tagName + remarks
    }

    /**
     * Shows the item in the header, then redraws every tile so that only the tile with this name
     * shows its selected icon.
     */
    fun showCategory(item: BillItem) {
        findViewById<ImageView>(R.id.iv_bill_label).setImageResource(item.billIconSelect)
        findViewById<TextView>(R.id.tv_bill_name).text = item.billName
        itemAdapter.selectedName = item.billName
        itemAdapter.notifyDataSetChanged()
    }

    private fun save() {
        // toBigDecimalOrNull returns null for empty or non-numeric text, so that case and a zero
        // or negative amount both stop the save with a toast.
        val amount = findViewById<TextView>(R.id.tv_bill_amount).text.toString().toBigDecimalOrNull()
        if (amount == null || amount.signum() <= 0) {
            ToastHelper.show("请输入金额")
            return
        }
        // Looks up the category again by the name that showCategory put in tv_bill_name. If an
        // expense and an income share a name, the expense wins because it comes first.
        val item = billItems.first { it.billName == findViewById<TextView>(R.id.tv_bill_name).text.toString() }
        val bean = SingleBillBean()
        bean.id = if (billId == -1L) null else billId
        bean.dailyBillId = dailyBillId
        bean.billName = item.billName
        // toPlainString avoids exponent notation, e.g. an amount typed as 1E+2 is sent as "100".
        bean.billAmount = amount.toPlainString()
        bean.billDate = billDate
        bean.billType = item.billType
        bean.billTypeName = if (item.billType == 1) "收入" else "支出"
        bean.remarks = remarks
        bean.tagName = tagName
        if (tagName.isNotEmpty()) {
            LabelRepository.addLabel(tagName)
        }
        // When logged out: the bill is saved locally and listeners get tag 100. When editing, the
        // bean also goes back to the caller as result code 100 under "singleBillBean".
        if (!LoginHelper.isLogin()) {
            BillCache.saveBill(bean)
            EventBus.getDefault().post(BillChangeEvent(100))
            ToastHelper.show("已保存到本地")
            if (billId != -1L) {
                setResult(100, intent.putExtra("singleBillBean", bean))
            }
            finish()
            return
        }
        // The dialog can't be cancelled by the user and is kept in loading so hideLoading can
        // dismiss it.
        loading = ProgressDialogFragment.newInstance()
        loading!!.showWithMessage(supportFragmentManager, R.string.loading, false)
        // Launched in lifecycleScope, so the request is cancelled if the activity is destroyed
        // first.
        lifecycleScope.launch {
            if (billId == -1L) createBill(bean, 1) else editBill(bean, 2)
        }
    }

    /**
     * dismissAllowingStateLoss works even after the activity has saved its state; clearing the
     * field turns a second call into a no-op.
     */
    fun hideLoading() {
        loading?.dismissAllowingStateLoss()
        loading = null
    }

    /** The token is no longer accepted: log out. */
    fun forceLogout() {
        // Only logs out and shows a toast; the screen itself stays open.
        LoginHelper.logout()
        ToastHelper.show("登录失效，请重新登录")
    }
}
