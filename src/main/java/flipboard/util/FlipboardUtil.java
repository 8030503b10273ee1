package flipboard.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FlipboardUtil {

    /** Writes the bitmap to the file as a JPEG; a failure is logged. */
    public static void writeBitmapToFile(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // This uses quality 90 of 100, and JPEG keeps no transparency. A failed open or write
            // is only logged, so the caller cannot tell, and the file may be empty or partly
            // written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.main.warning("%-e", e);
        }
    }
}
