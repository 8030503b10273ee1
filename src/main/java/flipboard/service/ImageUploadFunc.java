/*
 * Reads an image file's pixel size and MIME type, then starts the upload call with these values
 * and the caption.
 */
package flipboard.service;

import android.graphics.BitmapFactory;

import flipboard.model.FlapObjectResult;
import flipboard.toolbox.FileUtil;
import flipboard.util.ImageUploadRequest;

import java.io.File;

import retrofit.mime.TypedFile;
import rx.Observable;
import rx.functions.Func1;

final class ImageUploadFunc implements Func1<ImageUploadRequest, Observable<FlapObjectResult<String>>> {
    @Override
    public final Observable<FlapObjectResult<String>> call(ImageUploadRequest request) {
        File file = new File(request.path);
        int width;
        int height;
        String path = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only reads width and height without allocating pixels; if decoding
        // fails, Android sets both to -1, and those values are sent unchanged.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        width = options.outWidth;
        height = options.outHeight;
        String mimeType = FileUtil.getMimeType(file);
        // A file whose type can't be determined is sent as image/jpeg.
        if (mimeType == null) {
            mimeType = "image/jpeg";
        }
        TypedFile typedFile = new TypedFile(mimeType, file);
        return FlapService.getNetwork().uploadImage(width, height, request.caption, typedFile);
    }
}
