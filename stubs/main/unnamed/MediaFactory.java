package unnamed;

import android.content.Context;

/** Stand-in for the unnamed video library's media object factory: it holds the context. */
public class MediaFactory {
    final Context context;

    public MediaFactory(Context context) {
        this.context = context;
    }
}
