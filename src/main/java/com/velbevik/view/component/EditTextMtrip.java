/*
 * Compound text field built from an inflated layout holding a TextInputLayout, an EditText and a
 * clear button. The EditText is configured from TextFieldMtrip attributes, including gravity. The
 * clear button is shown while the field has focus and non-empty text. Clicking it runs an optional
 * external listener, empties the field and reopens the keyboard. Callers reach the inner EditText
 * through getters, watchers, error and typeface methods and several alias pairs. In edit mode
 * nothing is inflated, so the view fields stay null.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velbevik.util.DialogUtils;
import com.reor_global.barbados.guide.R;

public class EditTextMtrip extends LinearLayout
{
    EditText textField;
    View clearButton;
    View.OnClickListener clearClickListener;
    private TextInputLayout inputLayout;

    public EditTextMtrip(Context context)
    {
        super(context);
        initViews(context, null);
    }

    public EditTextMtrip(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public EditTextMtrip(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs)
    {
        if (isInEditMode())
        {
            // textField is still null here, so setText's null check makes this call do nothing.
            setText("edit_mode");
            setBackgroundColor(android.graphics.Color.RED);
            setMinimumHeight(60);
            setMinimumWidth(150);
        }
        else
        {
            // getLayoutResId is called from the constructor, before subclass fields are assigned,
            // so overrides must return a constant.
            LayoutInflater.from(context).inflate(getLayoutResId(), this, true);

            inputLayout = (TextInputLayout) this.findViewById(R.id.textFieldTIL);

            textField = (EditText) this.findViewById(R.id.textFieldET);

            // Set input type, gravity, hint, lines, min lines and max length from attributes
            if (attrs != null)
            {
                // The attributes are read only when inflated from XML. The TypedArray must be
                // recycled once reading is done.
                final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextFieldMtrip, 0, 0);

                // Read input type from attributes
                textField.setInputType(a.getInt(R.styleable.TextFieldMtrip_inputType, textField.getInputType()));

                // Gravity
                int gravity = a.getInt(R.styleable.TextFieldMtrip_android_gravity, 0);
                // 0 marks an absent attribute, leaving the layout's own gravity in place.
                if (gravity != 0)
                {
                    textField.setGravity(gravity);
                }

                // Read lines from attributes
                int lines = a.getInt(R.styleable.TextFieldMtrip_lines, -1);
                // -1 marks an absent attribute; an explicit 0 is still applied.
                if (lines >= 0)
                {
                    textField.setLines(lines);
                }

                // Read min lines from attributes
                lines = a.getInt(R.styleable.TextFieldMtrip_minLines, -1);
                if (lines >= 0)
                {
                    textField.setMinLines(lines);
                }

                // getString returns null when the label attribute is missing, which leaves the
                // floating label empty.
                inputLayout.setHint(a.getString(R.styleable.TextFieldMtrip_label));

                int maxLength = a.getInt(R.styleable.TextFieldMtrip_maxLength, -1);
                // Only a positive length installs a filter. The new array replaces any filters
                // already on the field.
                if (maxLength > 0)
                {
                    textField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                }

                // Recycle
                a.recycle();
            }

            clearButton = findViewById(R.id.cleanTextFieldITV);
            // INVISIBLE keeps the button's space in the layout, so the text does not shift when it
            // appears.
            clearButton.setVisibility(INVISIBLE);

            textField.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Any non-empty text with focus shows the button; for example, a single typed
                    // "a" shows it.
                    clearButton.setVisibility((textField.hasFocus() && s.length() > 0) ? VISIBLE : INVISIBLE);
                }
            });

            clearButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The external listener runs before clearing, so it can still read the old
                    // text.
                    if (clearClickListener != null)
                        clearClickListener.onClick(v);
                    // Clearing triggers the watcher above, which hides the button again.
                    textField.setText("");
                    // Reopens the keyboard on the field so typing can continue right away.
                    DialogUtils.showKeyboard(textField);
                }
            });

            textField.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    // A non-null tag acts as a one-shot flag: the next focus change skips the
                    // button update and resets the tag.
                    if (textField.getTag() == null)
                        clearButton.setVisibility((hasFocus && textField.getText().length() > 0) ? VISIBLE : INVISIBLE);
                    else
                        textField.setTag(null);
                }
            });
        }
    }

    protected int getLayoutResId()
    {
        return R.layout.edit_field_mtrip;
    }

    public final Editable getText()
    {
        return textField.getText();
    }

    public final void setText(String text)
    {
        if (textField != null)
        {
            textField.setText(text);
        }
    }

    public final boolean isTextValid()
    {
        // Null-safe check for at least three characters. For example, "ab" fails even though the
        // clear button already shows for it.
        return textField != null && textField.getText() != null && textField.getText().toString().length() > 2;
    }

    /**
     * Puts the text in the floating label and blanks the EditText's own hint, so only the label
     * shows.
     */
    public final void setLabel(String label)
    {
        this.inputLayout.setHint(label);
        this.textField.setHint("");
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        this.textField.setEnabled(enabled);
        // Only the inner field and clear button change; the LinearLayout's own enabled state is
        // left as it was.
        this.clearButton.setEnabled(enabled);
    }

    public final void setError(String error)
    {
        // The error is set on the EditText, not on the TextInputLayout; passing null removes it.
        this.textField.setError(error);
    }

    public final void addTextWatcher(TextWatcher watcher)
    {
        // The watcher runs alongside the internal one that manages the clear button; both get
        // every change.
        this.textField.addTextChangedListener(watcher);
    }

    public final void removeTextWatcher(TextWatcher watcher)
    {
        // Removes only the given watcher; the internal clear-button watcher stays attached.
        this.textField.removeTextChangedListener(watcher);
    }

    public final EditText getEditText()
    {
        return this.textField;
    }

    public final void setClearClickListener(View.OnClickListener listener)
    {
        this.clearClickListener = listener;
    }

    /**
     * Like any setText, this notifies all attached watchers, so the clear button is hidden as
     * well.
     */
    public final void clearText()
    {
        if (this.textField != null)
            this.textField.setText("");
    }

    /** getText and setText, under the names the forms use. */
    public final Editable getInputText()
    {
        // These are aliases for getText and setText, so all of them share the same null handling.
        return getText();
    }

    public final void setInputText(String text)
    {
        setText(text);
    }

    public final Editable getValue()
    {
        return getText();
    }

    public final void setValue(String text)
    {
        setText(text);
    }

    /**
     * Applies the typeface to the inner field only; the call is skipped while the field is absent,
     * as in edit mode.
     */
    public final void setTypeface(Typeface typeface)
    {
        if (this.textField != null)
            this.textField.setTypeface(typeface);
    }
}
