package com.app.radio.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.net.ConnectivityManager
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.preference.PreferenceManager
import com.app.radio.R
import com.app.radio.enums.RateState
import com.app.radio.models.Channel
import com.app.radio.models.Language
import com.app.radio.models.Record
import com.app.radio.sharing.Constant
import com.app.radio.sharing.LanguageHelper
import com.app.radio.sync.DB
import com.squareup.picasso.Picasso
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

object Utils {

    // one native-ad row follows every AD_INTERVAL data rows
    private const val AD_INTERVAL = 10
    private const val KEY_INTERSTITIAL_TIME = "keyLastInterstitialTime"
    private const val IMAGE_BASE_URL = "https://cdn.example/images/"

    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun hideKeyboard(activity: Activity) {
        hideFragmentKeyboard(activity, activity.currentFocus ?: View(activity))
    }

    fun hideFragmentKeyboard(activity: Activity, view: View) {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun convertDpToPixel(context: Context?, dp: Int): Int {
        val metrics = (context?.resources ?: Resources.getSystem()).displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), metrics).toInt()
    }

    fun getTextWidth(paint: Paint, text: String?): Int {
        return if (text == null) 0 else ceil(paint.measureText(text)).toInt()
    }

    fun getAdditionalCount(dataSize: Int): Int = dataSize / AD_INTERVAL

    fun isAdPosition(position: Int, dataSize: Int): Boolean {
        val block = AD_INTERVAL + 1
        return (position + 1) % block == 0 && (position + 1) / block <= getAdditionalCount(dataSize)
    }

    fun getRealPosition(position: Int, dataSize: Int): Int {
        return position - minOf(position / (AD_INTERVAL + 1), getAdditionalCount(dataSize))
    }

    fun isNeedToShowAd(activity: Activity?): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity ?: return false)
        val now = System.currentTimeMillis() / 1000
        return now - prefs.getLong(KEY_INTERSTITIAL_TIME, 0) >= prefs.getLong("keyADMOBSynchronisation", 0)
    }

    fun saveInterstitialTime(context: Context?) {
        PreferenceManager.getDefaultSharedPreferences(context ?: return).edit()
            .putLong(KEY_INTERSTITIAL_TIME, System.currentTimeMillis() / 1000).apply()
    }

    fun isNeedToRate(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val stored = prefs.getString("rateState", null)
        val state = RateState.values().firstOrNull { it.name.equals(stored, true) } ?: RateState.FIRST_TIME
        val months = when (state) {
            RateState.FIRST_TIME -> return true
            RateState.AFTER_1_MONTH -> 1
            RateState.AFTER_2_MONTH -> 2
            RateState.AFTER_6_MONTH -> 6
        }
        val nextDate = Calendar.getInstance()
        nextDate.timeInMillis = prefs.getLong("lastRateDate", 0)
        nextDate.add(Calendar.MONTH, months)
        return System.currentTimeMillis() >= nextDate.timeInMillis
    }

    fun deleteOldInvalidRecords(context: Context) {
        val recordDao = DB.sharedInsance().daoSession.recordDao
        recordDao.deleteInTx(recordDao.loadAll().filter { !getFile(it, context).exists() })
    }

    // the file RecordManager.createFile writes for this record
    fun getFile(record: Record?, context: Context): File {
        val directory = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) File(context.cacheDir, "records") else context.filesDir
        return File(directory, record?.filePath + ".pcm")
    }

    fun startDay(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    fun addDuration(date: Date, duration: Long): Date = Date(date.time + duration)

    fun addSecond(date: Date?): Date? = if (date == null) null else Date(date.time + 1000)

    fun dateFormat(pattern: String, date: Date?): String {
        return if (date == null) "" else SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }

    // blocking: call off the main thread
    fun getChannelImageBitmap(channel: Channel, url: String?, context: Context?): Bitmap? {
        val imageUrl = when {
            !url.isNullOrEmpty() -> url
            channel.playerNumber == null || channel.playerNumber != 0 -> IMAGE_BASE_URL + channel.imagename
            else -> channel.imagename
        }
        val bitmap = try {
            Picasso.get().load(imageUrl).get()
        } catch (e: Exception) {
            null
        }
        return bitmap ?: context?.let { BitmapFactory.decodeResource(it.resources, R.drawable.player_icon_song) }
    }

    // blocking: artwork of the artist's first song in the iTunes Search API, "" when none
    fun getChannelImageUrl(artist: String): String {
        return try {
            val url = URL(Constant.ITUNES_URL + "/search?term=" + URLEncoder.encode(artist, "UTF-8") + "&media=music&entity=song&limit=1")
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            try {
                val results = JSONObject(connection.inputStream.bufferedReader().use { it.readText() }).getJSONArray("results")
                if (results.length() > 0) results.getJSONObject(0).optString("artworkUrl100", "") else ""
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            ""
        }
    }

    fun languages(context: Context): ArrayList<Language> = LanguageHelper.languages(context)

    fun countryForCode(languages: List<Language>, code: String): Language {
        return languages.firstOrNull { it.code.equals(code, true) } ?: languages[0]
    }

    fun getThemeColor(context: Context, attribute: Int, defaultColor: Int): Int {
        val attributes = context.theme.obtainStyledAttributes(intArrayOf(attribute))
        return try {
            attributes.getColor(0, defaultColor)
        } finally {
            attributes.recycle()
        }
    }
}
