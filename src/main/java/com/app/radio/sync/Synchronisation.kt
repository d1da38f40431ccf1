/*
 * Downloads data over HTTP on AsyncTask workers and turns it into stored categories, channels and
 * podcast categories, into lists passed to a caller's callback, or into local broadcasts. Each
 * public request method builds a SyncTask with a DownloadType and a URL. doInBackground fetches
 * the bytes, and onPostExecute, on the main thread, routes them to the matching parser. The single
 * shared instance holds state across calls: allEntries and syncedEntries track which app paths
 * have finished, cat_id and preference carry data from channelSynchronization to
 * parseChannelsJson, and each request replaces callbackInterface.
 */
package com.app.radio.sync

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import com.app.radio.models.Category
import com.app.radio.models.CategoryDao
import com.app.radio.models.Channel
import com.app.radio.models.ChannelDao
import com.app.radio.models.PodcastCategory
import com.app.radio.sharing.AESCrypt
import com.app.radio.sharing.Constant
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.Locale
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Reached through sharedInsance, so every caller shares its fields, and a later request replaces
 * the callbackInterface and cat_id of an earlier one that is still running.
 */
class Synchronisation {

    // offset keeps podcast ids apart from channel ids
    private val PODCAST_ID_OFFSET: Long = 20000000
    /**
     * Category id stamped on every channel that parseChannelsJson builds; channelSynchronization
     * sets it, and onPostExecute sets it again from the task's catId just before parsing.
     */
    private var cat_id: Long? = null
    /**
     * App path names that must all finish before the finish broadcast. Only
     * isNeedSynchronisation(appNames, context) sets it, so that call must come before
     * synchronizeDefaultChannels; otherwise it stays empty and the first finished path already
     * counts as all.
     */
    private var allEntries: ArrayList<String> = ArrayList()
    /**
     * Paths whose general or external JSON has been handled. It may hold duplicates, which do no
     * harm because isSyncAllPath only tests membership.
     */
    private var syncedEntries: ArrayList<String> = ArrayList()
    /**
     * Receiver for CATEGORY, CHANNELS, PODCAST_CHANNELS and PODCAST_MEDIAS results. Each request
     * method overwrites it, so results go to the most recent caller.
     */
    private var callbackInterface: SynchronizationChannelInterface? = null
    /**
     * Only channelSynchronization sets it, and parseChannelsJson dereferences it with !!; that
     * parser is reached only through that path.
     */
    private var preference: SharedPreferences? = null

    /**
     * Selects which branch of onPostExecute handles the downloaded bytes.
     */
    enum class DownloadType {
        SIMPLE, CATEGORY, CHANNELS,
        PODCAST, PODCAST_CHANNELS, PODCAST_MEDIAS
    }

    interface SynchronizationChannelInterface {
        fun complete(data: Any?)
    }

