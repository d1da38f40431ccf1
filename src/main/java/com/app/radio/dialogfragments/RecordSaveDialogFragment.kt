/*
 * Asks for a title before saving the current recording. The field is prefilled from
 * RecordManager's current title. On save, the edited text is passed to createRecord, the dialog
 * closes, and true is passed to RecordsViewModel.setRecord.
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
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.app.radio.R
import com.app.radio.manager.RecordManager
import com.app.radio.viewmodels.RecordsViewModel

class RecordSaveDialogFragment : DialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val editText = requireView().findViewById<EditText>(R.id.recordTitle)
        val manager = RecordManager.getInstance()
        editText.setText(manager.getRecordTitle())
        requireView().findViewById<TextView>(R.id.saveRecord).setOnClickListener {
            RecordManager.getInstance().createRecord(requireView().findViewById<EditText>(R.id.recordTitle).text.toString())
            dismiss()
            // The model is fetched at activity scope, so it is the same instance that other
            // fragments of this activity get through ViewModelProviders.of(requireActivity()).
            val model = ViewModelProviders.of(requireActivity()).get(RecordsViewModel::class.java)
            model.setRecord(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_record_save_dialog, container, false)
    }

    override fun onResume() {
        super.onResume()
        val displayMetrics = DisplayMetrics()
        val window = dialog!!.window
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setDimAmount(0.5f)
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val widthPixels = displayMetrics.widthPixels
        // Two thirds of the screen width, so 720 px gives 480, with the height wrapping the
        // content and a half dim behind.
        window?.setLayout((widthPixels / 1.5).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)
    }
}
