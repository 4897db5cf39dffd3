/*
 * A reusable dialog whose body is a column of inputs chosen by type: text-style fields, a sex
 * choice, or an invite or exit question. Callers chain addField and the listener setters before
 * showing it. onCreateView then inflates one layout per field, binds it through InputField.init
 * and sets which buttons show. Save gathers one Value per field for OnSaveBox, while Yes and No go
 * to the invite listener, or to the exit listener when no invite listener is set. The field list
 * lives only in this instance and is not written to saved state.
 */
package pl.ralmevia.five.views;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.LinkedList;
import java.util.List;

import pl.ralmevia.five.R;

public class BoxDialog extends DialogFragment {

    @BindView(R.id.box_save) protected Button btnSave;
    @BindView(R.id.box_yes) protected Button btnYes;
    @BindView(R.id.box_no) protected Button btnNo;
    @BindView(R.id.fields_layout) protected LinearLayout fieldsLayout;

    /**
     * No values are gathered without a save listener. The dialog stays open unless onSave returns
     * true, so a listener can reject the input and keep the user editing.
     */
    @OnClick(R.id.box_save) public void onSaveClick(){
        List<Value> values = new LinkedList<>();
        if(onSaveBoxListener != null)
            for(InputField inputField : fields){
                Value value = new Value();
                value.id = inputField.id;
                // SEX fields carry reset and male instead of text, and male stays null when reset
                // is true or nothing is checked.
                if(inputField.type == Type.SEX){
                    value.reset = inputField.reset();
                    if(!value.reset)
                        value.male = inputField.isMale();
                }else {
                    // The edit text itself goes along with the value, so the listener can reach
                    // the field that produced it.
                    value.editText = inputField.editText;
                    value.value = inputField.getInput();
                }
                values.add(value);
            }
        if(onSaveBoxListener != null && onSaveBoxListener.onSave(values))
            dismiss();
    }

    /**
     * The listener's return value is ignored, and the invite listener wins if both are set. With
     * neither listener set, the click does nothing and the dialog stays open.
     */
    @OnClick(R.id.box_yes) public void onYesClick(){
        if(onInviteBoxListener != null){
            onInviteBoxListener.onYesClicked();
            dismiss();
        }else if(onExitBoxListener != null){
            onExitBoxListener.onYesClicked();
            dismiss();
        }
    }

    /**
     * Same routing as onYesClick, calling onNoClicked instead.
     */
    @OnClick(R.id.box_no) public void onNoClick(){
        if(onInviteBoxListener != null){
            onInviteBoxListener.onNoClicked();
            dismiss();
        }else if(onExitBoxListener != null){
            onExitBoxListener.onNoClicked();
            dismiss();
        }
    }

