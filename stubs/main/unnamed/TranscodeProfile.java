package unnamed;

/**
 * Stand-in for the unnamed video library's output preset, chosen by index: the frame rate the
 * transcoder writes when the source gives none (index 4 is 30 fps).
 */
public class TranscodeProfile {
    private static final int[] FRAME_RATES = {15, 20, 24, 25, 30, 60};
    final int frameRate;

    public TranscodeProfile(int index) {
        frameRate = FRAME_RATES[Math.max(0, Math.min(index, FRAME_RATES.length - 1))];
    }
}
