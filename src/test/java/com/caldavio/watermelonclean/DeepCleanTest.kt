/*
 * Drives the deep-clean flow through real activities under Robolectric, from the home page into
 * each category's PageActivity, and checks the listed files against those put into MediaStore.
 * Lists are measured and laid out by hand so rows exist as child views to read and click.
 */
package com.caldavio.watermelonclean

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.fragment.clean.file.FileCleanFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection

@RunWith(RobolectricTestRunner::class)
class DeepCleanTest {
    @Before
    fun reset() = resetApp()

    private fun deepCleanPage(): View {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Navigation only starts an intent; the started intent is taken from the application's
        // shadow and opened as the running page.
        AppNavigator.instance.navigation(home, PageType.DeepClean.redirectUrl, PageType.DeepClean.type)
        return openPage(shadowOf(MyApp.app).nextStartedActivity).first.get().window.decorView
    }

    private fun open(deepClean: View, id: Int): Pair<PageActivity, RecyclerView> {
        deepClean.findViewById<View>(id).performClick()
        val page = openPage(shadowOf(MyApp.app).nextStartedActivity).first.get()
        // The test waits for rows before laying out, since the files arrive after the page opens.
        idleUntil { page.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount > 0 }
        return page to page.findViewById<RecyclerView>(R.id.rv_list).apply { relayout() }
    }

    /**
     * Idles the main looper, then measures and lays out at a fixed 1080x1920 so bound rows become
     * children that getChildAt can reach.
     */
    private fun RecyclerView.relayout() {
        shadowOf(Looper.getMainLooper()).idle()
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /**
     * Positions are child indices among laid-out rows; the relayout shows the click's new state.
     */
    private fun RecyclerView.click(position: Int) {
        getChildAt(position).performClick()
        relayout()
    }

    private fun RecyclerView.names() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tv_file_name).text.toString() }

    @Test
    fun eachKindListsWhatMediaStoreHolds() {
        // MediaStore is filled with name, size in bytes and MIME type. Small files are dropped:
        // tiny.pdf at 100 bytes and small.zip at 1000 do not appear, while backup.zip at 2048
        // does. Pdf, xlsx and txt count as documents, and each list runs in reverse of the order
        // given here.
        fillMediaStore(
            Triple("report.pdf", 5000, "application/pdf"), Triple("tiny.pdf", 100, "application/pdf"),
            Triple("sheet.xlsx", 8000, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
            Triple("notes.txt", 4097, "text/plain"), Triple("backup.zip", 2048, "application/zip"),
            Triple("small.zip", 1000, "application/zip"), Triple("song.mp3", 3000, "audio/mpeg"),
            Triple("clip.mp4", 6000, "video/mp4"), Triple("photo.png", 7000, "image/png")
        )
        val deepClean = deepCleanPage()
        assertEquals(listOf("notes.txt", "sheet.xlsx", "report.pdf"), open(deepClean, R.id.tv_clean_file).second.names())
        assertEquals(listOf("backup.zip"), open(deepClean, R.id.tv_clean_zip).second.names())
        assertEquals(listOf("song.mp3"), open(deepClean, R.id.tv_clean_music).second.names())
        val (videoPage, videos) = open(deepClean, R.id.tv_clean_video)
        assertEquals(listOf("clip.mp4"), videos.names())
        // The kind reaches the file page as TYPE_KEY inside the intent's ARGS bundle.
        assertEquals(FileCleanFragment.TYPE_Video, videoPage.intent.getBundleExtra(PageActivity.ARGS)!!.getInt(FileCleanFragment.TYPE_KEY))
        val (_, pictures) = open(deepClean, R.id.tv_clean_pic)
        assertEquals(1, pictures.adapter!!.itemCount)
    }

    @Test
    fun deleteRemovesCheckedFilesAndRows() {
        // files follows the given order, so files[0] is old.mp3.
        val files = fillMediaStore(Triple("old.mp3", 3000, "audio/mpeg"), Triple("new.mp3", 3000, "audio/mpeg"))
        val deepClean = deepCleanPage()
        val (page, list) = open(deepClean, R.id.tv_clean_music)
        val delete = page.findViewById<TextView>(R.id.tv_delete)
        assertFalse(delete.isEnabled)
        // Child 1 is old.mp3, since the later-added file is listed first.
        list.click(1)
        assertTrue(delete.isEnabled)
        delete.performClick()
        list.relayout()

        // Only the checked file leaves disk, only its path goes to the media scanner, its row
        // disappears, and delete turns off with nothing checked.
        assertFalse(files[0].exists())
        assertTrue(files[1].exists())
        assertEquals(setOf(files[0].path), ShadowMediaScannerConnection.getSavedPaths())
        assertEquals(listOf("new.mp3"), list.names())
        assertFalse(delete.isEnabled)
        assertEquals(listOf("new.mp3"), open(deepClean, R.id.tv_clean_music).second.names())
    }

    @Test
    fun picturesSelectAllCancelAndDelete() {
        val files = fillMediaStore(Triple("a.png", 700, "image/png"), Triple("b.jpg", 900, "image/jpeg"))
        val (page, list) = open(deepCleanPage(), R.id.tv_clean_pic)
        val select = page.findViewById<TextView>(R.id.tv_select)
        val delete = page.findViewById<TextView>(R.id.tv_delete)
        assertEquals(View.VISIBLE, select.visibility)

        // select toggles: the first tap checks every row, shows R.string.cancel and enables
        // delete; the second clears them, shows R.string.quanxuan and disables delete.
        select.performClick()
        assertEquals(MyApp.app.getString(R.string.cancel), select.text)
        assertTrue(delete.isEnabled)
        select.performClick()
        assertEquals(MyApp.app.getString(R.string.quanxuan), select.text)
        assertFalse(delete.isEnabled)

        list.relayout()
        list.click(0)
        list.click(1)
        // Checking every row by hand also switches the control to cancel, as select-all does.
        assertEquals(MyApp.app.getString(R.string.cancel), select.text)
        delete.performClick()
        // Every checked picture leaves disk and the adapter empties.
        assertTrue(files.none { it.exists() })
        assertEquals(0, list.adapter!!.itemCount)
    }
}
