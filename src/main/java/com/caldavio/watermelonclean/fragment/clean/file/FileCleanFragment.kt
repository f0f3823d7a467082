/*
 * Lists one category of local files (video, music, archive or document), lets the user check rows
 * and deletes the checked files from storage. M wires the delete button and row clicks, attaches
 * the adapter, then calls fetchData. fetchData reads the category from the arguments, sets the
 * title and subscribes to the matching manager's observable, copying each result into the shared
 * list as FileBean entries. That one list backs the adapter, the check toggling and the delete
 * pass, so each change to it is followed by notifyDataSetChanged.
 */
package com.caldavio.watermelonclean.fragment.clean.file

import android.media.MediaScannerConnection
import android.text.format.Formatter
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.frank.wallet.base.BaseFragment
import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.filesys.DocManager
import com.caldavio.watermelonclean.filesys.FileBean
import com.caldavio.watermelonclean.filesys.MusicManager
import com.caldavio.watermelonclean.filesys.VideoManager
import com.caldavio.watermelonclean.filesys.ZipManager
import com.caldavio.watermelonclean.utils.GlideUtil
import com.caldavio.watermelonclean.utils.transToString

import java.io.File

import kotlinx.android.synthetic.main.fragment_file_clean.*

class FileCleanFragment : BaseFragment(), OnItemClickListener, View.OnClickListener {
    // Values for the TYPE_KEY argument; any other value matches no branch, so the screen keeps no
    // title and an empty list.
    companion object {
        const val TYPE_KEY = "type_key"
        const val TYPE_Video = 1
        const val TYPE_MUSIC = 2
        const val TYPE_ZIP = 3
        const val TYPE_FILE = 4
    }

