/*
 * Static helpers with no shared state: MD5 digests turned into lower-case hex, Java-serialized
 * objects saved to and loaded from a path, a timestamp request id, and an ACTION_VIEW intent for a
 * URL. The file helpers log failures rather than throw them, so callers see "" or null instead of
 * an exception.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Hashing and signing (MD5, hex), object files, request ids and opening URLs.
 */
public class Encoder {

    public static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            // MD5 and UTF-8 are always present on Android, so this only rewraps the checked
            // exceptions as unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The & 0xff turns the signed byte into 0 to 255, so %02x always gives two digits:
            // byte -1 becomes ff rather than ffffffff, and 10 becomes 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Lower-case hex MD5 of the file's bytes, or "" when it can not be read. */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            // Reads 8 KB at a time so large files are never held whole; only the n bytes actually
            // read go into the digest, since the last read may fill part of the buffer.
            for (int n; (n = in.read(buf)) != -1; ) {
                md.update(buf, 0, n);
            }
            return encode(md.digest());
        } catch (Exception e) {
            Logger.logException("Encoder", "md5 of " + file, e);
            return "";
        }
    }

    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is not available, so the internal
        // files dir is used instead.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static void writeObject(String path, Object object) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(object);
        } catch (Exception e) {
            // A failed write is only logged; the caller gets no sign of it.
            Logger.logException("Encoder", "write " + path, e);
        }
    }

    public static Object readObject(String path) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return in.readObject();
        } catch (Exception e) {
            Logger.logException("Encoder", "read " + path, e);
            // A missing file, a broken stream or an unknown class all give null, which looks the
            // same as a stored null.
            return null;
        }
    }

    public static String formatRequestId(Date date) {
        // Gives 17 digits, year through milliseconds; Locale.US keeps the digits ASCII, and a new
        // formatter per call avoids sharing the non-thread-safe SimpleDateFormat.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(date);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed when the context is not an Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
