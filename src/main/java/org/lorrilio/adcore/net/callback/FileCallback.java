package org.lorrilio.adcore.net.callback;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.lorrilio.adcore.utils.AdUtils;

/**
 * Saves the reply to a file and hands over the File. Without a path, the file goes to the cache
 * path of its URL.
 */
public abstract class FileCallback extends HttpCallback {

	private final String filePath;

	public FileCallback(Activity activity) {
		this(activity, null);
	}

	public FileCallback(Activity activity, String filePath) {
		super(activity);
		this.filePath = filePath;
	}

	@Override
	public Object parse(String url, InputStream in) throws Exception {
		File file = new File(filePath != null ? filePath : AdUtils.getCachePath(url));
		File part = new File(file.getPath() + ".part");
		try (OutputStream out = new FileOutputStream(part)) {
			out.write(readAll(in));
		}
		part.renameTo(file);
		return file;
	}
}
