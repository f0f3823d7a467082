package com.frank.wallet.base

import androidx.appcompat.app.AppCompatActivity

/**
 * Stand-in for com.frank.wallet.base.BaseActivity, the maker's base activity, which no registry
 * serves: an AppCompatActivity whose action bar's back arrow closes the page.
 */
open class BaseActivity : AppCompatActivity() {
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
