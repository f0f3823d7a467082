package mediastore

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore.Files.FileColumns
import java.io.File

/**
 * Stand-in for the device's MediaStore (the `media` authority), which only a device has: a content
 * provider backed by SQLite that answers the external Files, Images, Audio and Video URIs with the
 * columns the app reads, honouring projection, selection and sort order. The start command and the
 * tests register it and insert the files they make. As the device's store does once the app rescans a
 * deleted path, rows whose file no longer exists are dropped before a query is answered.
 */
class MediaStoreProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (${FileColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, ${FileColumns.DATA} TEXT, " +
                "${FileColumns.SIZE} INTEGER, ${FileColumns.DATE_MODIFIED} INTEGER, ${FileColumns.MIME_TYPE} TEXT, " +
                "${FileColumns.DURATION} INTEGER, ${FileColumns.MEDIA_TYPE} INTEGER)"
        )
        return true
    }

    /**
     * The media type that a URI lists: images, audio or video; null for the whole Files table.
     */
    private fun mediaType(uri: Uri): Int? = when (uri.pathSegments.getOrNull(1)) {
        "images" -> FileColumns.MEDIA_TYPE_IMAGE
        "audio" -> FileColumns.MEDIA_TYPE_AUDIO
        "video" -> FileColumns.MEDIA_TYPE_VIDEO
        else -> null
    }

    private fun where(uri: Uri, selection: String?): String? =
        listOfNotNull(mediaType(uri)?.let { "${FileColumns.MEDIA_TYPE} = ?" }, selection?.let { "($it)" })
            .joinToString(" AND ").ifEmpty { null }

    private fun whereArgs(uri: Uri, selectionArgs: Array<out String>?): Array<String> =
        listOfNotNull(mediaType(uri)?.toString()).toTypedArray() + (selectionArgs ?: emptyArray())

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        db.query("files", arrayOf(FileColumns._ID, FileColumns.DATA), null, null, null, null, null).use {
            while (it.moveToNext()) if (!File(it.getString(1)).exists()) db.delete("files", "${FileColumns._ID} = ?", arrayOf(it.getString(0)))
        }
        return db.query("files", projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        mediaType(uri)?.let { row.put(FileColumns.MEDIA_TYPE, it) }
        return ContentUris.withAppendedId(uri, db.insert("files", null, row))
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        db.delete("files", where(uri, selection), whereArgs(uri, selectionArgs))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        db.update("files", values, where(uri, selection), whereArgs(uri, selectionArgs))

    override fun getType(uri: Uri): String? = null
}
