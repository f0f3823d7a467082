/*
 * Reads every audio entry from the external media store into Music objects holding path, duration,
 * size and modification time. The query runs on an IO thread and the list is delivered on the main
 * thread through an RxJava Observable. The one shared instance owns the list field, which the
 * synchronized loader refills on each call.
 */
package com.caldavio.watermelonclean.filesys

import android.content.Context
import android.provider.MediaStore
import com.caldavio.common.base.utils.LogUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MusicManager private constructor() {

    companion object {
        val instance: MusicManager = MusicManager()
    }

    /**
     * Reused across calls: each query, one at a time, clears and refills it, and a copy of it is
     * returned.
     */
    val list: MutableList<Music> by lazy { ArrayList<Music>() }

    /**
     * Nothing is queried until a subscriber subscribes, and each subscription runs the query
     * again; it emits one list and then completes.
     */
    fun getMusicListObservable(context: Context): Observable<List<Music>> {
        return Observable.create<List<Music>> { emitter ->
            run {
                emitter.onNext(getMusicList(context))
                emitter.onComplete()
            }
        }.run {
            this.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    @Synchronized
    private fun getMusicList(context: Context): List<Music> {
        val resolver = context.contentResolver

        val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

        // No projection and no selection are given, so all columns of every audio row are read; a
        // null cursor leaves the list empty.
        val cursor = resolver.query(uri, null, null, null, SortUtil.instance.getCommonSortOrder())
        list.clear()
        cursor?.let {
            try {
                // Moves to before the first row so that the first moveToNext reads row 0.
                it.moveToPosition(-1)
                while (it.moveToNext()) {
                    val path = it.getString(it.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
                    val duration  = it.getLong(it.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))
                    val size = it.getLong(it.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE))
                    val dated = it.getLong(it.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED))
                    list.add(Music(path, duration, size, dated))
                }
            } catch (e: Exception) {
                // A missing column or a failed read ends the loop and is only logged, so the rows
                // read before it are still returned.
                LogUtil.d(e.message ?: "", this.javaClass.simpleName )
            } finally {
                it.close()
            }
        }
        return ArrayList(list)
    }
}