    // Stays -1 until fetchData runs; the adapter also reads it to pick each row's icon.
    var type = -1
    val list: MutableList<FileBean> by lazy { ArrayList<FileBean>() }
    // Holds the paths gathered in one delete pass, for the media scanner; it is cleared at the
    // start of each pass.
    val deletePathList: MutableList<String> by lazy { ArrayList<String>() }
    // The adapter is built on the same list instance, so edits to list show up once
    // notifyDataSetChanged is called.
    val adapter: BaseQuickAdapter<FileBean, BaseViewHolder> by lazy {
        object :
            BaseQuickAdapter<FileBean, BaseViewHolder>(R.layout.item_common_file, list) {
            override fun convert(holder: BaseViewHolder, item: FileBean) {
                val imgView = holder.getView<ImageView>(R.id.iv_icon)
                // Videos get a thumbnail loaded from the file path; the other types get a fixed
                // icon, and an unknown type leaves the icon view unchanged.
                when (type) {
                    TYPE_Video -> {
                        GlideUtil.loadImgPathInFragment(this@FileCleanFragment, item.path, imgView)
                    }
                    TYPE_MUSIC -> {
                        holder.setImageResource(R.id.iv_icon, R.mipmap.ic_music_icon)
                    }
                    TYPE_ZIP -> {
                        holder.setImageResource(R.id.iv_icon, R.mipmap.ic_zip_icon)
                    }
                    TYPE_FILE -> {
                        holder.setImageResource(R.id.iv_icon, R.mipmap.ic_file_icon)
                    }
                }
                val size = Formatter.formatFileSize(MyApp.app, item.size)
                // lastModified is in seconds
                val time = (item.lastModified * 1000L).transToString()
                // The name is the text after the last separator, e.g. "/sdcard/a/b.mp4" gives
                // "b.mp4"; a path with no separator shows an empty name.
                val index = item.path.lastIndexOf(File.separator)
                val fileName = if (index != -1) item.path.substring(index + 1, item.path.length) else ""
                holder.setText(R.id.tv_file_name, fileName)
                holder.setText(R.id.tv_file_size, size)
                holder.setText(R.id.tv_file_time, time)
                val cb = holder.getView<CheckBox>(R.id.cb)
                // The checkbox only mirrors item.isChecked, which onItemClick flips.
                cb.isChecked = item.isChecked
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_file_clean
    }

    override fun M() {
        super.M()
        tv_delete.setOnClickListener(this)
        adapter.setOnItemClickListener(this)
        rv_list.adapter = adapter
        fetchData()
    }

    private fun fetchData() {
        // Bundle.getInt returns 0 for a missing key, and -1 is used only when there are no
        // arguments at all; neither value matches a branch.
        type = arguments?.getInt(TYPE_KEY) ?: -1
        when (type) {
            TYPE_Video -> {
                initCommonTitle(getString(R.string.clean_video))
                VideoManager.instance.getVideoListObservable(MyApp.app)
                    .subscribe {
                        // Clearing on each emission means a repeated emission replaces the rows
                        // instead of appending to them.
                        list.clear()
                        it.forEach { music ->
                            list.add(
                                FileBean(
                                    music.path,
                                    music.duration,
                                    music.size,
                                    music.lastModified
                                )
                            )
                        }
                        adapter.notifyDataSetChanged()
                    }
            }
            TYPE_MUSIC -> {
                initCommonTitle(getString(R.string.clean_music))
                MusicManager.instance.getMusicListObservable(MyApp.app)
                    .subscribe { it ->
                        list.clear()
                        it.forEach { music ->
                            list.add(
                                FileBean(
                                    music.path,
                                    music.duration,
                                    music.size,
                                    music.lastModified
                                )
                            )
                        }
                        adapter.notifyDataSetChanged()
                    }
            }
            TYPE_ZIP -> {
                initCommonTitle(getString(R.string.clean_zip))
                ZipManager.instance.getZipListObservable(MyApp.app)
                    .subscribe {
                        list.clear()
                        // Archive and document entries carry no duration, so 0 is passed in that
                        // slot.
                        it.forEach { doc ->
                            list.add(
                                FileBean(
                                    doc.path,
                                    0,
                                    doc.size,
                                    doc.lastModified
                                )
                            )
                        }
                        adapter.notifyDataSetChanged()
                    }
            }
            TYPE_FILE -> {
                initCommonTitle(getString(R.string.clean_file))
                DocManager.instance.getDocListObservable(MyApp.app)
                    .subscribe { it ->
                        list.clear()
                        it.forEach { doc ->
                            list.add(
                                FileBean(
                                    doc.path,
                                    0,
                                    doc.size,
                                    doc.lastModified
                                )
                            )
                        }
                        adapter.notifyDataSetChanged()
                    }
            }
        }
    }

    // Flips the tapped row, then counts checked rows across the whole list, so the delete button
    // is enabled with a blue background while at least one row is checked and grey otherwise.
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = list[position]
        val isChecked = item.isChecked
        item.isChecked = !isChecked
        val checkedList = list.filter { it.isChecked }
        if (checkedList.isNotEmpty()) {
            tv_delete.isEnabled = true
            tv_delete.setBackgroundResource(R.color.blue05)
        } else {
            tv_delete.isEnabled = false
            tv_delete.setBackgroundResource(R.color.grey10)
        }
        // Rebinds every row so the tapped checkbox shows its new state.
        adapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_delete -> {
                // Every checked path is recorded, whether or not the file still exists, before the
                // checked files are deleted.
                deletePathList.clear()
                list.forEach {
                    if (it.isChecked) {
                        deletePathList.add(it.path)
                        val file = File(it.path)
                        if (file.exists()) {
                            file.delete()
                        }
                    }
                }
                // Asks the system media scanner to rescan the recorded paths, with no MIME types
                // and no completion callback.
                MediaScannerConnection.scanFile(
                    activity,
                    deletePathList.toTypedArray(),
                    null,
                    null
                )
                // No row stays checked after this pass, so the button goes back to disabled and
                // grey.
                tv_delete.isEnabled = false
                tv_delete.setBackgroundResource(R.color.grey10)
                // Checked rows are dropped from the list whatever the delete outcome was; e.g. 5
                // rows with 2 checked leave 3 unchecked rows.
                val uncheckedList = list.filter { !it.isChecked }
                list.clear()
                list.addAll(uncheckedList)
                adapter.notifyDataSetChanged()
            }
        }
    }


}
