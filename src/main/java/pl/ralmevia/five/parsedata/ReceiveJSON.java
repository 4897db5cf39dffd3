/*
 * Models one incoming message part that Gson decodes from the message array, and turns it into
 * display text. Parts whose type flag is set name a gesture row through wordId; all other parts
 * supply their own text.
 */
package pl.ralmevia.five.parsedata;

import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Gesture;

public class ReceiveJSON {

	private String text = "";
	private long wordId;
	private int order;
	private boolean type;

	public ReceiveJSON(String text, int order, boolean type) {
		this.text = text;
		this.order = order;
		this.type = type;
	}
	public ReceiveJSON(String text, long wordId, int order, boolean type) {
		this.text = text;
		this.wordId = wordId;
		this.order = order;
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public long getWordId() {
		return wordId;
	}

	public int getOrder() {
		return order;
	}

	public boolean isType() {
		return type;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setWordId(long wordId) {
		this.wordId = wordId;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setType(boolean type) {
		this.type = type;
	}

	public String getTextual() {
		String textual;
		// Looks up the gesture name in the main database. If no row matches, the part's own text
		// is used.
		if (type) {
			// wordId is formatted into the ID condition through %d and matched against the gesture
			// rows.
			Gesture gesture = Gesture.getFirst(Gesture.class, ThisApplication.getMainDatabase(),
					"ID = %d", wordId);
			textual = gesture != null ? gesture.getName() : getText();
		} else
			textual = getText();
		return textual;
	}
}
