package unnamed;

import android.media.MediaFormat;

/** Stand-in for the unnamed video library's source audio format: sample rate and channels. */
public class AudioTrackFormat extends TrackFormat {
    private final int sampleRate;

    AudioTrackFormat(int sampleRate, int channelCount) {
        this.sampleRate = sampleRate;
        setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
