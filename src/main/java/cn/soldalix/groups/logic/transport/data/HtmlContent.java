/*
 * Response whose html part is kept as a raw Gson JsonObject.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.JsonObject;

@SuppressWarnings("unused")
public class HtmlContent extends BaseResp {
	private JsonObject html;

	public JsonObject getHtml() {
		return html;
	}
}
