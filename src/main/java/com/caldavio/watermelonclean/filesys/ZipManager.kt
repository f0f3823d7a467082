/*
 * Finds zip files in the media store's external files table and returns each one as a DocBean
 * holding its path, size and modification time. The Observable runs the query on an IO thread and
 * delivers a single list on the main thread. The synchronized loader refills the shared list field
 * and returns a copy of it.
 */
package com.caldavio.watermelonclean.filesys

import android.content.Context
import android.provider.MediaStore
import com.caldavio.common.base.utils.LogUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ZipManager private constructor(){

    val list: MutableList<DocBean> by lazy { ArrayList<DocBean>() }

    companion object {
        val instance: ZipManager = ZipManager()
    }


    /**
     * Each subscription runs the query again and then completes after its single emission.
     */
    fun getZipListObservable(context: Context): Observable<List<DocBean>> {
        return Observable.create<List<DocBean>> { emitter ->
            run {
                emitter.onNext(getZipList(context))
                emitter.onComplete()
            }
        }.run {
            this.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    @Synchronized
    private fun getZipList(context: Context): List<DocBean> {
        val resolver = context.contentResolver

        val uri = MediaStore.Files.getContentUri("external")
        //只查询大于1KB的zip文件
        val matchCondition = "(${MediaStore.Files.FileColumns.MIME_TYPE} == 'application/zip') and (${MediaStore.Files.FileColumns.SIZE} > 1024)"

        // Only the three columns read below are requested, so getColumnIndexOrThrow finds each of
        // them.
        val cursor = resolver.query(
            uri,
            arrayOf(MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED),
            matchCondition,
            null,
            SortUtil.instance.getCommonSortOrder())
        list.clear()
        cursor?.let {
            try {
                it.moveToPosition(-1)
                while (it.moveToNext()) {
                    val path: String = it.getString(it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
                    val size: Long = it.getLong(it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE))
                    val dateModified: Long = it.getLong(it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED))
                    list.add(DocBean(path, size, dateModified ))
                }
            } catch (e: Exception) {
                // A read failure stops the scan and is only logged; rows read before it stay in
                // the returned copy.
                LogUtil.d(e.message ?: "", this.javaClass.simpleName)
            } finally {
                it.close()
            }
        }

        return ArrayList(list)
    }
}
