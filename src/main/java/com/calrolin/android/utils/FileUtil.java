/*
 * Small helpers for text files, stored under external storage when it is mounted or under the
 * app's private files directory otherwise. writeFile and readFile swallow every exception,
 * reporting failure as false or null, and close both stream layers in finally blocks.
 */
package com.calrolin.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {
	public static String getStorageDir(Context c) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return c.getFilesDir().toString();
	}

	public static boolean writeFile(File file, String content) {
		boolean result = false;

		BufferedWriter bw = null;
		FileWriter fw = null;
		try {
			File dir = file.getParentFile();
			// The result of mkdirs is not checked; if the folders cannot be made, FileWriter
			// throws, which ends in a false return.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// FileWriter without an append flag replaces any existing content.
			fw = new FileWriter(file);
			bw = new BufferedWriter(fw);
			bw.write(content);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bw != null) {
					bw.close();
				}
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return result;
	}

	// Returns null when the file is missing or cannot be read.
	public static String readFile(File file) {
		BufferedReader br = null;
		FileReader fr = null;
		String output = "";
		String result = null;
		try {
			if (file.exists()) {
				fr = new FileReader(file);
				br = new BufferedReader(fr);
				String tmp;
				while ((tmp = br.readLine()) != null) {
					// Lines are joined without separators, so a file holding "a" and "b" on two
					// lines reads back as "ab".
					output += tmp;
				}
				// An existing empty file yields "", whereas a missing one yields null.
				result = output;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (fr != null) {
					fr.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return result;
	}

	public static void ensureExternalDir(String dir) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File root = Environment.getExternalStorageDirectory();
			try {
				// dir is appended to the canonical root as is, so it must start with a separator,
				// e.g. "/app/cache".
				File dirfile = new File(root.getCanonicalPath() + dir);
				if (!dirfile.exists()) {
					dirfile.mkdirs();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static File getExternalFile(String filepath) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File root = Environment.getExternalStorageDirectory();
			try {
				return new File(root.getCanonicalPath() + filepath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null when external storage is not mounted or the root path cannot be resolved.
		return null;
	}
}
