package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The input layout of the app's text fields: it shows the field's label as its floating hint.
 */
public class TextInputLayoutM extends TextInputLayout {

	public TextInputLayoutM(Context context) {
		super(context);
	}

	public TextInputLayoutM(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextInputLayoutM(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Shows the label above the field. */
	public void a(CharSequence label) {
		setHint(label);
	}
}
