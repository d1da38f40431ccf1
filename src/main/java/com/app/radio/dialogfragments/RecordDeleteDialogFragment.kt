/*
 * Confirms deletion of one saved recording whose id arrives in the "recordId" argument. The record
 * is loaded from the DAO session when the view is created. On OK, its file is removed first, then
 * the database row, and the target fragment is told through RecordDeleteInterface so it can update
 * its adapter. Cancel only dismisses the dialog.
 */
package com.app.radio.dialogfragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.app.radio.R
import com.app.radio.models.Record
import com.app.radio.sync.DB
import com.app.radio.utils.Utils

class RecordDeleteDialogFragment : DialogFragment() {

    private lateinit var recordDeleteInterface: RecordDeleteInterface

    interface RecordDeleteInterface {
        fun updateRecordAdapter(record: Record)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The caller must set a target fragment that implements RecordDeleteInterface before this
        // dialog is created; otherwise this cast throws in onCreate.
        recordDeleteInterface = getTargetFragment() as RecordDeleteInterface
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recordId = this.arguments?.getLong("recordId")
        val daoSession = DB.sharedInsance().daoSession
        // The record is loaded once here, and the OK handler below acts on this same instance.
        val record = daoSession.recordDao.load(recordId)
        requireView().findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.ok).setOnClickListener {

            val file = Utils.getFile(record, requireContext())
            // The row is deleted only when the file is gone, either removed now or already
            // missing. If the delete fails and the file remains, nothing happens and the dialog
            // stays open.
            if (file.delete() || !file.exists()) {
                val daoSession = DB.sharedInsance().daoSession
                daoSession.recordDao.delete(record)
                recordDeleteInterface.updateRecordAdapter(record)
                dismiss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_record_delete_dialog, container, false)
    }

    override fun onResume() {
        super.onResume()
        val displayMetrics = DisplayMetrics()
        val window = dialog!!.window
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setDimAmount(0.5f)
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val widthPixels = displayMetrics.widthPixels
        // Two thirds of the screen width, so 1440 px gives 960, with the content height and a
        // half-strength dim behind it.
        window!!.setLayout((widthPixels / 1.5).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
    }
}
