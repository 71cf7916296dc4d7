/*
 * Toggle built from an inflated layout: a main button holding an icon text view and an instruction
 * text view. Callers set colours, optional icon texts and background resources, then call
 * setToggled to apply the set that matches the state. Click-listener and background-colour,
 * resource and drawable calls made on this layout go to the inner main button instead. In edit
 * mode nothing is inflated, and release clears the view and text references.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.reor_global.barbados.guide.R;

public class IconTextViewToggle extends LinearLayout
{
	/**
	 * -1 means unset; both backgrounds must be set before setToggled changes the background.
	 */
	protected int selectedBackgroundRes = -1;
	protected int unselectedBackgroundRes = -1;
	
	/**
	 * -1 is 0xFFFFFFFF, opaque white, so a colour that was never set paints the text white.
	 */
	private int selectedColor = -1;
	private int unselectedColor = -1;
	
	protected TextView instructionText;
	private TextView iconView;
	
	private String selectedText;
	private String unselectedText;

	private View mainButton;
	
	/**
	 * Holds the last state passed to setToggled; it is separate from View's own selected state.
	 */
	public boolean selected;

	public IconTextViewToggle(Context context)
	{
		super(context);
		initViews(context);
	}

	public IconTextViewToggle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	protected void initViews(Context context)
	{
		if (!this.isInEditMode())
		{
			LayoutInflater.from(context).inflate(R.layout.icon_text_view_toggle, this, true);
			this.mainButton = this.findViewById(R.id.mainButton);
			// Gives the inner button this layout's id, so a click listener checking v.getId() sees
			// the id declared for the toggle.
			this.mainButton.setId(this.getId());
			this.iconView = (TextView)this.findViewById(R.id.iconBtn);
			this.iconView.setTypeface(FontLoader.mtripFont(getContext().getApplicationContext()));
			
			this.instructionText = (TextView)this.findViewById(R.id.instructionTV);
			this.instructionText.setTypeface(FontLoader.robotoCondensedRegularFont(getContext().getApplicationContext()));
		}
	}

	public void setToggled(boolean toggled)
	{
		this.selected = toggled;
		// The background goes through the setBackgroundResource override, which forwards it to the
		// inner button.
		if (this.mainButton != null && this.selectedBackgroundRes != -1 && this.unselectedBackgroundRes != -1)
			this.setBackgroundResource(toggled ? this.selectedBackgroundRes : this.unselectedBackgroundRes);
		// The icon text is swapped only when both texts are set; otherwise the layout's own glyph
		// stays.
		if (!AppUtils.isBlankString(this.unselectedText) && !AppUtils.isBlankString(this.selectedText))
			this.iconView.setText(toggled ? this.selectedText : this.unselectedText);
		
		// The colour is applied to both views on every call, even when unset (-1).
		int color = toggled ? this.selectedColor : this.unselectedColor;
		if (this.iconView != null)
			this.iconView.setTextColor(color);
		if (this.instructionText != null)
			this.instructionText.setTextColor(color);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l)
	{
		// The listener is attached to the inner button, which is what receives the taps.
		if (this.mainButton != null)
			this.mainButton.setOnClickListener(l);
	}

	@Override
	public void setBackgroundColor(int color)
	{
		if (this.mainButton != null)
			this.mainButton.setBackgroundColor(color);
	}

	@Override
	public void setBackgroundResource(int resid)
	{
		// Forwards to the inner button; setToggled reaches this only after checking that
		// mainButton is non-null.
		this.mainButton.setBackgroundResource(resid);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable d)
	{
		if (this.mainButton != null)
			this.mainButton.setBackgroundDrawable(d);
	}

	public final void setSelectedBackground()
	{
		// Only records the drawable; it takes effect at the next setToggled once the unselected
		// background is also set.
		this.selectedBackgroundRes = R.drawable._dialog_button_validation_bkg;
	}
	
	public final void setUnselectedBackground()
	{
		this.unselectedBackgroundRes = R.drawable._dialog_button_cancel_bkg_no_border;
	}

	/**
	 * The instruction text shows at once, while the icon texts are used only on the next
	 * setToggled.
	 */
	public void setLabels(String instruction, String enabledText, String disabledText)
	{
		if (this.instructionText != null)
			this.instructionText.setText(instruction);
		this.selectedText = enabledText;
		this.unselectedText = disabledText;
	}

	public final void setUnselectedColor(int color)
	{
		this.unselectedColor = color;
	}

	public final void setSelectedColor(int color)
	{
		this.selectedColor = color;
	}

	/**
	 * Drops the view and text references. After this, setToggled skips the background and colour
	 * updates.
	 */
	public final void release()
	{
		this.mainButton = null;

		this.selectedText = null;
		this.unselectedText = null;

		this.iconView = null;
		this.instructionText = null;
	}

}
