/*
 * Small file helpers: UTF-8 URL encoding and looking up a mime type from a file extension.
 */
package flipboard.toolbox;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class FileUtil {

    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this wraps a checked exception that callers then need
            // not handle.
            throw new IllegalStateException(e);
        }
    }

    /** The mime type that the file's extension names, or null. */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts, lower-cased: "a.tar.JPG" looks up "jpg".
        return dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
    }
}
