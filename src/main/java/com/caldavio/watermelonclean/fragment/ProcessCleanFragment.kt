/*
 * Lists the running processes from ProcessManager with icon and name and shows their count. The
 * clean tap asks ProcessManager to clean them all, sets FirstPageFragment.isCleanFinish and
 * finishes, uncovering the page beneath. The fragment owns the list, and the adapter renders that
 * same list.
 */
package com.caldavio.watermelonclean.fragment

import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.filesys.ProcessInfoBean
import com.caldavio.watermelonclean.filesys.ProcessManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.frank.wallet.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_process_clean.*

/**
 * The page that Clean, Speed, Cooling and PowerSaved open: the running processes, and a button
 * that cleans them and returns to the home page with the clean finished.
 */
class ProcessCleanFragment : BaseFragment() {
    val list = mutableListOf<ProcessInfoBean>()
    val adapter = object : BaseQuickAdapter<ProcessInfoBean, BaseViewHolder>(R.layout.item_process, list) {
        override fun convert(holder: BaseViewHolder, item: ProcessInfoBean) {
            holder.setImageDrawable(R.id.iv_icon, item.icon)
            holder.setText(R.id.tv_name, item.name)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_process_clean

    override fun M() {
        super.M()
        initCommonTitle(getString(R.string.clean_process))
        // Cleared first so that running M again does not double the entries.
        list.clear()
        list.addAll(ProcessManager.instance.getRunningProcessInfos(requireContext()))
        tv_process_num.text = getString(R.string.clean_process_num, list.size)
        rv_list.adapter = adapter
        tv_clean.setOnClickListener {
            ProcessManager.instance.cleanAllProcess(requireContext())
            // Set before finish so the flag is in place once this page has closed.
            FirstPageFragment.isCleanFinish = true
            activity?.finish()
        }
    }
}
