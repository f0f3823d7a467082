/*
 * Reads every video entry from the external media store into Music objects holding path, duration,
 * size and modification time. The query runs on an IO thread and the list is emitted on the main
 * thread. One shared instance owns the list field, which the synchronized loader refills on each
 * call.
 */
package com.caldavio.watermelonclean.filesys

import android.content.Context
import android.provider.MediaStore
import com.caldavio.common.base.utils.LogUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class VideoManager private constructor() {

    companion object {
        val instance: VideoManager = VideoManager()
    }

    val list: MutableList<Music> by lazy { ArrayList<Music>() }

    /**
     * Each subscription runs a new query and emits a single list followed by completion.
     */
    fun getVideoListObservable(context: Context): Observable<List<Music>> {
        return Observable.create<List<Music>> { emitter ->
            run {
                emitter.onNext(getVideoList(context))
                emitter.onComplete()
            }
        }.run {
            this.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    @Synchronized
    private fun getVideoList(context: Context): List<Music> {
        val resolver = context.contentResolver

        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        // No projection or selection is given, so every column of every video row is read, in the
        // order SortUtil supplies.
        val cursor = resolver.query(uri, null, null, null, SortUtil.instance.getCommonSortOrder())
        // Cleared before each query, so a null cursor yields an empty list; a copy of the field is
        // returned, which the next call leaves alone.
        list.clear()
        cursor?.let {
            try {
                // Moves to before the first row so that the first moveToNext lands on row 0.
                it.moveToPosition(-1)
                while (it.moveToNext()) {
                    val path = it.getString(it.getColumnIndexOrThrow(MediaStore.Video.Media.DATA))
                    val duration  = it.getLong(it.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))
                    val size = it.getLong(it.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))
                    val dated = it.getLong(it.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED))
                    list.add(Music(path, duration, size, dated))
                }
            } catch (e: Exception) {
                // A failed read ends the loop and is only logged; the videos read before it are
                // still returned.
                LogUtil.d(e.message ?: "", this.javaClass.simpleName )
            } finally {
                it.close()
            }
        }
        return ArrayList(list)
    }
}
