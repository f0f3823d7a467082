/*
 * Shows the page its intent names: a URL in a WebView, or else the fragment class in PAGE with
 * ARGS as its arguments.
 */
package com.caldavio.watermelonclean

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.frank.wallet.base.BaseActivity

/**
 * Hosts one page: the fragment named by PAGE with ARGS as its arguments, or a web page at URL.
 */
class PageActivity : BaseActivity() {

    companion object {
        const val PAGE = "page"
        const val ARGS = "args"
        const val URL = "url"
        const val TITLE = "title"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(TITLE)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val url = intent.getStringExtra(URL)
        // URL takes precedence over PAGE; the WebView is rebuilt on every create, as it is not
        // restored with the activity.
        if (url != null) {
            setContentView(WebView(this).apply {
                webViewClient = WebViewClient()
                loadUrl(url)
            })
        } else if (savedInstanceState == null) {
            val page = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra(PAGE)!!)
            page.arguments = intent.getBundleExtra(ARGS)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, page).commit()
        }
    }
}
