/*
 * Keeps key/value settings in a map that mirrors a JSON file in a "Mob" folder under the app's
 * files directory. PersistentCache forwards each call to a JsonFileStore, so open or openIndexed
 * must run before any get or put; until then the store is null. Each change updates the map under
 * its lock, turns the whole map into JSON and posts it to a shared background handler, which
 * rewrites the file. Reads come only from the map, and objects are kept as Base64 text of Java
 * serialization.
 */
package com.mob.tools.cache;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.mob.tools.HandlerThreads;
import com.mob.tools.ToolsLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

public class PersistentCache {
	/**
	 * Receives null after a write succeeds, or the Throwable that stopped it.
	 */
	public static interface SaveCallback {
		void onFinished(Throwable t);
	}

	private static final class JsonFileStore {

		private SaveCallback callback;
		private JsonMapper json;
		private HashMap<String, Object> data;
		private File file;
		

		/**
		 * Creates the folder if needed and then loads any existing file, so a store opened on a
		 * name reads back what earlier writes left there.
		 */
		public JsonFileStore(Context context, String name) {
			File parent = new File(context.getFilesDir(), "Mob");
			file = new File(parent, name);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			data = new HashMap<String, Object>();
			json = new JsonMapper();
			load();
		}
		

		// Writes the JSON snapshot carried in each message to its file on a background handler
		private static Handler writeHandler = HandlerThreads.newHandler(
				"s", new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						SaveCallback callback = null;
						try {
							// If msg.obj is not a SaveCallback, the ClassCastException is caught
							// and callback stays null.
							callback = (SaveCallback) msg.obj;
						} catch (Throwable t) {
							// a message without a usable callback is still written
						}
						try {
							Bundle data = msg.getData();
							String json = data.getString("json");
							String filename = data.getString("file");
							// Opening without append truncates the file, so each message replaces
							// it with a full snapshot; messages are handled in the order they were
							// posted, so the last snapshot wins.
							FileOutputStream fos = new FileOutputStream(filename);
							OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
							osw.append(json);
							osw.flush();
							osw.close();
							if (callback != null) {
								callback.onFinished(null);
							}
						} catch (Throwable t) {
							ToolsLog.getInstance().logError(t);
							if (callback != null) {
								callback.onFinished(t);
							}
						}
						return false;
					}
				});
		
		/**
		 * The JSON is built inside the lock, so the snapshot matches the map right after this
		 * change; the local Bundle shadows the field, hence this.data.
		 */
		private void put(String key, Object obj) {
			synchronized (data) {
				data.put(key, obj);
				if (writeHandler != null) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("json", json.toJsonString(this.data));
					data.putString("file", file.getAbsolutePath());
					msg.setData(data);
					msg.what = 1;
					msg.obj = callback;
					writeHandler.sendMessage(msg);
				}
			}
		}

		private Object get(String key) {
			synchronized (data) {
				return data.get(key);
			}
		}

		/**
		 * Lines are joined with "\n" and the parsed map replaces data; on a read or parse error it
		 * is logged and the map stays empty.
		 */
		private void load() {
			synchronized (data) {
				if (file.exists()) {
					try {
						FileInputStream fis = new FileInputStream(file);
						InputStreamReader isr = new InputStreamReader(fis, "utf-8");
						BufferedReader br = new BufferedReader(isr);
						String line;
						StringBuilder jsonBuilder = new StringBuilder();
						while ((line = br.readLine()) != null) {
							if (jsonBuilder.length() > 0) {
								jsonBuilder.append("\n");
							}
							jsonBuilder.append(line);
						}
						br.close();
						data = json.parseJson(jsonBuilder.toString());
					} catch(Throwable t) {
						ToolsLog.getInstance().logError(t);
					}
				}
			}
		}

		public void putString(String key, String val) {
			put(key, val);
		}

		public void putInt(String key, int val) {
			put(key, val);
		}

		public void putLong(String key, long val) {
			put(key, val);
		}

		public void putByte(String key, byte val) {
			put(key, val);
		}

		// Booleans are stored as a byte of 1 or 0
		public void putBoolean(String key, boolean val) {
			putByte(key, (byte)(val ? 1 : 0));
		}
		

		/**
		 * Adds every entry and then posts a single snapshot instead of one write per key.
		 */
		public void putAll(HashMap<String, Object> datas) {
			synchronized (data) {
				data.putAll(datas);
				if (writeHandler != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("json", json.toJsonString(data));
					bundle.putString("file", file.getAbsolutePath());
					msg.setData(bundle);
					msg.what = 1;
					msg.obj = callback;
					writeHandler.sendMessage(msg);
				}
			}
		}

		/**
		 * Any stored Number is accepted and narrowed, e.g. a long of 5000000000 reads back as
		 * 705032704.
		 */
		public int getInt(String key, int defVal) {
			Object val = get(key);
			return val == null ? defVal : ((Number)val).intValue();
		}

		public long getLong(String key, long defVal) {
			Object val = get(key);
			return val == null ? defVal : ((Number)val).longValue();
		}

		public String getString(String key, String defVal) {
			Object val = get(key);
			return val == null ? defVal : (String)val;
		}

		/**
		 * True only when the value's low byte is 1, e.g. a stored int 257 has byteValue 1 and
		 * reads as true.
		 */
		public boolean getBoolean(String key, boolean defVal) {
			Object val = get(key);
			return val == null ? defVal : ((Number)val).byteValue() == (byte)1;
		}
		

		/**
		 * Returns a shallow copy, so callers can change it without touching the store.
		 */
		public HashMap<String, Object> getAll() {
			synchronized (data) {
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.putAll(data);
				return temp;
			}
		}

		/**
		 * The emptied map is still written, leaving an empty JSON snapshot in the file.
		 */
		public void clear() {
			synchronized (data) {
				data.clear();
				if (writeHandler != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("json", json.toJsonString(data));
					bundle.putString("file", file.getAbsolutePath());
					msg.setData(bundle);
					msg.what = 1;
					msg.obj = callback;
					writeHandler.sendMessage(msg);
				}
			}
		}
		

		/**
		 * The key stays in the map with a null value, so getAll still lists it while the getters
		 * return their defaults.
		 */
		public void remove(String key) {
			put(key, null);
		}
	}

	private Context context;
	private JsonFileStore store;
	
	public PersistentCache(Context context) {
		// The application context is kept, which outlives any single activity.
		this.context = context.getApplicationContext();
	}

	public void open(String name) {
		openIndexed(name, 0);
	}
	
	public void openIndexed(String name, int index) {
		// For example, name "cfg" with index 2 gives the file Mob/cfg_2, and open("cfg") gives
		// cfg_0; each call builds a new store that reads the file again.
		name += "_" + index;
		store = new JsonFileStore(context, name);
	}

	public void putString(String key, String val) {
		store.putString(key, val);
	}
	
	public void putInt(String key, Integer val) {
		// Unboxing a null Integer here throws NullPointerException, and the same holds for putLong
		// and putBoolean.
		store.putInt(key, val);
	}
	
	public void putLong(String key, Long val) {
		store.putLong(key, val);
	}
	
	public void putBoolean(String key, Boolean val) {
		store.putBoolean(key, val);
	}
	
	// Serializes the object and stores it as a Base64 string
	public void putObject(String key, Object obj) {
		// A null object is ignored, leaving any earlier value under the key.
		if (obj == null) {
			return;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.flush();
			oos.close();
			byte[] data = baos.toByteArray();
			// NO_WRAP keeps the encoded text free of line breaks.
			putString(key, Base64.encodeToString(data, Base64.NO_WRAP));
		} catch(Throwable t) {
			ToolsLog.getInstance().logError(t);
		}
	}
	
	public void putAll(HashMap<String, Object> cache) {
		store.putAll(cache);
	}
	
	public String getString(String key) {
		// Missing keys give "", 0, 0 and false from these getters.
		return store.getString(key, "");
	}
	
	public int getInt(String key) {
		return store.getInt(key, 0);
	}
	
	public long getLong(String key) {
		return store.getLong(key, 0);
	}
	
	public boolean getBoolean(String key) {
		return store.getBoolean(key, false);
	}
	
	public Object getObject(String key) {
		Object obj = null;
		try {
			String value = getString(key);
			// A missing or empty string yields null; decode or deserialization errors are logged
			// and also yield null.
			if (!TextUtils.isEmpty(value)) {
				byte[] data = Base64.decode(value, Base64.NO_WRAP);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				ObjectInputStream ois = new ObjectInputStream(bais);
				Object read = ois.readObject();
				ois.close();
				obj = read;
			}
		} catch(Throwable t) {
			ToolsLog.getInstance().logError(t);
		}
		return obj;
	}
	
	public void remove(String key) {
		store.remove(key);
	}
	
	public HashMap<String, Object> getAll() {
		return store.getAll();
	}
	
	public void clear() {
		store.clear();
	}
}
