/*
 * Collects the file path of every image in the external media store as one ImageFold per row. The
 * query runs on an IO thread and the list is emitted on the main thread. A synchronized loader
 * refills a shared list field on each call.
 */
package com.caldavio.watermelonclean.filesys

import android.content.Context
import android.provider.MediaStore
import com.caldavio.common.base.utils.LogUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PictureManager private constructor() {

    companion object {
        val instance: PictureManager = PictureManager()
    }

    val list: MutableList<ImageFold> by lazy { ArrayList<ImageFold>() }

    /**
     * Each subscription runs the query again and emits one list followed by completion.
     */
    fun getImageListObservable(context: Context): Observable<List<ImageFold>> {
        return Observable.create<List<ImageFold>> { emitter ->
            run {
                emitter.onNext(getImageList(context))
                emitter.onComplete()
            }
        }.run {
            this.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    @Synchronized
    private fun getImageList(context: Context): List<ImageFold> {
        val resolver = context.contentResolver

        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val cursor = resolver.query(uri, null, null, null, SortUtil.instance.getCommonSortOrder())
        // Cleared before each query, so a null cursor returns an empty list; a copy of this field
        // is returned.
        list.clear()
        cursor?.let {
            try {
                // Puts the cursor before the first row so that moveToNext starts reading at row 0.
                it.moveToPosition(-1)
                while (it.moveToNext()) {
                    val path: String = it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                    list.add(ImageFold(path))
                }
            } catch (e: Exception) {
                // Any read failure ends the loop early and is only logged; images added before it
                // are still returned.
                LogUtil.d(e.message ?: "", this.javaClass.simpleName)
            }finally {
                it.close()
            }
        }

        return ArrayList(list)
    }
}