    private List<InputField> fields = new LinkedList<>();
    private OnSaveBox onSaveBoxListener;
    private OnInviteBox onInviteBoxListener;
    private OnExitBox onExitBoxListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be requested before the window's content is set, which happens
        // after onCreateView returns. The transparent background leaves only the inflated layout's
        // own background visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View box = inflater.inflate(R.layout.dialog_box, container, false);
        ButterKnife.bind(this, box);
        // Each field overwrites the button visibility, so the last field's type decides whether
        // Save or Yes and No are shown.
        for(InputField field : fields){
            View input;
            if(field.type == Type.SEX){
                btnNo.setVisibility(View.GONE);
                btnYes.setVisibility(View.GONE);
                btnSave.setVisibility(View.VISIBLE);
                input = inflater.inflate(R.layout.dialog_sex, container, false);
            }else if(field.type == Type.INVITE){
                btnNo.setVisibility(View.VISIBLE);
                btnYes.setVisibility(View.VISIBLE);
                btnSave.setVisibility(View.GONE);
                input = inflater.inflate(R.layout.dialog_invite, container, false);
            }else if(field.type == Type.EXIT){
                btnNo.setVisibility(View.VISIBLE);
                btnYes.setVisibility(View.VISIBLE);
                btnSave.setVisibility(View.GONE);
                input = inflater.inflate(R.layout.dialog_exit, container, false);
            }else {
                btnNo.setVisibility(View.GONE);
                btnYes.setVisibility(View.GONE);
                btnSave.setVisibility(View.VISIBLE);
                input = inflater.inflate(R.layout.dialog_box_input, container, false);
            }
            // init runs after inflation and before the view is added, binding this field's views
            // to the new layout.
            field.init(input);
            fieldsLayout.addView(input);
        }
        return box;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style applies only to a dialog created after it is set.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
    }

    /**
     * Adds a text-style field with an icon, hint and optional starting text; fields appear in the
     * order they were added.
     */
    public BoxDialog addField(int id, @DrawableRes int resId, @StringRes int hint, String initialText, Type type){
        InputField field = new InputField();
        field.id = id;
        field.resId = resId;
        field.hint = hint;
        field.initialText = initialText;
        field.type = type;
        fields.add(field);
        return this;
    }

    /**
     * Leaves hint and icon at 0, which suits SEX, INVITE and EXIT, because init returns for those
     * types before reading either value.
     */
    public BoxDialog addField(int id, Type type){
        InputField field = new InputField();
        field.id = id;
        field.type = type;
        fields.add(field);
        return this;
    }

    public BoxDialog setOnSaveBoxListener(OnSaveBox onSaveBoxListener){
        this.onSaveBoxListener = onSaveBoxListener;
        return this;
    }

    public BoxDialog setOnInviteBoxListener(OnInviteBox onInviteBoxListener) {
        this.onInviteBoxListener = onInviteBoxListener;
        return this;
    }

    public BoxDialog setOnExitBoxListener(OnExitBox onExitBoxListener) {
        this.onExitBoxListener = onExitBoxListener;
        return this;
    }

    /**
     * One result per field: id echoes the field's id, value and editText are filled for text-style
     * fields, and male and reset are filled for SEX.
     */
    public static class Value {
        public int id;
        public String value;
        public Boolean male;
        public boolean reset;
        public TextInputEditText editText;
    }

    public enum Type{
        TEXT,
        PASSWORD,
        EMAIL,
        SEX,
        INVITE,
        EXIT
    }

    public interface OnSaveBox {
        boolean onSave(List<Value> values);
    }

    public interface OnInviteBox {
        boolean onYesClicked();
        boolean onNoClicked();
    }

    public interface OnExitBox {
        boolean onYesClicked();
        boolean onNoClicked();
    }

    /**
     * Holds one field's settings from addField and, once init has run, the views bound from its
     * layout. Which views exist depends on the layout, so each may be null.
     */
    public static class InputField {

        @Nullable @BindView(R.id.input_layout) protected TextInputLayout layout;
        @Nullable @BindView(R.id.input) protected TextInputEditText editText;
        @Nullable @BindView(R.id.radio_group) protected RadioGroup radioGroup;

        private int id;
        private int resId;
        private int hint;
        private String initialText;
        private Type type;

        public void init(View view){
            Resources resources = view.getContext().getResources();
            ButterKnife.bind(this, view);
            // Only TEXT and EMAIL set an input type here; PASSWORD and the other types keep
            // whatever the inflated layout declares.
            switch (type){
                case TEXT:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case EMAIL:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
            }
            if(type == Type.SEX || type == Type.INVITE || type == Type.EXIT)
                return;
            // Text-style fields need a real hint and icon resource, so they must be added through
            // the five-argument addField.
            layout.setHint(resources.getString(hint));
            if(!TextUtils.isEmpty(initialText)){
                editText.setText(initialText);
                // Places the cursor after the starting text instead of before it.
                editText.setSelection(initialText.length());
            }
            // The icon is drawn as a square of this pixel size at the left of the edit text,
            // because setCompoundDrawables uses the bounds set here rather than the drawable's own
            // size.
            int size = resources.getDimensionPixelSize(R.dimen.login_edit_text_drawable_size);
            Drawable icon = ResourcesCompat.getDrawable(resources, resId, null);
            icon.setBounds(0, 0, size, size);
            editText.setCompoundDrawables(icon, null, null, null);
        }

        /**
         * Returns null when the text cannot be read, for instance when the layout had no edit text
         * and editText is null.
         */
        public String getInput(){
            String text = null;
            try{
                text = editText.getText().toString();
            }catch (Exception e){}
            return text;
        }

        /**
         * Returns null when no radio button is checked (-1), true only for the male button, and
         * false for any other checked button.
         */
        public Boolean isMale(){
            int checkedId = radioGroup.getCheckedRadioButtonId();
            if(checkedId == -1)
                return null;
            return checkedId == R.id.male_radio_button;
        }

        /**
         * True only when the "not to say" button is checked; no choice gives false.
         */
        public boolean reset(){
            int checkedId = radioGroup.getCheckedRadioButtonId();
            if(checkedId == -1)
                return false;
            return checkedId == R.id.not_to_say_radio_button;
        }
    }
}
