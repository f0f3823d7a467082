/*
 * Holds a music file's path, duration, size and last-modified time.
 */
package com.caldavio.watermelonclean.filesys

data class Music(var path:String,var duration:Long,var size:Long,var lastModified:Long)
