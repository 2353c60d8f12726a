package unnamed;

import android.media.MediaFormat;

/** Stand-in for the unnamed video library's target audio format (AAC at a rate and channels). */
public class AudioEncoderFormat extends TrackFormat {
    public AudioEncoderFormat(int sampleRate, int channelCount) {
        setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
    }
}
