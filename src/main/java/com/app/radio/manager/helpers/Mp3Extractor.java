package com.app.radio.manager.helpers;

import com.google.android.exoplayer2.extractor.SeekMap;

// Holder of the MP3 seeker contract that XingSeeker and VbriSeeker implement.
final class Mp3Extractor {

    interface Seeker extends SeekMap {

        long getTimeUs(long position);
    }
}
