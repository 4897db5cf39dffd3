/*
 * Holds one outgoing message part, using the same field names as ReceiveJSON but storing every
 * value as a string. The constructors convert the order and the word id to decimal text and the
 * type flag to true or false.
 */
package pl.ralmevia.five.parsedata;

public class PushJSON {

	private String text = "";
	private String wordId;
	private String order;
	private String type;

	/**
	 * Leaves wordId null, for parts that carry no word.
	 */
	public PushJSON(String text, int order, boolean type) {
		this.text = text;
		this.order = Integer.toString(order);
		this.type = Boolean.toString(type);
	}
	public PushJSON(String text, long wordId, int order, boolean type) {
		this.text = text;
		this.wordId = Long.toString(wordId);
		this.order = Integer.toString(order);
		this.type = Boolean.toString(type);
	}

	public String getText() {
		return text;
	}

	public String getWordId() {
		return wordId;
	}

	public String getOrder() {
		return order;
	}

	public String getType() {
		return type;
	}
	public void setText(String text) {
		this.text = text;
	}

	public void setWordId(String wordId) {
		this.wordId = wordId;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setType(String type) {
		this.type = type;
	}
}
