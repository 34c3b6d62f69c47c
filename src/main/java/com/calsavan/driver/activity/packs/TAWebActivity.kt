/*
 * Base activity that shows a web page in a WebView. A subclass supplies init and getUrl, which
 * onCreate calls in that order after setting the layout. onCreate turns off caching, enables
 * JavaScript and zoom controls, and shows a progress layout until loading reaches 100. Tapped
 * links are loaded in the same WebView, and a load error hides the WebView.
 */
package com.calsavan.driver.activity.packs

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.activity.TADriverBaseActivity

abstract class TAWebActivity : TADriverBaseActivity() {

    protected var sWebUrl = ""

    abstract fun init()
    abstract fun getUrl(): String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        // init runs before getUrl at the load below, so a subclass can prepare in init whatever
        // getUrl returns, such as sWebUrl.
        init()

        val webSettings = findViewById<WebView>(R.id.webview).settings
        // With LOAD_NO_CACHE, each load is fetched from the network instead of the cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = true
        findViewById<RelativeLayout>(R.id.layout_zxxx_progress).visibility = View.VISIBLE
        findViewById<WebView>(R.id.webview).visibility = View.VISIBLE
        findViewById<WebView>(R.id.webview).loadUrl(getUrl())
        findViewById<WebView>(R.id.webview).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                // Nothing here shows the progress layout again once it is hidden, so later link
                // loads run without it.
                if (progress == 100) {
                    findViewById<RelativeLayout>(R.id.layout_zxxx_progress).visibility = View.GONE
                }
                findViewById<WebView>(R.id.webview).visibility = View.VISIBLE
                TTools.javaDeb("web finish")
            }
        }

        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            // Loading the URL into this view and returning true keeps the navigation inside this
            // WebView instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                findViewById<WebView>(R.id.webview).visibility = View.VISIBLE
                view.loadUrl(url)
                TTools.javaDeb("view.loadUrl(url)")
                return true
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                // Only the WebView is hidden; the progress layout keeps whatever visibility it
                // had.
                findViewById<WebView>(R.id.webview).visibility = View.GONE
                TTools.javaErr(errorCode.toString() + "\n" + description + "\n" + failingUrl)
            }
        }
    }

}
