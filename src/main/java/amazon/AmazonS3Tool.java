package amazon;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

/** Uploads photos to the bucket whose URL is the "brivivel.upload.url" setting. */
public class AmazonS3Tool {

    private static final String DEFAULT_BUCKET_URL = "https://uploads.events-backend.example/photos/";

    /** PUTs the bitmap as JPEG under a random name and gives the object's URL. */
    public static Observable<String> uploadPhoto(Bitmap bitmap) {
        return Async.start(() -> {
            try {
                return put(bitmap);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }, Schedulers.io());
    }

    private static String put(Bitmap bitmap) throws IOException {
        final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] bytes = jpeg.toByteArray();

        final String url = System.getProperty("brivivel.upload.url", DEFAULT_BUCKET_URL)
                + UUID.randomUUID() + ".jpg";
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "image/jpeg");
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            final int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("upload failed: HTTP " + code);
            }
            return url;
        } finally {
            connection.disconnect();
        }
    }
}
