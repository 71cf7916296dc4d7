/*
 * Compound input field built from an inflated layout holding a TextInputLayout, an
 * AutoCompleteTextView and a clear button. The text view is configured from TextFieldMtrip
 * attributes, and the clear button's visibility is kept in step with focus and text. Suggestions
 * come from an adapter and item listener supplied by callers. After each edit, the clear button is
 * updated first, then the change is passed to an optional TextChangeListener. In edit mode nothing
 * is inflated, so the view fields stay null.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.velbevik.util.DialogUtils;
import com.reor_global.barbados.guide.R;

public class EditTextAutoCompleteTVMtrip extends LinearLayout {
	AutoCompleteTextView textField;
	View clearButton;
	View.OnClickListener clearClickListener;
	private TextInputLayout inputLayout;
	/**
	 * Optional; when null, text changes are not relayed.
	 */
	TextChangeListener changeListener;

	public EditTextAutoCompleteTVMtrip(Context context) {
		super(context);
		initViews(context, null);
	}
	
	public EditTextAutoCompleteTVMtrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	public EditTextAutoCompleteTVMtrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		if (isInEditMode()) {
			setBackgroundColor(android.graphics.Color.RED);
			setMinimumHeight(60);
			setMinimumWidth(150);
		} else {
			// getLayoutResId is called from the constructor, before subclass fields are assigned,
			// so overrides must return a constant.
			LayoutInflater.from(context).inflate(getLayoutResId(), this, true);

			inputLayout = (TextInputLayout) this.findViewById(R.id.textFieldTIL);
			
			textField = (AutoCompleteTextView) this.findViewById(R.id.textFieldET);

			// Set input type, hint, lines, min lines and max length from attributes
			if (attrs != null) {
				// The attributes are read only when inflated from XML. The TypedArray must be
				// recycled once reading is done.
				final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextFieldMtrip, 0, 0);

				// Read input type from attributes
				textField.setInputType(a.getInt(R.styleable.TextFieldMtrip_inputType, textField.getInputType()));

				// getString returns null when the label attribute is missing, which leaves the
				// floating label empty.
				inputLayout.setHint(a.getString(R.styleable.TextFieldMtrip_label));

				// Read lines from attributes
				int lines = a.getInt(R.styleable.TextFieldMtrip_lines, -1);
				// -1 marks an absent attribute; an explicit 0 is still applied.
				if (lines >= 0) {
					textField.setLines(lines);
				}

				// Read min lines from attributes
				lines = a.getInt(R.styleable.TextFieldMtrip_minLines, -1);
				if (lines >= 0) {
					textField.setMinLines(lines);
				}

				inputLayout.setHint(a.getString(R.styleable.TextFieldMtrip_label));

				int maxLength = a.getInt(R.styleable.TextFieldMtrip_maxLength, -1);
				// Only a positive length installs a filter. The new array replaces any filters
				// already on the field.
				if (maxLength > 0) {
					textField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
				}

				// Recycle
				a.recycle();
			}

			clearButton = findViewById(R.id.cleanTextFieldITV);
			// INVISIBLE keeps the button's space in the layout, so the text does not shift when it
			// appears.
			clearButton.setVisibility(INVISIBLE);

			textField.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The button shows only with focus and at least three characters; for example,
					// "abc" shows it and "ab" hides it. The listener is called after the button is
					// updated.
					clearButton.setVisibility((textField.hasFocus() && s.length() > 2) ? VISIBLE : INVISIBLE);
					if (changeListener != null)
						changeListener.afterTextChanged(s);
				}
			});

			clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The external listener runs before the text is cleared, so it can still read
					// the old value.
					if (clearClickListener != null) {
						clearClickListener.onClick(v);
					}

					// Clearing triggers the TextWatcher above, which hides the button and sends
					// the empty text to changeListener.
					textField.setText("");
					DialogUtils.showKeyboard(textField);
				}
			});

			textField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// A non-null tag acts as a one-shot flag: the next focus change skips the
					// button update and resets the tag. Without a tag, focus shows the button for
					// any non-empty text.
					if (textField.getTag() == null) {
						clearButton.setVisibility((hasFocus && textField.getText().length() > 0) ? VISIBLE : INVISIBLE);
					} else {
						textField.setTag(null);
					}
				}
			});
		}
	}

	protected int getLayoutResId() {
		return R.layout.edit_field_auto_complete_mtrip;
	}

	public final Editable getText() {
		return textField.getText();
	}

	/** getText, under the name the forms use. */
	public final Editable getInputText() {
		return getText();
	}

	public final void setText(String text) {
		if (textField != null) {
			textField.setText(text);
		}
	}

	public final boolean isTextValid() {
		// Null-safe check for at least three characters, the same threshold the watcher uses for
		// the clear button.
		return textField != null && textField.getText() != null && textField.getText().toString().length() > 2;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only the inner text view and clear button change; the LinearLayout's own enabled state
		// is left as it was.
		this.textField.setEnabled(enabled);
		this.clearButton.setEnabled(enabled);
	}

	public final void setClearClickListener(View.OnClickListener listener) {
		clearClickListener = listener;
	}

	public final void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		this.textField.setOnItemClickListener(listener);
	}

	/**
	 * The bound requires both ListAdapter and Filterable, as AutoCompleteTextView needs both to
	 * filter suggestions.
	 */
	public final <T extends ListAdapter & Filterable> void setAdapter(T adapter)
	{
		this.textField.setAdapter(adapter);
	}

	public final void setChangeListener(TextChangeListener changeListener)
	{
		this.changeListener = changeListener;
	}
}
