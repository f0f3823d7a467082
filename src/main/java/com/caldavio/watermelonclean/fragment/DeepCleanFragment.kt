/*
 * Lists the deep-clean categories and opens each in PageActivity through AppNavigator. Pictures
 * have their own page, while video, music, zip and document share one file-clean page that is told
 * its kind through TYPE_KEY.
 */
package com.caldavio.watermelonclean.fragment

import android.os.Bundle
import com.caldavio.watermelonclean.AppNavigator
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.fragment.clean.file.FileCleanFragment
import com.caldavio.watermelonclean.fragment.clean.file.PicCleanFragment
import com.frank.wallet.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_deep_clean.*

/**
 * The deep-clean page: pictures, videos, music, zips and documents, each opening its clean page.
 */
class DeepCleanFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_deep_clean

    override fun M() {
        super.M()
        initCommonTitle(getString(R.string.deep_clean))
        // Pictures need no kind, so the default empty bundle is sent.
        tv_clean_pic.setOnClickListener { AppNavigator.instance.open(activity, PicCleanFragment::class.java) }
        tv_clean_video.setOnClickListener { openFileClean(FileCleanFragment.TYPE_Video) }
        tv_clean_music.setOnClickListener { openFileClean(FileCleanFragment.TYPE_MUSIC) }
        tv_clean_zip.setOnClickListener { openFileClean(FileCleanFragment.TYPE_ZIP) }
        tv_clean_file.setOnClickListener { openFileClean(FileCleanFragment.TYPE_FILE) }
    }

    private fun openFileClean(type: Int) {
        // The bundle rides in the intent as ARGS and becomes the page fragment's arguments in
        // PageActivity.
        val bundle = Bundle()
        bundle.putInt(FileCleanFragment.TYPE_KEY, type)
        AppNavigator.instance.open(activity, FileCleanFragment::class.java, bundle)
    }
}
