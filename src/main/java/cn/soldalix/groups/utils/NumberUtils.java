package cn.soldalix.groups.utils;

public class NumberUtils {
	
	/**
	 * 如果参数为null，则返回Boolean.FALSE
	 * @param input the input value
	 */
	public static Boolean unboxBoolean(Boolean input) {
		// The return type is boxed, so callers get Boolean.FALSE rather than null.
		return input == null ? false : input.booleanValue();
	}
	
	/**
	 * 如果参数为null，则返回0.0d
	 * @param input the input value
	 */
	public static Double unboxDouble(Double input) {
		return input == null ? 0.0d : input.doubleValue();
	}
	
    /**
     * 如果参数为null，则返回defaultValue
     * @param input the input value
     */
    public static Float unboxFloat(Float input, float defaultValue) {
        // Unlike the other methods here, the caller chooses the fallback value.
        return input == null ? defaultValue : input.floatValue();
    }
	
	/**
	 * 如果参数为null，则返回0
	 * @param input the input value
	 */
	public static Integer unboxInteger(Integer input) {
		// Passing 0 as the default means the result is never null.
		return firstNonNullInteger(input, 0);
	}
	
    /**
     * 将参数变为非null的值
     * @param input     要过滤的值
     * @param defInput  input为null时返回的值
     */
    public static Integer firstNonNullInteger(Integer input, Integer defInput) {
        // If defInput is null as well, the result is null.
        return input == null ? defInput : input;
    }
	
	/**
	 * 如果参数为null，则返回0
	 * @param input the input value
	 */
	public static Long unboxLong(Long input) {
		return input == null ? 0L : input.longValue();
	}

    /** A number sent as text, or 0 when it is null or no whole number. */
    public static Integer toInt(String input) {
        if (input == null) {
            return 0;
        }
        try {
            return Integer.valueOf(input.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The value, at most max. */
    public static int limit(int max, int value) {
        return Math.min(max, value);
    }
}
