/*
 * Reads fields out of one JSON push payload: parse stores the root object, and each getter pulls
 * one key from it. Most string getters take the element's JSON text and strip every double quote,
 * so the JSON value "chat" becomes chat. Message parts are turned into readable text by decoding
 * them as ReceiveJSON items and resolving each part to a gesture name or its own text.
 */
package pl.ralmevia.five.parsedata;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ParseData {

	private JsonParser jsonParser = new JsonParser();
	private JsonObject jsonDataObject;

	private static final String TAG = "ParseData";

	private static final String MESSAGE_IDS = "messageIds";
	private static final String MESSAGE = "message";
	private static final String IS_USER_AVAILABLE = "available";

	public static final String USER_STATUS = "user status";

	public static final String MESSAGE_READ = "message read";
	public static final String NEW_MESSAGE = "new message";

	private static final String SENDER_ID = "senderId";

	//Parameters
	private static final String TITLE = "title";
	private static final String USERNAME = "username";
	private static final String ALERT = "alert";
	private static final String TYPE = "type";


	/**
	 * Leaves nothing parsed, so parse must run before any getter is called.
	 */
	public ParseData() {

	}

	public ParseData(String jsonToParse) {
		parse(jsonToParse);
	}

	public void parse(String jsonToParse) {
		// The root must be a JSON object; Gson's getAsJsonObject throws for an array or a
		// primitive.
		jsonDataObject = jsonParser.parse(jsonToParse).getAsJsonObject();
	}

	public String getTitle() {
		// Expects title to be present; unlike getUsername, this getter has no fallback for a
		// missing key.
		return jsonDataObject.get(TITLE).toString().replace("\"", "");
	}

	public String getUsername() {
		JsonElement jsonElement = jsonDataObject.get(USERNAME);
		String toReturn = "";
		// A missing username yields an empty string rather than null.
		if (jsonElement != null)
			toReturn = jsonElement.toString().replace("\"", "");
		return toReturn;
	}
	public boolean getIsAvailable() {
		// Quotes are stripped first, so both true and "true" parse as true; any other text gives
		// false.
		return Boolean.parseBoolean(jsonDataObject.get(IS_USER_AVAILABLE).toString().replace("\"", ""));
	}

	public String getMessage() {
		// The message array may arrive as a JSON-encoded string; its value is then the array text.
		return asJsonText(jsonDataObject.get(MESSAGE));
	}

	private static String asJsonText(JsonElement element) {
		// A string primitive returns its unescaped content, so a string holding ["a"] yields that
		// array text; arrays and objects return their own JSON text.
		return element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}

	public String getType() {
		return jsonDataObject.get(TYPE).toString().replace("\"", "");
	}
	public String getSenderId(){return jsonDataObject.get(SENDER_ID).toString().replace("\"", "");}
	public String[] getReadMessages(){
		String [] messages = null;
		JsonElement readMessages = jsonDataObject.get(MESSAGE_IDS);
		// Returns null when messageIds is absent; otherwise it accepts either a real array or a
		// string that holds one.
		if (readMessages != null){
			String parsable = asJsonText(readMessages);
			messages = new Gson().fromJson(parsable, String[].class);
		}
		return messages;
	}
	public String getMessageTranscription(){
		String str = "";
		// Logs the raw message text at debug level before it is decoded.
		Log.d("MessageTransc", this.getMessage());
			ReceiveJSON[] messages = new Gson().fromJson(this.getMessage(), ReceiveJSON[].class);
			// Every part adds a leading space, so parts hi and there give " hi there"; an empty
			// array gives an empty string.
			for (ReceiveJSON message:messages){
				str += " "+message.getTextual();
			}
		return str;
	}

}
