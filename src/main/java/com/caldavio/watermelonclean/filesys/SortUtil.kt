package com.caldavio.watermelonclean.filesys

import android.provider.MediaStore

class SortUtil private constructor() {

    companion object {
        val instance: SortUtil = SortUtil()
    }

    /**
     * Newest first, by the time MediaStore gives as the file's last change.
     */
    fun getCommonSortOrder(): String = "${MediaStore.MediaColumns.DATE_MODIFIED} DESC"
}
