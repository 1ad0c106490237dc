/*
 * A screen with a title bar over a WebView. initView fills the bar from the title extra and wires
 * the back button, and initData loads the url extra.
 */
package app.web.page.agreement

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jf.calendar.skywhooping.R
import com.talvato.fksjkgsg.bdanfesgsg.BaseActivity2
import common.utils.ApiResponse.UiUtils

/** In-app web page: extras url and title. */
class WebActivity : BaseActivity2() {

    override fun getLayoutId() = R.layout.activity_web

    override fun initView(savedInstanceState: Bundle?) {
        UiUtils.fitStatusBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        // A missing title extra passes null, which TextView shows as empty text.
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        val webView = findViewById<WebView>(R.id.web_view)
        // With a plain WebViewClient set, followed links load inside this WebView instead of being
        // handed to another app.
        webView.webViewClient = WebViewClient()
        // orEmpty turns a missing extra into an empty string, because loadUrl takes a non-null
        // String.
        webView.loadUrl(intent.getStringExtra("url").orEmpty())
    }
}
