/*
 * Records a document's path, size and last-modified time as mutable fields.
 */
package com.caldavio.watermelonclean.filesys

data class DocBean(var path:String,var size:Long,var lastModified:Long)
