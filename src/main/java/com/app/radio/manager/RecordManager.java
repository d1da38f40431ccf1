/*
 * Shared recorder that writes raw audio buffers to a .pcm file in app storage, then saves a Record
 * row describing it. changeRecordState toggles between starting and stopping. Starting creates a
 * file named after the current date and opens a FileChannel, and appendBuffer writes each buffer
 * through that channel. Stopping flushes and closes the stream, then notifies the listener.
 * createRecord saves the name stem from the last start, the duration from setDuration and the
 * AudioFormat from setPlayingRadioFormat, so those setters must run before it. getRecordTitle
 * builds a display title from PlayerManager's current song or channel.
 */
package com.app.radio.manager;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.app.radio.enums.ChannelType;
import com.app.radio.models.AudioFormat;
import com.app.radio.models.Channel;
import com.app.radio.models.Record;
import com.app.radio.models.Song;
import com.app.radio.sharing.DateUtils;
import com.app.radio.sync.DB;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordManager {
    /**
     * Created eagerly; the private constructor makes this the only instance.
     */
    private static final RecordManager sharedInstance = new RecordManager();
    private RecordManagerInterface recordManagerInterface;
    private File destination;
    private FileChannel fileChannel;
    private FileOutputStream fileOutputStream;
    /**
     * True only between a start that opened its file and the next stop.
     */
    private boolean recordState = false;
    private AudioFormat audioFormat;
    /**
     * Holds only "record" plus the date string, with no directory or ".pcm" extension, and
     * createRecord stores exactly that.
     */
    private String filePath;
    private long duration;

    public static RecordManager getInstance() {
        return sharedInstance;
    }

    private RecordManager() {

    }

    public interface RecordManagerInterface {
        void onFinishRecord();
    }

    public void setRecordManagerInterface(RecordManagerInterface recordManagerInterface) {
        this.recordManagerInterface = recordManagerInterface;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    private void createFile(Context context) {
        File file;
        // On API 21 and later, files go into a "records" folder under the cache dir, created only
        // when absent; older versions write straight into the files dir.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            file = new File(context.getCacheDir().getAbsolutePath() + "/" + "records");
            if (!file.exists()) {
                boolean mkdir = file.mkdir();
                if (mkdir) {
                    Log.e("Tag", "File created");
                }
            }
        } else {
            File filesDir = context.getFilesDir();
            file = new File(filesDir.getAbsolutePath());
        }

        filePath = "record" + DateUtils.currentDateString();
        // The file is the stem plus ".pcm", so two starts that get the same date string point at
        // the same file.
        destination = new File(file, filePath + ".pcm");

    }

    public void stopRecord() {
        // Stopping while not recording does nothing, so the listener is not called twice.
        if (!recordState) {
            return;
        }

        // The state is cleared before closing, so a failing flush or close still leaves the
        // manager stopped and the listener still runs.
        recordState = false;
        try {
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Requires setRecordManagerInterface to have been called first.
        recordManagerInterface.onFinishRecord();
    }

    private void startRecord(Context context) {
        try {
            createFile(context);
            fileOutputStream = new FileOutputStream(destination);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the file cannot be opened, recordState stays false and fileChannel keeps whatever
            // channel it held before.
            return;
        }
        fileChannel = fileOutputStream.getChannel();
        recordState = true;
    }

    public void appendBuffer(ByteBuffer byteBuffer) {
        try {
            // Writes the bytes between the buffer's position and limit and advances its position;
            // on an IO error the data is dropped after printing.
            fileChannel.write(byteBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void changeRecordState(Context context) {
        /*
        starts recording when not recording, otherwise stops it
         */
        if (!recordState) {
            startRecord(context);
        } else {
            stopRecord();
        }
    }

    public boolean getRecordState() {
        return recordState;
    }


    /**
     * The given name becomes the record's file name. audioFormat must already be set, or the reads
     * below fail.
     */
    public void createRecord(String name) {
        Record record = new Record();
        record.setFileName(name);
        record.setFilePath(filePath);
        record.setDuration(duration);
        // The date is stored as two-digit day, two-digit month and four-digit year, separated by
        // dots.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        String date = dateFormat.format(new Date());
        record.setDate(date);
        //radio settings
        record.setTunneling(audioFormat.tunneling);
        record.setStreamType(audioFormat.streamType);
        record.setSampleRateInHz(audioFormat.sampleRateInHz);
        record.setChannelConfig(audioFormat.channelConfig);
        record.setOutputEncoding(audioFormat.outputEncoding);
        record.setBufferSize(audioFormat.bufferSize);
        record.setAudioSessionId(audioFormat.audioSessionId);

        DB.sharedInsance().getDaoSession().getRecordDao().insertOrReplace(record);
    }

    public void setPlayingRadioFormat(AudioFormat audioFormat) {
        this.audioFormat = audioFormat;
    }

    public String getRecordTitle() {

        String result;
        // For music and favorite-music channels the title is the song's artist, a space, then its
        // title.
        if (PlayerManager.INSTANCE.getChannelType() == ChannelType.MUSIC ||
                PlayerManager.INSTANCE.getChannelType() == ChannelType.FAVORITE_MUSIC) {
            Song song = PlayerManager.INSTANCE.getSong();
            return song.artist + " " + song.title;
        } else {

            Channel channel = PlayerManager.INSTANCE.getChannel();
            String lastDetectedDescription = PlayerManager.INSTANCE.getLastDetectedDescription();

            String desc;
            // A non-empty detected description makes the title use the detected artist name; a
            // null or empty one falls back to the channel description.
            if (lastDetectedDescription != null) {
                if (lastDetectedDescription.contentEquals("")) {
                    desc = channel.getDesc();
                } else {
                    desc = PlayerManager.INSTANCE.getLastDetectedArtistName();
                }
            } else {
                desc = channel.getDesc();
            }

            // A missing description becomes a single space, so a channel named "Jazz" gives a
            // title of two spaces followed by "Jazz".
            if (desc == null) {
                desc = " ";
            }
            result = desc + " " + channel.getName();
        }
        return result;
    }

}