    /**
     * Each instance makes one download. execute takes the URL as its only parameter, and the
     * fields must be set before execute because they steer how the result is parsed.
     */
    private inner class SyncTask : AsyncTask<String?, Void?, ByteArray?>() {

        /**
         * Needed by SIMPLE and PODCAST results for preferences and broadcasts; the other types
         * leave it null.
         */
        var context: Context? = null
        /**
         * App path recorded in syncedEntries when a SIMPLE download finishes. It is copied to the
         * tasks spawned for external JSONs, so they count toward the same path.
         */
        var path: String? = null
        var downloadType: DownloadType? = null
        /**
         * Marks the World path: its categories are flagged and its channel ids shifted.
         */
        var isWorld: Boolean = false
        var catId: Long? = null

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Runs off the main thread. It returns the full response body only for HTTP 200; any other
         * status or any exception gives null, which the result branches treat as a failed
         * download.
         */
        override fun doInBackground(vararg params: String?): ByteArray? {
            var connection: HttpURLConnection? = null
            var toReturn: ByteArray? = null
            try {
                val url = URL(params[0])
                connection = url.openConnection() as HttpURLConnection
                val responseCode = connection.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val input = connection.inputStream
                    val baos = ByteArrayOutputStream()
                    // Reads one byte at a time until -1 marks the end of the stream.
                    var current = input.read()

                    while (current != -1) {
                        baos.write(current)
                        current = input.read()
                    }
                    toReturn = baos.toByteArray()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs on both success and failure, so the connection is released either way.
                connection?.disconnect()
            }

            return toReturn
        }

        override fun onPostExecute(result: ByteArray?) {
            super.onPostExecute(result)
            // Runs on the main thread. Every branch except SIMPLE dereferences result with !!, so
            // a null download throws inside the try and ends in that branch's catch.
            when (downloadType) {
                DownloadType.SIMPLE -> {
                    configureFromBytes(result)
                }
                DownloadType.CATEGORY -> {
                    try {
                        val db = DB.sharedInsance()
                        val daoSession = db.daoSession
                        val categoryDao = daoSession.categoryDao

                        val resultJson: String
                        // Both branches decode UTF-8; StandardCharsets exists only from API 19, so
                        // older devices look the charset up by name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            resultJson =
                                String(result!!, StandardCharsets.UTF_8)
                        } else {
                            resultJson =
                                String(result!!, Charset.forName("UTF-8"))
                        }
                        val categoryJSON = JSONArray(resultJson)


                        parseCategoriesJson(categoryJSON, categoryDao)

                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Failure is reported as null; on success parseCategoriesJson reports the
                        // child list.
                        callbackInterface?.complete(null)
                    }
                }
                DownloadType.CHANNELS -> {
                    val db = DB.sharedInsance()
                    val daoSession = db.daoSession
                    val channelDao = daoSession.channelDao
                    try {
                        val resultJson: String
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            resultJson =
                                String(result!!, StandardCharsets.UTF_8)
                        } else {
                            resultJson =
                                String(result!!, Charset.forName("UTF-8"))
                        }
                        val channelJson = JSONArray(resultJson)

                        // Copies this task's catId into the shared field that parseChannelsJson
                        // stamps on each channel, in case another channelSynchronization call
                        // changed it in the meantime.
                        cat_id = catId
                        parseChannelsJson(channelJson, channelDao)

                    } catch (e: Exception) {
                        e.printStackTrace()
                        // parseChannelsJson also reports null on success, so the callback argument
                        // cannot tell success from failure.
                        callbackInterface?.complete(null)
                    }
                }

                DownloadType.PODCAST -> {
                    try {

                        val resultJson: String
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            resultJson =
                                String(result!!, StandardCharsets.UTF_8)
                        } else {
                            resultJson =
                                String(result!!, Charset.forName("UTF-8"))
                        }
                        parsePodcastJson(resultJson)
                        // Podcast sync has no callback. Listeners learn that it finished only
                        // through this broadcast, which is also sent on failure.
                        val fullyLoaded = Intent("podcastFinish")
                        LocalBroadcastManager.getInstance(context!!).sendBroadcast(fullyLoaded)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LocalBroadcastManager.getInstance(context!!).sendBroadcast(Intent("podcastFinish"))
                    }
                }
                DownloadType.PODCAST_CHANNELS -> {
                    try {

                        val resultJson: String
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            resultJson =
                                String(result!!, StandardCharsets.UTF_8)
                        } else {
                            resultJson =
                                String(result!!, Charset.forName("UTF-8"))
                        }
                        parsePodcastSubCategories(resultJson)

                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Failure gives an empty list rather than null, so the caller can use the
                        // list directly.
                        callbackInterface?.complete(ArrayList<PodcastCategory>())
                    }
                }
                DownloadType.PODCAST_MEDIAS -> {
                    try {
                        val resultJson: String
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            resultJson =
                                String(result!!, StandardCharsets.UTF_8)
                        } else {
                            resultJson =
                                String(result!!, Charset.forName("UTF-8"))
                        }
                        parsePodcasts(resultJson)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Likewise, failure gives an empty channel list, and that includes a null
                        // download.
                        callbackInterface?.complete(ArrayList<Channel>())
                    }
                }
            }

        }

        /**
         * Decrypts a general or external JSON, stores its active categories and channels, saves
         * the intervals from info, starts downloads for any external JSONs, and then marks this
         * task's path as synced.
         */
        private fun configureFromBytes(result: ByteArray?) {

            // A null or empty download returns before the path is marked synced, so that path
            // never counts toward the finish broadcast.
            if (result == null || result.size == 0) {
                return
            }


            var decodedString: String? = null

            val db = DB.sharedInsance()
            val daoSession = db.daoSession

            var crypt: AESCrypt? = null
            try {
                crypt = AESCrypt("REPLACE_WITH_KEY")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // If the cipher could not be built, crypt!! throws here and is caught. decodedString
            // stays null, so the JSON step below fails and is caught as well, and the path is
            // still marked synced afterwards.
            try {
                decodedString = crypt!!.decrypt(result)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                val json = JSONObject(decodedString)
                val categories = json.getJSONObject("categories")
                for (categoryKey in categories.keys()) {

                    val category = categories.getJSONObject(categoryKey)
                    var isActive = false

                    // Scanning the keys lets a category without tv_content_type be skipped instead
                    // of throwing; only a value of 1 keeps the category.
                    for (cKey in category.keys()) {
                        if (cKey == "tv_content_type" && category.getInt("tv_content_type") == 1) {
                            isActive = true;
                        }
                    }
                    if (!isActive) continue


                    val gson = Gson()
                    val categoryNew =
                        gson.fromJson(category.toString(), Category::class.java)
                    // Gson fills the other fields first; every category from these files then gets
                    // type -10.
                    categoryNew.type = -10
                    categoryNew.isWorld = isWorld
                    val channels = category.getJSONArray("items")
                    val realChannels = ArrayList<Channel>()
                    var i = 0
                    val max = channels.length()
                    while (i < max) {
                        val channel = gson.fromJson(
                            channels.getJSONObject(i).toString(),
                            Channel::class.java
                        )
                        // Channels from these files get player 1, while channels from
                        // parseChannelsJson and podcasts get 0.
                        channel.playerNumber = 1
                        // offset keeps world channel ids apart from regional ones
                        if (isWorld && channel.id != null) {
                            // For example, a World channel with id 5 is stored as 100000005.
                            channel.id = channel.id + 100000000
                        }

                        // Each channel overwrites the category id, so the category ends up with
                        // the last channel's cat_id. With no items it keeps the id that Gson
                        // parsed.
                        categoryNew.id = channel.cat_id

                        realChannels.add(channel)
                        i++
                    }
                    try {
                        // Insert errors are swallowed here so that one bad category does not stop
                        // the rest.
                        daoSession.channelDao.insertOrReplaceInTx(realChannels)
                    } catch (e: Exception) {

                    }
                    try {
                        daoSession.categoryDao.insertOrReplace(categoryNew)
                    } catch (e: Exception) {
                    }
                }

                var externalJsons: JSONObject? = null
                if (json.has("externaljsons")) {
                    externalJsons = json.getJSONObject("externaljsons")
                }

                // A missing info object throws and skips the external JSON downloads below, but
                // the categories above are already stored by then.
                val info = json.getJSONObject("info")
                val synctime = info.getInt("synctime")
                val admobInterval = info.getInt("fullScreenADMOB")
                val preference = PreferenceManager.getDefaultSharedPreferences(context)
                // synctime is stored as the interval that isNeedSynchronisation compares with the
                // seconds elapsed since the last sync.
                preference.edit().putLong("keySynchronisationInterval", synctime.toLong()).apply()
                preference.edit().putLong("keyADMOBSynchronisation", admobInterval.toLong()).apply()

                if (externalJsons != null) {
                    val externalUrls = externalJsons.getJSONArray("urls")
                    for (i in 0 until externalUrls.length()) {
                        val exJson =
                            Constant.CONTENT_URL + externalUrls.getString(i)
                        // Each spawned task shares this path and adds it again when it finishes,
                        // so the path may already count as synced before these tasks complete.
                        val sync = SyncTask()
                        sync.context = context
                        sync.downloadType = DownloadType.SIMPLE
                        sync.path = path
                        sync.isWorld = isWorld
                        sync.execute(exJson)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Reached whether or not parsing succeeded.
            syncedEntries.add(path!!)


            // Every completion that finds all entries present writes the time and broadcasts, so
            // the broadcast can come more than once when external JSONs finish later.
            if (isSyncAllPath()) {
                val preference = PreferenceManager.getDefaultSharedPreferences(context)
                // Stored in seconds, the same unit that isNeedSynchronisation uses.
                val now = System.currentTimeMillis() / 1000

                preference.edit().putLong("keyLastSynchronisation", now).apply()

                val syncFinished = Intent("synchronisationFinish")
                LocalBroadcastManager.getInstance(context!!).sendBroadcast(syncFinished)
            }

        }
    }


    /**
     * Fetches ad settings with Retrofit rather than SyncTask. The relative path resolves against
     * CONTENT_URL plus a slash, so package com.example gives
     * CONTENT_URL/uid.php?uid=com.example&json=true. The interceptor logs the full body, and
     * AdSettingsCallback handles the response.
     */
    fun setAdSettings(packageName: String) {
        val builder = OkHttpClient.Builder()
        val logging = HttpLoggingInterceptor()
        val gson = GsonBuilder()
            .setLenient()
            .create()

        logging.level = HttpLoggingInterceptor.Level.BODY
        builder.addInterceptor(logging)

        val retrofit =
            Retrofit.Builder().baseUrl(Constant.CONTENT_URL + "/").client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(gson)).build()

        // prepare call in Retrofit
        val backendApi = retrofit.create(BackendApiInterface::class.java)
        val call = backendApi.getAdSettings("uid.php?uid=$packageName&json=true")
        call.enqueue(AdSettingsCallback())
    }

    /**
     * Records appNames as the paths to wait for. When no sync is due, it also makes syncedEntries
     * the same list, so isSyncAllPath reports true without any download.
     */
    fun isNeedSynchronisation(appNames: ArrayList<String>, context: Context?): Boolean {
        allEntries = appNames

        return if (isNeedSynchronisation(context) == false) {
            syncedEntries = appNames
            false
        } else {
            true
        }
    }

    /**
     * Downloads the genre tree, whose response parsePodcastJson reads under the same "26" key. No
     * callback is set, so only the podcastFinish broadcast signals completion.
     */
    fun synchronizePodcasts(context: Context?) {
        val sync = SyncTask()
        sync.downloadType = DownloadType.PODCAST
        sync.context = context
        sync.execute(Constant.ITUNES_URL + "/WebObjects/MZStoreServices.woa/ws/genres?id=26")
    }


    /**
     * Clears stored channels and categories, keeping favourites, and then starts one SIMPLE
     * download per app path. The finish broadcast relies on allEntries having been set earlier by
     * isNeedSynchronisation(appNames, context).
     */
    fun synchronizeDefaultChannels(context: Context?, appNames: ArrayList<String>) {
        removeDatabase()
        syncedEntries = ArrayList()

        for (appName in appNames) {
            val sync = SyncTask()
            sync.downloadType = DownloadType.SIMPLE
            sync.context = context
            sync.path = appName
            if (appName == "World") {
                sync.isWorld = true
            }
            // For example, the path World gives CONTENT_URL/jsons/World/general.json.
            val pathUrl = "${Constant.CONTENT_URL}/jsons/$appName/general.json"
            sync.execute(pathUrl)
        }
    }

    /**
     * Turns a top-podcasts feed into type 2 PodcastCategory items, using the first image of each
     * entry. A JSONException stops the loop, but the entries parsed so far are still delivered. A
     * non-numeric id throws NumberFormatException instead, which onPostExecute turns into an empty
     * list.
     */
    private fun parsePodcastSubCategories(jsonString: String) {

        val podcasts = ArrayList<PodcastCategory>()
        try {
            val podcastLists = JSONObject(jsonString)
            val feed = podcastLists.getJSONObject("feed")
            val entries = feed.getJSONArray("entry")
            var i = 0
            val max = entries.length()
            while (i < max) {
                val podcast: JSONObject = entries.getJSONObject(i)
                val podcastName = podcast.getJSONObject("im:name").getString("label")
                val podcastImage =
                    podcast.getJSONArray("im:image").getJSONObject(0).getString("label")
                val podcastId =
                    podcast.getJSONObject("id").getJSONObject("attributes").getString("im:id")
                val podcastDescription = podcast.getJSONObject("summary").getString("label")
                val items = PodcastCategory()
                items.imageUrl = podcastImage
                items.id = podcastId.toLong()
                items.name = podcastName
                items.type = 2
                items.description = podcastDescription
                podcasts.add(items)
                i++
            }
        } catch (ignore: JSONException) {

        }
        callbackInterface?.complete(podcasts)
    }

    /**
     * Builds podcast channels from an array of objects, with priority from rank and category from
     * fetch_id. Ids are shifted by PODCAST_ID_OFFSET, so id 42 becomes 20000042. A JSONException
     * keeps the channels parsed so far.
     */
    private fun parsePodcasts(jsonString: String) {

        val podcasts = ArrayList<Channel>()
        try {
            val podcastLists = JSONArray(jsonString)

            var i = 0
            val max = podcastLists.length()
            while (i < max) {
                val jsonPodcast = podcastLists.getJSONObject(i)

                val podcast = Channel()
                podcast.name = jsonPodcast.getString("title")
                podcast.id = PODCAST_ID_OFFSET + jsonPodcast.getInt("id")
                podcast.priority = jsonPodcast.getInt("rank")
                podcast.cat_id = jsonPodcast.getLong("fetch_id")
                podcast.urlAddress = jsonPodcast.getString("media_url")
                podcast.playerNumber = 0
                podcast.imagename = ""
                podcast.isPodcast = true

                podcasts.add(podcast)

                i++
            }
        } catch (ignore: JSONException) {

        }
        callbackInterface?.complete(podcasts)
    }

    /**
     * A missing "26" key or bad JSON is ignored, which leaves the stored podcast categories
     * unchanged.
     */
    private fun parsePodcastJson(jsonString: String) {
        try {
            val json = JSONObject(jsonString)
            val podcastsGenre = json.getJSONObject("26")
            parseRecursivePodcast(podcastsGenre)
        } catch (ignore: JSONException) {
        }
    }

    /**
     * Stores only the direct subgenres of the given object, as type 1 PodcastCategory rows with
     * the url in imageUrl; their own subgenres are not visited. The insert runs only after the
     * whole loop, so a JSONException on any subgenre stores none of them.
     */
    private fun parseRecursivePodcast(inputJsonObject: JSONObject) {
        val subgenres: JSONObject
        try {
            if (!inputJsonObject.has("subgenres")) return
            subgenres = inputJsonObject.getJSONObject("subgenres")
            val keys: Iterator<*> = subgenres.keys()

            val db = DB.sharedInsance()
            val daoSession = db.daoSession
            val categoryDao = daoSession.podcastCategoryDao


            val insertCategories = ArrayList<PodcastCategory>()

            while (keys.hasNext()) {

                val key = keys.next() as String
                val subgenre = subgenres.getJSONObject(key)
                val name = subgenre.getString("name")
                val id = subgenre.getString("id")
                val url = subgenre.getString("url")
                val items = PodcastCategory()
                items.imageUrl = url
                items.id = id.toLong()
                items.name = name
                items.type = 1
                insertCategories.add(items)
            }

            categoryDao.insertOrReplaceInTx(insertCategories)

        } catch (ignore: JSONException) {

        }
    }

    /**
     * Sets preference, which parseChannelsJson needs, before the download starts. A null id
     * appears in the URL as the text null.
     */
    fun channelSynchronization(
        id: Long?,
        synchronizationChannelInterface: SynchronizationChannelInterface?,
        context: Context?
        ) {
        preference = PreferenceManager.getDefaultSharedPreferences(context)
        callbackInterface = synchronizationChannelInterface
        cat_id = id
        val sync = SyncTask()
        sync.downloadType = DownloadType.CHANNELS
        sync.catId = id
        sync.execute(Constant.API_URL + "/api/category/v1/tree/" + this.cat_id)

    }

    /**
     * Loads the category tree; the callback gets the child categories, or null on failure.
     */
    fun categorySynchronization(
        synchronizationCategoryInterface: SynchronizationChannelInterface?,
        position: Int
    ) {
        callbackInterface = synchronizationCategoryInterface
        val sync = SyncTask()
        sync.downloadType = DownloadType.CATEGORY
        sync.execute(Constant.API_URL + "/api/categories/v1/tree")
    }

    /**
     * With country us and categoryId 7, the URL is
     * ITUNES_URL/us/rss/toppodcasts/limit=200/genre=7/json; Locale.ROOT keeps the digits ASCII
     * whatever the device locale.
     */
    fun podCastCategorySynchronisation(
        synchronizationCategoryInterface: SynchronizationChannelInterface?,
        country: String?,
        categoryId: Long?
    ) {
        callbackInterface = synchronizationCategoryInterface
        val endpoint: String = String.format(
            Locale.ROOT,
            "%s/%s/rss/toppodcasts/limit=200/genre=%d/json",
            Constant.ITUNES_URL, country, categoryId
        )
        val sync = SyncTask()
        sync.downloadType = DownloadType.PODCAST_CHANNELS
        sync.execute(endpoint)
    }


    /**
     * The callback gets the podcast channels, or an empty list on failure.
     */
    fun podcastMedias(
        categoryId: Long,
        synchronizationCategoryInterface: SynchronizationChannelInterface?
    ) {
        callbackInterface = synchronizationCategoryInterface
        val sync = SyncTask()
        sync.downloadType = DownloadType.PODCAST_MEDIAS
        sync.execute(Constant.API_URL + "/api/podcast/get?id=$categoryId")
    }

    /**
     * Returns true when allEntries is empty.
     */
    private fun isSyncAllPath(): Boolean {
        for (entry in allEntries) {
            if (!syncedEntries.contains(entry)) {
                return false
            }
        }
        return true
    }




    /**
     * Creates one instance on the first call and returns it afterwards.
     */
    companion object {
        private var synchronisation: Synchronisation? = null
        fun sharedInsance(): Synchronisation {
            if (synchronisation == null) {
                synchronisation = Synchronisation()
            }
            return synchronisation!!
        }
    }


    /**
     * Favourites are read before the deletes and put back afterwards, so they survive a full
     * resync; podcast categories are left alone.
     */
    private fun removeDatabase() {
        val db = DB.sharedInsance()
        val daoSession = db.daoSession

        val favorites = daoSession.channelDao.queryBuilder().where(ChannelDao.Properties.IsFavorite.eq(1)).list()

        daoSession.channelDao.deleteAll()
        daoSession.categoryDao.deleteAll()
        daoSession.channelDao.insertOrReplaceInTx(favorites)

    }

    /**
     * Both values default to 0, so this returns true until a sync has stored them. With lastSync
     * 1000, interval 3600 and now 2000, the elapsed 1000 is below 3600, so it returns false.
     */
    fun isNeedSynchronisation(context: Context?): Boolean {
        val preference = PreferenceManager.getDefaultSharedPreferences(context)
        val lastSync = preference.getLong("keyLastSynchronisation", 0)
        val syncInterval = preference.getLong("keySynchronisationInterval", 0)
        val now = System.currentTimeMillis() / 1000

        return (now - lastSync) >= syncInterval

    }

    /**
     * Resetting the last sync to 0 makes the elapsed time the whole epoch-seconds value, so the
     * next check returns true unless the interval is larger than that.
     */
    fun changeTimeTooZero(context: Context?) {
        val preference = PreferenceManager.getDefaultSharedPreferences(context)
        preference.edit().putLong("keyLastSynchronisation", 0).apply()
    }

    ///Parse Jsons


    private fun parseChannelsJson(channelJson: JSONArray, channelDao: ChannelDao) {

        // Builds channels in array order, with priority equal to the index, stores them in one
        // transaction and then reports null. A missing field throws out to onPostExecute, which
        // also reports null, and nothing from that batch is stored.
        val channels = ArrayList<Channel>()
        var idK = 0L
        var i = 0
        val max = channelJson.length()
        while (i < max) {
            val channelDetail = channelJson.getJSONObject(i)
            val id = channelDetail.getLong("id")
            val name = channelDetail.getString("name")
            val StreamArray = channelDetail.get("streams") as JSONArray
            // A channel without streams gets an empty address instead of failing.
            val streams = try {
                StreamArray.getJSONObject(0)
            } catch (e: Exception) {
                null
            }
            val stream: String = streams?.get("stream") as String? ?: ""

            val image = channelDetail.getJSONObject("image").getJSONObject("thumb").getString("url")

            val channel = Channel()
            channel.id = id
            channel.name = name
            channel.urlAddress = stream
            channel.cat_id = cat_id
            channel.imagename = image
            channel.priority = i
            channel.playerNumber = 0

            // Reads the same stored value on every pass; after the loop it goes up by one and is
            // saved. A stored 5 becomes 6, a missing value becomes 2, and an empty array leaves
            // idK at 0, so 1 is written.
            idK = preference!!.getLong("idK", 1)


            channels.add(channel)
            i++
        }
        channelDao.insertOrReplaceInTx(channels)
        idK++
        val editor = preference!!.edit()
        editor.putLong("idK", idK)
        editor.apply()
        callbackInterface!!.complete(null)
    }


    /**
     * Parents are stored with type -1, title in identifier and urlid in name. Each child gets
     * priority equal to its position under its parent and type equal to the parent's index, so the
     * third child of the second parent has priority 2 and type 1.
     */
    private fun parseCategoriesJson(categoryJSON: JSONArray, categoryDao: CategoryDao) {
        val categories = ArrayList<Category>()
        val categoryParents = ArrayList<Category>()
        var i = 0
        val max = categoryJSON.length()
        while (i < max) {
            val categoryDetail = categoryJSON.getJSONObject(i)

            val categoryId = categoryDetail.getLong("id")
            val label = categoryDetail.getString("title")
            val urlId = categoryDetail.getString("urlid")
            val subCategories = categoryDetail.get("children") as JSONArray
            val items = Category()
            items.id = categoryId
            items.identifier = label
            items.type = -1
            items.name = urlId

            categoryParents.add(items)
            var j = 0
            val maxJ = subCategories.length()
            while (j < maxJ) {
                val subCategoryDetail = subCategories.getJSONObject(j)
                val subCategoryId = subCategoryDetail.getLong("id")
                val subLabel = subCategoryDetail.getString("title")
                val subItems = Category()
                subItems.id = (subCategoryId)
                subItems.identifier = (subLabel)
                subItems.priority = (j)
                subItems.type = (i)
                categories.add(subItems)
                j++
            }
            i++
        }
        // Parents are inserted before children, so a child that shares an id with a parent
        // replaces that row.
        categoryDao.insertOrReplaceInTx(categoryParents)
        categoryDao.insertOrReplaceInTx(categories)
        // Only the child list is passed to the callback.
        callbackInterface!!.complete(categories)
    }


}
