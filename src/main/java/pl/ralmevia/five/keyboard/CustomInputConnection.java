package pl.ralmevia.five.keyboard;

import android.text.Editable;
import android.text.Selection;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import pl.ralmevia.ui.view.SearchEditText;

/**
 * Input connection of the keyboard's own search field: the keys of the QWERTY view edit the
 * field's text directly instead of the text of the target app.
 */
public class CustomInputConnection extends BaseInputConnection {

    private SearchEditText editText;

    public CustomInputConnection(SearchEditText editText) {
        // true marks the field as a full editor, so the base connection edits the Editable
        // returned below.
        super(editText, true);
        this.editText = editText;
    }

    @Override
    public Editable getEditable() {
        return editText.getText();
    }

    /**
     * The base connection extracts nothing, so the whole text of the field is given here with its
     * selection.
     */
    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        Editable editable = getEditable();
        ExtractedText extractedText = new ExtractedText();
        extractedText.text = editable.toString();
        // The whole text is returned, so the selection offsets are positions in it; -1 means no
        // selection.
        extractedText.startOffset = 0;
        extractedText.selectionStart = Selection.getSelectionStart(editable);
        extractedText.selectionEnd = Selection.getSelectionEnd(editable);
        return extractedText;
    }
}
