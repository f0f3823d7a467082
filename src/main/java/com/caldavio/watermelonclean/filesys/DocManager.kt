/*
 * Finds document files on external storage through the media store and hands them out as DocBean
 * lists. The shared instance builds a query from a fixed set of mime types and a size floor, and
 * sorts rows by SortUtil's common order. It reads each row's path, size and modified time into a
 * shared list, then returns a copy of it. getDocListObservable runs this query on the io scheduler
 * and delivers the list on the main thread.
 */
package com.caldavio.watermelonclean.filesys

import android.content.Context
import android.provider.MediaStore

import com.caldavio.common.base.utils.LogUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DocManager private constructor() {
    val list: MutableList<DocBean> by lazy { ArrayList<DocBean>() }
    /**
     * Hash set iteration order is unspecified, so the order of the OR terms may vary, but the set
     * of matches does not.
     */
    val set: Set<String> by lazy {
        hashSetOf(
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain"
        )
    }

    companion object {
        val instance: DocManager = DocManager()
    }

    /**
     * The lock is the single instance, so concurrent subscriptions query one after another and
     * never interleave on the shared list.
     */
    @Synchronized
    private fun getDocList(context: Context): List<DocBean> {
        val cursor = context.contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            arrayOf(MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED),
            getDocSelection(),
            null,
            SortUtil.instance.getCommonSortOrder()
        )
        // The singleton's shared list is refilled by one call at a time and a copy is returned, so
        // a later call leaves the contents a caller holds alone.
        list.clear()
        // A null cursor leaves the cleared list empty, so an empty copy is returned.
        cursor?.let {
            try {
                // Starting before the first row lets the moveToNext loop visit every row, the
                // first included.
                it.moveToPosition(-1)
                while (it.moveToNext()) {
                    val path = it.getString(it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
                    val size = it.getLong(it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE))
                    val lastModify = it.getLong(it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED))
                    list += DocBean(path, size, lastModify)
                }
            } catch (e: Exception) {
                // A failing row ends the loop, but rows already added are still returned.
                LogUtil.d(e.message ?: "", this.javaClass.simpleName)
            } finally {
                it.close()
            }
        }
        return ArrayList(list)
    }

    // Matches files larger than 4096 bytes whose mime type is one of the entries in set
    private fun getDocSelection(): String {
        val extSelection = StringBuilder()
        for (ext in set) {
            extSelection.append("(${MediaStore.Files.FileColumns.MIME_TYPE}=='$ext') OR ")
        }
        // Cutting after the last ")" drops the trailing " OR ", so "(a) OR (b) OR " becomes "(a)
        // OR (b)".
        val typeExtSelection = extSelection.substring(0, extSelection.lastIndexOf(")") + 1)
        return "(${MediaStore.Files.FileColumns.SIZE} > 4096) " +
                "and ($typeExtSelection)"
    }

    /**
     * Each subscription runs a fresh query and emits exactly one list, then completes.
     */
    fun getDocListObservable(context: Context): Observable<List<DocBean>> {
        return Observable.create<List<DocBean>> { emitter ->
            emitter.onNext(getDocList(context))
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
