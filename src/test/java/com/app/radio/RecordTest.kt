/*
 * Robolectric tests of recording the playing station and of the Records tab built on the saved
 * result. recordAndSave grants the storage permission, starts a station, and clicks record twice
 * around two seconds of run time. It then accepts the "RecordTitle" dialog and returns the one
 * stored Record. Later tests reach that record's file through Utils.getFile, its row through
 * recordsList, and dialogs by fragment tag through dialog(). The last two tests block the record
 * button, once by a file in the records folder's place and once by a missing permission, and then
 * read RecordManager's recordState.
 */
package com.app.radio

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.app.radio.activities.HomeActivity
import com.app.radio.fragments.RecordsFragment
import com.app.radio.manager.RecordManager
import com.app.radio.models.Record
import com.app.radio.sync.DB
import com.app.radio.utils.Utils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Recording the playing stream, and the Records tab that plays and deletes what was saved. */
@RunWith(RobolectricTestRunner::class)
class RecordTest {

    /**
     * Null when no fragment carries the tag, which the permission test relies on; a fragment of
     * another type under the tag throws ClassCastException instead.
     */
    private fun dialog(home: HomeActivity, tag: String) = home.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    /** Records two seconds of the playing station with the storage permission granted, and saves it under the suggested title. */
    private fun recordAndSave(home: HomeActivity): Record {
        // Granted first so the record click starts recording instead of taking the permission path
        // checked in the last test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val player = AppHost.play(home, "Radio Van")
        player.findViewById<View>(R.id.record).performClick()
        assertTrue(RecordManager.getInstance().recordState)
        AppHost.runFor(2000)
        player.findViewById<View>(R.id.record).performClick()
        AppHost.idle()

        val save = dialog(home, "RecordTitle")!!.requireView()
        assertEquals("Pop and news Radio Van", save.findViewById<EditText>(R.id.recordTitle).text.toString())
        save.findViewById<View>(R.id.saveRecord).performClick()
        AppHost.idle()
        // single() throws unless the table holds exactly one record, so this also checks that one
        // save stored one row, and it needs an empty table at the start.
        return DB.sharedInsance().daoSession.recordDao.loadAll().single()
    }

    private fun recordsList(home: HomeActivity): RecyclerView =
        AppHost.fragment<RecordsFragment>(home).requireView().findViewById(R.id.recordsRecyclerView)

    @Test
    fun recordingThePlayingStationSavesItsPcmAndFormat() {
        val home = AppHost.launch()

        val record = recordAndSave(home)

        assertEquals("Pop and news Radio Van", record.fileName)
        // The size check below needs 44100 * 4 = 176400 bytes: 44100 samples a second, two
        // channels, two bytes each, so one second's worth out of the two recorded.
        assertEquals(44100, record.sampleRateInHz)
        // about two seconds of 16-bit stereo taken from the decoder
        assertTrue(Utils.getFile(record, home).length() >= 44100 * 4)
    }

    @Test
    fun aSavedRecordPlaysFromTheRecordsTab() {
        val home = AppHost.launch()
        recordAndSave(home)
        val list = recordsList(home)
        AppHost.waitFor("the record's row") { AppHost.texts(list).contains("Pop and news Radio Van") }

        AppHost.tap(list, "Pop and news Radio Van")
        val recordPlayer = dialog(home, "dialog")!!.requireView()

        // The highest progress seen over all polls is kept, so the check does not depend on where
        // the bar sits when the play icon turns back to record_play_icon_pink.
        var furthest = 0
        AppHost.waitFor("the end of the record") {
            furthest = maxOf(furthest, recordPlayer.findViewById<SeekBar>(R.id.durationSeekBar).progress)
            shadowOf(recordPlayer.findViewById<ImageView>(R.id.recordPlay).drawable).createdFromResId == R.drawable.record_play_icon_pink
        }
        // the seek bar went through the record's seconds
        assertTrue(furthest >= 1)
    }

    @Test
    fun deletingARecordRemovesItsFileAndRow() {
        val home = AppHost.launch()
        val record = recordAndSave(home)
        val file = Utils.getFile(record, home)
        val list = recordsList(home)
        AppHost.waitFor("the record's row") { AppHost.texts(list).contains("Pop and news Radio Van") }

        // getChildAt(0) is the first laid-out row, which is the saved record's, since
        // recordAndSave leaves exactly one record.
        list.getChildAt(0).findViewById<View>(R.id.delete).performClick()
        AppHost.idle()
        dialog(home, "recordDelete")!!.requireView().findViewById<View>(R.id.ok).performClick()
        AppHost.idle()

        assertFalse(file.exists())
        assertTrue(DB.sharedInsance().daoSession.recordDao.loadAll().isEmpty())
        assertFalse(AppHost.texts(list).contains("Pop and news Radio Van"))
    }

    @Test
    fun aRecordFileThatCannotBeCreatedStartsNoRecording() {
        val home = AppHost.launch()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // a file stands where the records folder goes
        File(home.cacheDir, "records").apply { deleteRecursively(); writeText("") }
        val player = AppHost.play(home, "Radio Van")

        player.findViewById<View>(R.id.record).performClick()

        assertFalse(RecordManager.getInstance().recordState)
    }

    @Test
    fun withoutTheStoragePermissionTheRecordButtonAsksForItInstead() {
        val home = AppHost.launch()
        val player = AppHost.play(home, "Radio Van")

        player.findViewById<View>(R.id.record).performClick()

        assertFalse(RecordManager.getInstance().recordState)
        assertNull(dialog(home, "RecordTitle"))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
