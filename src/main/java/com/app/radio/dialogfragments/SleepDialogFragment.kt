/*
 * Lets the user choose a sleep time on a TimeNumberPicker and passes it to the host activity when
 * OK is pressed. The picker listener keeps sleepTime current, and the OK handler forwards it
 * through OnSleepFragmentListener and then dismisses. onAttach and onDetach set and clear that
 * listener.
 */
package com.app.radio.dialogfragments

import android.content.Context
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
import com.app.radio.ui.TimeNumberPicker

class SleepDialogFragment : DialogFragment() {

    /**
     * This value is sent when OK is pressed without the picker being moved.
     */
    private var sleepTime = 10
    private var listenerSleep: OnSleepFragmentListener? = null

    interface OnSleepFragmentListener {
        fun setSleepTime(sleepTime: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sleep, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each picker step counts as ten, so a picker value of 3 gives a sleepTime of 30.
        requireView().findViewById<TimeNumberPicker>(R.id.numberPicker).setOnValueChangedListener { picker, oldVal, newVal -> sleepTime = newVal * 10 }
        requireView().findViewById<TextView>(R.id.ok).setOnClickListener {
            listenerSleep?.setSleepTime(sleepTime)
            dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host context is kept only if it implements the interface; otherwise OK just dismisses
        // without reporting a time.
        if (context is OnSleepFragmentListener) {
            listenerSleep = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listenerSleep = null
    }

    override fun onResume() {
        super.onResume()
        val displayMetrics = DisplayMetrics()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val params = dialog!!.window!!.attributes
        val widthPixels = displayMetrics.widthPixels
        // Width and height are both two thirds of the screen width, which makes a square, so 1080
        // px gives 720 by 720.
        params.width = (widthPixels / 1.5).toInt()
        params.height = (widthPixels / 1.5).toInt()
        dialog?.window?.attributes = params
        dialog?.window?.setGravity(Gravity.CENTER)
    }
}
