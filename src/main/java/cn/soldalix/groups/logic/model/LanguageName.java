/*
 * Parses a JSON object into its English name with Gson, returning null whenever parsing throws.
 */
package cn.soldalix.groups.logic.model;

import cn.soldalix.groups.utils.GsonUtil;

public class LanguageName {
	private String en;

	public String getEn() {
		return en;
	}

	public static LanguageName parse(String json) {
		try {
			return GsonUtil.getGson().fromJson(json, LanguageName.class);
		} catch (Exception ignored) {
		}
		return null;
	}

}
