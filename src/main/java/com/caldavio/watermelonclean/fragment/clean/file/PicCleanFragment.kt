/*
 * Shows the device's pictures in a three-column grid where the user checks images and deletes the
 * checked files. M() sets up the title, buttons, grid spacing and adapter, then fetchData fills
 * the shared list that the adapter draws. Tapping a cell or the select label changes each
 * ImageFold's isChecked flag. The handlers then recompute isAllChecked, the select label text and
 * whether the delete button is enabled. Deleting removes the checked files from disk, asks the
 * media scanner to rescan their paths, and keeps only unchecked items in the list.
 */
package com.caldavio.watermelonclean.fragment.clean.file

import android.graphics.Rect
import android.media.MediaScannerConnection
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.frank.wallet.base.BaseFragment
import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.filesys.ImageFold
import com.caldavio.watermelonclean.filesys.PictureManager
import com.caldavio.watermelonclean.utils.GlideUtil
import java.io.File
import kotlinx.android.synthetic.main.fragment_pic_clean.*
import me.jessyan.autosize.utils.AutoSizeUtils

class PicCleanFragment : BaseFragment(), OnItemClickListener, View.OnClickListener {
    val layoutManger by lazy { GridLayoutManager(context, 3) }
    /**
     * Cleared and refilled on every delete, so it only holds the paths checked in that pass; those
     * paths go to the media scanner.
     */
    val deletePathList by lazy { mutableListOf<String>() }
    /**
     * The adapter is built on this same list object, so the list is filled and trimmed in place;
     * assigning a new list would leave the adapter showing the old items.
     */
    val list by lazy {
        mutableListOf<ImageFold>()
    }
    /**
     * True means every item is checked, so the select label offers cancel instead of select all.
     */
    var isAllChecked = false
    val adapter: BaseQuickAdapter<ImageFold, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<ImageFold, BaseViewHolder>(
            R.layout.item_pic_clean_grid,
            list
        ) {
            /**
             * The checkbox state is read from item.isChecked on each bind, so the click handlers
             * only change the flag and then refresh the adapter.
             */
            override fun convert(holder: BaseViewHolder, item: ImageFold) {
                val img = holder.getView<ImageView>(R.id.iv_img_clean)
                val cb = holder.getView<CheckBox>(R.id.cb)
                GlideUtil.loadImgPathInFragment(this@PicCleanFragment, item.path, img)
                cb.isChecked = item.isChecked
            }
        }
    }

    /**
     * 获取手机里的图片
     */
    private fun fetchData() {
        // Each emission replaces the whole list rather than appending, so a repeated emission does
        // not duplicate images.
        PictureManager.instance.getImageListObservable(MyApp.app).subscribe { images ->
            this.list.clear()
            this.list.addAll(images)
            adapter.notifyDataSetChanged()
        }
    }

    override fun M() {
        super.M()
        initCommonTitle(getString(R.string.clean_pic))
        tv_select.visibility = View.VISIBLE
        tv_select.setOnClickListener(this)
        tv_delete.setOnClickListener(this)
        rv_list.layoutManager = layoutManger
        rv_list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Offsets depend on the column. Column 0 gets 11dp on the right, column 1 gets 5dp
                // on each side, and column 2 gets 11dp on the left, so each cell gives up about
                // the same width. For example, position 7 gives 7 % 3 = 1, the middle column.
                when (parent.getChildAdapterPosition(view) % 3) {
                    0 -> {
                        outRect.left = AutoSizeUtils.dp2px(context, 0.0f)
                        outRect.right = AutoSizeUtils.dp2px(context, 11.0f)
                    }
                    1 -> {
                        outRect.left = AutoSizeUtils.dp2px(context, 5.0f)
                        outRect.right = AutoSizeUtils.dp2px(context, 5.0f)
                    }
                    2 -> {
                        outRect.left = AutoSizeUtils.dp2px(context, 11.0f)
                        outRect.right = AutoSizeUtils.dp2px(context, 0.0f)
                    }
                }
            }
        })
        adapter.setOnItemClickListener(this)
        rv_list.adapter = adapter
        fetchData()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pic_clean
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.caldavio.dashixiong.R.id.tv_select -> {//全选
                // Every item is set to the opposite of the current mode before the flag flips, so
                // pressing twice leaves all items unchecked again; the delete button is enabled
                // here even when the list is empty.
                list.forEach { imageFold ->
                    imageFold.isChecked = !isAllChecked
                }
                isAllChecked = !isAllChecked
                if (isAllChecked) {
                    tv_select.text = getString(R.string.cancel)
                    tv_delete.isEnabled = true
                    tv_delete.setBackgroundResource(R.color.blue05)
                } else {
                    tv_select.text = getString(R.string.quanxuan)
                    tv_delete.isEnabled = false
                    tv_delete.setBackgroundResource(R.color.grey10)
                }
            }
            com.caldavio.dashixiong.R.id.tv_delete -> {//删除图片
                deletePathList.clear()
                // Every checked path is collected for the scan, but only files that still exist
                // are deleted.
                for (imageFold in list) {
                    if (imageFold.isChecked) {
                        deletePathList.add(imageFold.path)

                        //删除文件
                        val file = File(imageFold.path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                // Rescanning the removed paths lets the media store drop its entries for those
                // files.
                MediaScannerConnection.scanFile(
                    activity,
                    deletePathList.toTypedArray(),
                    null,
                    null
                )
                tv_delete.isEnabled = false
                tv_delete.setBackgroundResource(R.color.grey10)
                // What is left is all unchecked, so the select label offers select all again.
                isAllChecked = false
                tv_select.text = getString(R.string.quanxuan)
                //刷新数据
                val uncheckedList = list.filter { !it.isChecked }
                list.clear()
                list.addAll(uncheckedList)
            }
            else -> return
        }
        // Reached after both handled ids; any other view returns early before this line.
        adapter.notifyDataSetChanged()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = list[position]
        // Toggles the item first, then recounts from the list. For example, with 3 items and 2
        // checked, checking the third gives 3 == 3, so isAllChecked becomes true and the label
        // shows cancel.
        item.isChecked = !item.isChecked
        val selectList = list.filter { it.isChecked }
        if (selectList.isNotEmpty()) {
            tv_delete.isEnabled = true
            tv_delete.setBackgroundResource(R.color.blue05)
        } else {
            tv_delete.isEnabled = false
            tv_delete.setBackgroundResource(R.color.grey10)
        }
        if (selectList.size == list.size) {
            isAllChecked = true
            tv_select.text = getString(R.string.cancel)
        } else {
            isAllChecked = false
            tv_select.text = getString(R.string.quanxuan)
        }
        adapter.notifyDataSetChanged()
    }
}
