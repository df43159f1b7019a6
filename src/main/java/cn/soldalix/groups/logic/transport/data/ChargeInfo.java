/*
 * Response whose charge is kept as a raw Gson JsonObject for callers to read field by field.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.JsonObject;

@SuppressWarnings("unused")
public class ChargeInfo extends BaseResp {
	private JsonObject charge;

	public JsonObject getCharge() {
		return charge;
	}
}
