package com.player.control;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TextLoader {

	/**
	 * Its handler does nothing by default; callers override onLoaded.
	 */
	public static class LoadCallback {

		public void onLoaded(String response) {
		}

	}

	/**
	 * Reads the body in 1024-byte chunks and decodes it with the platform default charset. Any
	 * exception is logged and returns null.
	 */
	public static String downloadText(String url) {

		InputStream stream = null;
		ByteArrayOutputStream buffer = null;

		try {

			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();

			urlConnection.setConnectTimeout(10000);
			urlConnection.setRequestMethod("GET");

			urlConnection.connect();

			stream = urlConnection.getInputStream();

			buffer = new ByteArrayOutputStream();

			byte[] byteBuffer = new byte[1024];
			int length = -1;

			while ((length = stream.read(byteBuffer)) > 0) {
				buffer.write(byteBuffer, 0, length);
			}

			return buffer.toString();
		} catch (Exception ex) {
			Log.e("PanoPlayer", "requests  " + url + " failed");
			ex.printStackTrace();
		} finally {
			try {
				if (stream != null)
					stream.close();
				if (buffer != null)
					buffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static void loadText(final String url, final LoadCallback callback) {

		if (url.startsWith("file://")) {

			String path = url.replace("file://", "");

			File file = new File(path);

			BufferedReader bufferedReader = null;
			String contents = "";
			try {
				bufferedReader = new BufferedReader(new FileReader(file));
				String line = bufferedReader.readLine();
				while (line != null) {
					// Lines are joined without separators, so line breaks are lost.
					contents += line;
					line = bufferedReader.readLine();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e("PanoPlayer", "FileNotFoundException");
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bufferedReader != null)
					try {
						bufferedReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}

			// Called even after a read failure, with the partial or empty text.
			callback.onLoaded(contents);

		} else {

			// The callback then runs on this new thread, not on the caller's.
			new Thread(new UrlLoadTask(url, callback)).start();

		}

	}
}
