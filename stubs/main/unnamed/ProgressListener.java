package unnamed;

/** Stand-in for the unnamed video library's job listener: start, progress 0..1, end, error. */
public interface ProgressListener {
    void onMediaStart();

    void onMediaProgress(float progress);

    void onMediaDone();

    void onMediaStop();

    void onError(Exception e);
}
