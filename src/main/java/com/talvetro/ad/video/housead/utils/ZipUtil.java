/*
 * Extracts every entry of a zip archive under a destination folder, recreating its directory
 * layout and copying file contents in 4 KB chunks; any I/O error propagates to the caller.
 */
package com.talvetro.ad.video.housead.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    /** Unzips zipFile into folderPath, keeping the folders of the archive. */
    public static void upZipFile2(File zipFile, String folderPath) throws IOException {
        File dest = new File(folderPath);
        try (ZipFile zf = new ZipFile(zipFile)) {
            for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                // Entry names resolve relative to dest, so an entry "a/b.txt" lands at
                // folderPath/a/b.txt.
                File out = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created here because a file entry may come before, or
                // without, its directory entry.
                out.getParentFile().mkdirs();
                try (InputStream in = zf.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
