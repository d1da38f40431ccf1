/*
 * Answers every Mp3Extractor.Seeker query with a constant, whatever the argument: not seekable,
 * null seek points, and zero for both time and duration.
 */
package com.app.radio.manager.helpers;

import com.google.android.exoplayer2.extractor.SeekMap;

final class VbriSeeker implements Mp3Extractor.Seeker {

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public SeekMap.SeekPoints getSeekPoints(long timeUs) {
        return null;
    }

    @Override
    public long getTimeUs(long position) {
        return 0;
    }

    @Override
    public long getDurationUs() {
        return 0;
    }
}
