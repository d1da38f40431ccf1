/*
 * Shows a rating prompt with three choices and records which one was picked in the default shared
 * preferences. It stores a "rateState" string and the current time in milliseconds under
 * "lastRateDate". Each button handler writes both keys, dismisses the dialog and clears
 * isDismissed. onDestroy checks that flag, so closing the dialog any other way still records a
 * state. onResume sizes the window once the dialog exists.
 */
package com.app.radio.dialogfragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.app.radio.R
import java.util.Date

class RateDialogFragment : DialogFragment() {
    /**
     * Starts true and is cleared by every button handler; if it is still true in onDestroy, no
     * button was pressed and a default state is written.
     */
    var isDismissed = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        requireView().findViewById<TextView>(R.id.rateItNow).setOnClickListener {
            val appPackageName = requireContext().packageName
            try {
                requireContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (anfe: ActivityNotFoundException) {
                // No store app installed, fall back to the web page
                requireContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")))
            }
            // Rating now stores "after_6_month"; the other two buttons store "after_1_month" and
            // "after_2_month", each with the same kind of timestamp.
            editor.putString("rateState", "after_6_month")
            editor.putLong("lastRateDate", Date().time)
            editor.apply()
            dismiss()
            isDismissed = false
        }
        requireView().findViewById<TextView>(R.id.remindMeLater).setOnClickListener {
            editor.putString("rateState", "after_1_month")
            editor.putLong("lastRateDate", Date().time)
            editor.apply()
            dismiss()
            isDismissed = false
        }
        requireView().findViewById<TextView>(R.id.no).setOnClickListener {
            editor.putString("rateState", "after_2_month")
            editor.putLong("lastRateDate", Date().time)
            editor.apply()
            dismiss()
            isDismissed = false
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Any close that skipped the buttons reaches here with the flag still set and gets the
        // same values as remind-me-later.
        if (isDismissed) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putLong("lastRateDate", Date().time)
            editor.putString("rateState", "after_1_month")
            editor.apply()
        }
    }

    override fun onResume() {
        super.onResume()
        val displayMetrics = DisplayMetrics()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val params = dialog!!.window!!.attributes
        val widthPixels = displayMetrics.widthPixels
        dialog?.window?.attributes = params
        // The width is two thirds of the screen width, so 1080 px gives 720, and the height wraps
        // the content.
        dialog?.window?.setLayout((widthPixels / 1.5).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.CENTER)
    }
}
