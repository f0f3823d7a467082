package com.frank.wallet.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Stand-in for com.frank.wallet.base.BaseFragment, the maker's base page, which no registry serves:
 * it inflates getLayoutId(), calls M() once the view exists, and sets the title in the action bar.
 */
abstract class BaseFragment : Fragment() {
    abstract fun getLayoutId(): Int

    open fun M() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        M()
    }

    /**
     * The page's refresh layout: its layout's root, where that is a SmartRefreshLayout.
     */
    fun I(): SmartRefreshLayout? = view as? SmartRefreshLayout

    fun L(title: String, showBack: Boolean) {
        (activity as? AppCompatActivity)?.supportActionBar?.apply {
            this.title = title
            setDisplayHomeAsUpEnabled(showBack)
        }
    }

    fun initCommonTitle(title: String) = L(title, true)
}
