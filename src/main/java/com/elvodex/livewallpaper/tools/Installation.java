/*
 * Gives each installation one random UUID string. The first call to id() writes the UUID to a file
 * in the app's files directory, and later calls read it from that file once per process and then
 * cache it in sID. id() is synchronized, so two threads in one process cannot both create the
 * file.
 */
package com.elvodex.livewallpaper.tools;

import com.elvodex.livewallpaper.deep_space.lite.CustomApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * An id made once per installation and kept in the app's files directory.
 */
public class Installation {

	private static final String INSTALLATION = "INSTALLATION";

	private static String sID = null;

	/**
	 * Returns the installation id, making and saving it on first use.
	 */
	public static synchronized String id() {
		if (sID == null) {
			File installation = new File(CustomApplication.getContext()
					.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					writeInstallationFile(installation);
				}
				// The id is read back even right after writing, so the file stays its one source.
				sID = readInstallationFile(installation);
			} catch (IOException e) {
				// sID stays null here, so the next call tries again.
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

	private static String readInstallationFile(File installation)
			throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		try {
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			return new String(bytes, StandardCharsets.UTF_8);
		} finally {
			f.close();
		}
	}

	private static void writeInstallationFile(File installation)
			throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		try {
			out.write(UUID.randomUUID().toString()
					.getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}
}
