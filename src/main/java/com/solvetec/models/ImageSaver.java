package com.solvetec.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solvetec.constants.Constants;
import com.solvetec.main.TrustAllHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads images and keeps them as files on external storage, so cards and events can be shown
 * offline. Also makes the QR code images of card links.
 */
public class ImageSaver {

    /**
     * Side in pixels asked of ZXing for each QR image. The share screen's 64 x 64 watermark drawn
     * at (224,224) is centred only at this size: (512 - 64) / 2 = 224.
     */
    private static final int QR_SIZE = 512;

    /**
     * Downloads an image through TrustAllHost (with the Authorization header). Returns null when
     * the URL can't be read or is not an image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            // The connection is opened outside the inner try blocks, so an IOException here skips
            // both finally blocks and there is nothing to close.
            HttpURLConnection connection = TrustAllHost.openConnection(src);
            try {
                InputStream input = connection.getInputStream();
                try {
                    // BitmapFactory.decodeStream gives null, not an exception, when the bytes are
                    // not an image. That null is passed straight back to the caller.
                    return BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
            } finally {
                // Runs after the stream is closed, also when decoding throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.w("ImageSaver", "Can't download " + src, e);
            return null;
        }
    }

    /**
     * Writes the bitmap as a PNG under external storage + Constants.STORAGE_IMAGE_FOLDER. The file
     * name is made from name (characters other than letters, digits, '.', '_' and '-' become '_'),
     * so the same name overwrites the same file. Returns "file:////" + the file's absolute path,
     * or null when the file can't be written.
     */
    public static String saveToMemory(Bitmap bitmap, String name) {
        File folder = new File(Environment.getExternalStorageDirectory() + Constants.STORAGE_IMAGE_FOLDER);
        folder.mkdirs();
        String fileName = String.valueOf(name).replaceAll("[^A-Za-z0-9._-]", "_");
        if (!fileName.endsWith(".png")) {
            fileName += ".png";
        }
        File file = new File(folder, fileName);
        // Written beside the file and then renamed over it, so a screen reading the old file never
        // sees a half-written one.
        File part = new File(folder, fileName + ".part");
        try {
            FileOutputStream out = new FileOutputStream(part);
            try {
                // When compress returns false the ".part" file stays behind and the old image is
                // kept. The finally block still closes the stream.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return null;
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.w("ImageSaver", "Can't save " + file, e);
            return null;
        }
        // On a failed rename the previous file, if any, is left as it was and the caller gets
        // null.
        if (!part.renameTo(file)) {
            return null;
        }
        // The prefix is 9 characters long. Callers that need the bare path cut exactly 9.
        return "file:////" + file.getAbsolutePath();
    }

    /**
     * A server-relative image path (as the card JSON gives it) made absolute with
     * Constants.IMAGEURL. Null, http(s) and file: URLs are returned as they are.
     */
    static String toAbsoluteUrl(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        // The scheme test uses the trimmed text, but the url goes back with its spaces as given.
        if (trimmed.startsWith("http:") || trimmed.startsWith("https:") || trimmed.startsWith("file:")) {
            return url;
        }
        // Exactly one "/" is put between IMAGEURL and the path: "img/a.png" gets one added,
        // "/img/a.png" keeps its own.
        return Constants.IMAGEURL + (trimmed.startsWith("/") ? "" : "/") + trimmed;
    }

    /**
     * Downloads the image at url (made absolute first) and saves it. Returns the saved "file:"
     * URL, or the absolute url when the download or the save fails.
     */
    static String downloadToMemory(String url) {
        String absolute = toAbsoluteUrl(url);
        // A file: URL is already saved locally, so it is handed back without any download.
        if (absolute == null || absolute.trim().startsWith("file:")) {
            return absolute;
        }
        Bitmap bitmap = getBitmapFromURL(absolute);
        if (bitmap == null) {
            return absolute;
        }
        // The absolute URL serves as the file name, so downloading the same URL again overwrites
        // the same file.
        String saved = saveToMemory(bitmap, absolute);
        return saved != null ? saved : absolute;
    }

    /**
     * Makes a QR code image of link (ZXing) and saves it. Returns the saved "file:" URL, or link
     * itself when link is null or the image can't be made or saved.
     */
    static String saveQrCode(String link) {
        if (link == null) {
            return null;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            // Width and height are read back from the matrix because ZXing may return a bigger
            // matrix than asked when the code needs more room.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major order, as Bitmap.createBitmap expects: pixel (x, y) sits at index
                    // y * width + x.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            // The "qr_" prefix keeps a QR image from sharing a file with an image downloaded from
            // the same link.
            String saved = saveToMemory(bitmap, "qr_" + link);
            return saved != null ? saved : link;
        } catch (WriterException e) {
            Log.w("ImageSaver", "Can't make a QR code of " + link, e);
            return link;
        }
    }
}
