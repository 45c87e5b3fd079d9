/*
 * Holds the parameters of one payment: fromJson fills the fields from a JSON string, toJson writes
 * them back, and the getters and setters expose each field. Defaults are 0, "" and a null
 * customParms map.
 */
package com.teltador.lib.interfaces;

import com.teltador.lib.util.MessageUtils;
import com.teltador.lib.log.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HQPaymentParm {
	private int				payChannelId	= 0;
	private int				hqPayCode		= 0;
	private String			payCode			= "";
	private String			itemName		= "";

	private int				payAmount		= 0;
	private int				triggerId		= 0;
	private int				giftId			= 0;

	/**
	 * Stays null unless the input has customParms; toJson omits the key while it is null.
	 */
	private Map<String, String>	customParms		= null;

	public void fromJson(String jsonString) throws Exception {
		try {
			// Fields are read in order and the first error aborts the rest and is thrown to the
			// caller, so a missing itemName leaves payAmount, giftId, customParms and triggerId
			// unread.
			JSONObject json = new JSONObject(jsonString);
			payChannelId = json.getInt("payChannelId");
			hqPayCode = json.getInt("hqPayCode");
			this.payCode = json.getString("payCode");
			this.itemName = json.getString("itemName");
			this.payAmount = json.getInt("payAmount");

			// giftId is optional: when absent or JSON null it keeps its current value, which is 0
			// on a new object.
			if (!json.isNull("giftId")) {
				giftId = json.getInt("giftId");
			}

			if (!json.isNull("customParms")) {
				// getString returns a nested object's JSON text, so this accepts either an
				// embedded object or a string holding JSON.
				JSONObject customParmsJson = new JSONObject(json.getString("customParms"));
				customParms = MessageUtils.jsonToMap(customParmsJson);
			}

			// triggerId is required; if it is missing, fromJson throws after every other field has
			// already been set.
			triggerId = json.getInt("triggerId");
		} catch (Exception e) {
			Logger.errorWithTrace("base", e);
			// Logs and rethrows the same exception so the caller can handle the failure.
			throw e;
		}
	}

	/**
	 * giftId and triggerId are always written, so an input that omitted giftId comes back with
	 * giftId 0.
	 */
	public String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("payChannelId", payChannelId);
		json.put("hqPayCode", hqPayCode);
		json.put("payCode", this.payCode);
		json.put("itemName", this.itemName);
		json.put("payAmount", this.payAmount);

		json.put("triggerId", triggerId);
		json.put("giftId", giftId);
		if (customParms != null) {
			json.put("customParms", MessageUtils.mapToJson(customParms));
		}
		return json.toString();
	}

	public String getPayCode() {
		return payCode;
	}

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}

	public Map<String, String> getCustomParms() {
		return customParms;
	}

	public void setCustomParms(Map<String, String> customParms) {
		this.customParms = customParms;
	}

	public int getPayChannelId() {
		return payChannelId;
	}

	public void setPayChannelId(int payChannelId) {
		this.payChannelId = payChannelId;
	}

	public int getHqPayCode() {
		return hqPayCode;
	}

	public void setHqPayCode(int hqPayCode) {
		this.hqPayCode = hqPayCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(int payAmount) {
		this.payAmount = payAmount;
	}

	public int getTriggerId() {
		return triggerId;
	}

	public void setTriggerId(int triggerId) {
		this.triggerId = triggerId;
	}

	public int getGiftId() {
		return giftId;
	}

	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}
}
