package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the unnamed video library's media Uri: a clip's Uri, readable as a file (a file Uri
 * directly, any other Uri through a copy in the cache folder).
 */
public class MediaUri {
    private final Uri uri;

    public MediaUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public File toFile(Context context) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File copy = File.createTempFile("clip", ".mp4", context.getCacheDir());
        copy.deleteOnExit();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) throw new IOException("cannot read " + uri);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
        return copy;
    }
}
