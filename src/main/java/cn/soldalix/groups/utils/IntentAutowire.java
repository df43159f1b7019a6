/*
 * Moves screen arguments in both directions by key. injectIntent pairs positional arguments, in
 * order, with the key list of a generated Autowire class named after the target class, and stores
 * each one through putValue's type-specific Bundle calls. injectFromBundle reads a Bundle's
 * internal map by reflection and assigns values to the fragment's SimpleAutowire fields whose
 * annotation value matches a key. Only counts are checked, so the argument order must match the
 * generated key order.
 */
package cn.soldalix.groups.utils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.soldalix.SimpleAutowire;

import cn.soldalix.groups.ui.base.TitleBarFragment;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class IntentAutowire {

	/**
	 * Used as the FileLogger tag. It is not in FileLogger's allowedTags, so the logDebug lines
	 * written with it reach no file.
	 */
	public static String logTag = IntentAutowire.class.getSimpleName();

	/**
	 * 自动注入, 按生成的 Autowire 类给出的键把参数放入 intent
	 *
	 * @param intent 意图
	 * @param clazz ui类
	 * @param de_zz 参数
	 * @return 传入的 intent
     * */
	public static Intent injectIntent(Intent intent, Class clazz, Object...de_zz) {
		// Without arguments or a class, the intent comes back with no extras. Calling with no
		// varargs gives an empty array, not null, which only passes when the key list is empty.
		if (de_zz == null || clazz == null){
			return intent;
		}

		List<Object> values = Arrays.asList(de_zz);
		Bundle bundle = new Bundle();
		try {
			String bundleClassName = "cn.soldalix.groups.autowire." + clazz.getSimpleName() + "$Autowire";
			// The generated class is looked up by name and built through its no-arg constructor;
			// if it is missing or fails, the catch below adds an empty bundle.
			AutowireKeys autowireKeys = (AutowireKeys) Class.forName(bundleClassName).newInstance();
			List<String> keys = autowireKeys.getKeys();

			// For example, two keys and three arguments log the mismatch and return the intent
			// without adding any extras.
			if (keys.size() != de_zz.length) {
				FileLogger.logDebug(logTag, "injectIntent error: keys.size() != args.length");
				return intent;
			}

			int size = keys.size();
			for (int i = 0; i< size; i++) {
				String key = keys.get(i);
				Object value = values.get(i);
				// A null argument leaves its key out, so keys ["id", "name"] with (5, null) give a
				// bundle holding only id = 5.
				if (value != null) {
					putValue(bundle, value, key);
				}
			}
		} catch (Exception e) {
			// Values stored before the failure stay, so an unsupported third argument still leaves
			// the first two in the bundle that is added below.
			e.printStackTrace();
            FileLogger.logDebug(logTag, "inject error" + e.getMessage());
		}
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * 把 bundle 中的值注入到带 SimpleAutowire 注解的字段
	 *
	 * @param bundle bundle
	 * @param fragment fragment
	 */
	public static void injectFromBundle(Bundle bundle, TitleBarFragment fragment) {
		// A null bundle leaves every field unchanged.
		if (bundle == null) {
			return;
		}
		// 读取一次以触发 Bundle 解包, 之后 mMap 才有数据
		bundle.getString("1");

		// From API 21 the mMap field is declared in BaseBundle, Bundle's superclass, so the lookup
		// moves up one class there.
		Class<?> bundleClass = bundle.getClass();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			bundleClass = bundleClass.getSuperclass();
		}
		try {
			Field mapField = bundleClass.getDeclaredField("mMap");
			mapField.setAccessible(true);

			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) mapField.get(bundle);
			// Scans only the fields declared by the fragment's own class first.
			boolean toInject = injectAnnotatedFields(fragment, map, fragment.getClass()
					.getDeclaredFields(), false);
			// The superclass is tried only when no field of the concrete class got a value; if one
			// did, matching superclass fields are skipped, and classes further up are never
			// scanned.
			if (!toInject) {
				injectAnnotatedFields(fragment, map, fragment.getClass().getSuperclass()
						.getDeclaredFields(), toInject);
			}
		} catch (Exception e) {
			// A reflection failure or a value whose type doesn't fit its field stops injection
			// here, and fields already set keep their values.
			e.printStackTrace();
		}
	}


	/**
	 * Returns true if bIssMain was already true or any annotated field got a non-null value. A key
	 * that is missing or maps to null leaves the field untouched.
	 */
	@SuppressWarnings("unchecked")
	private static boolean injectAnnotatedFields(TitleBarFragment fragment, Map<String, Object> map, Field[] fields, boolean bIssMain)
			throws IllegalAccessException {
		boolean toInject = bIssMain;
		for (Field field : fields) {
			SimpleAutowire annotation = field.getAnnotation(SimpleAutowire.class);
			if (annotation != null) {
				field.setAccessible(true);
				Object value = map.get(annotation.value());
				if (value != null) {
					field.set(fragment, value);
					toInject = true;
				}
			}
		}
		return toInject;
	}

	/**
	 * The checks run in a fixed order that decides the Bundle type: String comes before
	 * CharSequence, the ArrayList check before Parcelable and Serializable, and Parcelable before
	 * Serializable.
	 */
	public static void putValue(Bundle bundle, Object value, String key) {
		// 值为 null 时不放入
		if (value == null) {
			return;
		}

		// Integer
		if (value instanceof Integer) {
			// The boxed value round-trips through its text to a primitive put; the other numeric
			// branches do the same.
			bundle.putInt(key, Integer.parseInt(value.toString()));
		}

		// Long
		else if (value instanceof Long) {
			bundle.putLong(key, Long.parseLong(value.toString()));
		}

		// Double
		else if (value instanceof Double) {
			bundle.putDouble(key, Double.parseDouble(value.toString()));
		}

		// Short
		else if (value instanceof Short) {
			bundle.putShort(key, Short.parseShort(value.toString()));
		}

		// Float
		else if (value instanceof Float) {
			bundle.putFloat(key, Float.parseFloat(value.toString()));
		}

		// String
		else if (value instanceof String) {
			bundle.putString(key, (String) value);
		}

		// CharSequence
		else if (value instanceof CharSequence) {
			bundle.putCharSequence(key, (CharSequence) value);
		}

		// 数组 & 一维
		else if (value.getClass().isArray()) {
			// int[]
			if (int[].class.isInstance(value)) {
				bundle.putIntArray(key, (int[]) value);
			}

			// long[]
			else if (long[].class.isInstance(value)) {
				bundle.putLongArray(key, (long[]) value);
			}

			// double[]
			else if (double[].class.isInstance(value)) {
				bundle.putDoubleArray(key, (double[]) value);
			}

			// short[]
			else if (short[].class.isInstance(value)) {
				bundle.putShortArray(key, (short[]) value);
			}

			// float[]
			else if (float[].class.isInstance(value)) {
				bundle.putFloatArray(key, (float[]) value);
			}

			// String[]
			else if (String[].class.isInstance(value)) {
				bundle.putStringArray(key, (String[]) value);
			}

			// CharSequence[]
			else if (CharSequence[].class.isInstance(value)) {
				bundle.putCharSequenceArray(key, (CharSequence[]) value);
			}

			// Parcelable[]
			else if (Parcelable[].class.isInstance(value)) {
				bundle.putParcelableArray(key, (Parcelable[]) value);
			}
		}

		// 非空 ArrayList, 按首个元素的类型放入
		else if (value instanceof ArrayList && !((ArrayList) value).isEmpty()) {
			// Integer
			if (((ArrayList) value).get(0) instanceof Integer) {
				bundle.putIntegerArrayList(key, (ArrayList<Integer>) value);
			}

			// String
			else if (((ArrayList) value).get(0) instanceof String) {
				bundle.putStringArrayList(key, (ArrayList<String>) value);
			}

			// CharSequence
			else if (((ArrayList) value).get(0) instanceof CharSequence) {
				bundle.putCharSequenceArrayList(key, (ArrayList<CharSequence>) value);
			}

			// Parcelable
			else if (((ArrayList) value).get(0) instanceof Parcelable) {
				bundle.putParcelableArrayList(key, (ArrayList<? extends Parcelable>) value);
			}
		}

		// Parcelable
		else if (value instanceof Parcelable) {
			bundle.putParcelable(key, (Parcelable) value);
		}

		// Serializable
		else if (value instanceof Serializable) {
			bundle.putSerializable(key, (Serializable) value);
		}

		// 其他
		else {
			// Anything else throws, and injectIntent's catch stops storing further arguments.
			throw new IllegalArgumentException("不支持的参数类型！");
		}
	}
}
