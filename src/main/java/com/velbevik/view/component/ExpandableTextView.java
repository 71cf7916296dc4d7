/*
 * Text view that can show a shortened copy of long text and animate its height open when tapped.
 * Everything hangs on the static expansionEnabled flag. It starts false and nothing in this class
 * sets it, so setText passes text straight through and no click listener is installed.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.velbevik.view.component.police.TextViewOpenSansLight;
import com.reor_global.barbados.guide.R;

public class ExpandableTextView extends TextViewOpenSansLight
{
	/**
	 * Shared by every instance, and read in both the constructor and setText.
	 */
	private static boolean expansionEnabled = false;
	private CharSequence collapsedText, fullText;
    private TextView.BufferType bufferType;
    private int maxLength;

	public ExpandableTextView(final Context context)
    {
        // The one-argument constructor passes null attributes to the two-argument one.
        this(context, null);
    }

    public ExpandableTextView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        if (ExpandableTextView.expansionEnabled)
        {
	        final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
	        // Defaults to 200 characters when the attribute is absent.
	        this.maxLength = arr.getInt(R.styleable.ExpandableTextView_maxLength, 200);
			arr.recycle();

	        this.setOnClickListener(new View.OnClickListener()
			{
	            @Override
	            public void onClick(final View v)
	            {
	            	// Only text that wraps past one line is animated.
	            	if (((TextView) v).getLineCount() > 1)
	            		expandView(((TextView) v));
				}
	        });
    	}
    }

    @Override
    public void setText(final CharSequence text, final TextView.BufferType type)
    {
    	if (!ExpandableTextView.expansionEnabled)
			super.setText(text, type);
		else
		{
	        this.fullText = text;
	        // Text no longer than maxLength is kept whole. Longer text is cut to indices
	        // 0..maxLength, then "..." is appended; for example, with maxLength 200 a
	        // 250-character text becomes 201 characters plus "...".
	        collapsedText = this.fullText == null || this.fullText.length() <= this.maxLength ? this.fullText : new SpannableStringBuilder(this.fullText, 0, this.maxLength + 1).append("...");
	        this.bufferType = type;
	        // fullText, collapsedText and bufferType must all be set before updateText picks one
	        // of them.
	        this.updateText();
        }
    }

	int cachedHeight = -1;
	int cachedWidth = -1;
	/**
	 * updateText shows collapsedText while this is true and fullText when false; nothing in the
	 * class changes it.
	 */
	boolean expanded = true;
	
	final void updateText()
	{
		super.setText(this.expanded ? this.collapsedText : this.fullText, this.bufferType);
	}

	public final void expandView(final View v)
	{
		// Captures the current height in pixels before the measure call below changes the measured
		// size.
		final int prevLines = v.getMeasuredHeight();
		
		v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
	    final Animation a = new Animation()
	    {
	        @Override
	        protected final void applyTransformation(final float interpolatedTime, final Transformation t)
	        {
	            // The height grows from the captured value by maxLength pixels times progress,
	            // then becomes MATCH_PARENT at the end. For example, a start of 120 with maxLength
	            // 200 gives 220 at the halfway point.
	            v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : this.initialHeight + (int)(ExpandableTextView.this.maxLength * interpolatedTime);
	            v.requestLayout();
	        }
	 
	        @Override
	        public final boolean willChangeBounds()
	        {
	            return true;
	        }
	        
	        // Initialised from the height captured before the measure call.
	        private final int initialHeight = prevLines;
	    };
	    
	    // The animation runs for 500 ms.
	    a.setDuration(500);
	    v.startAnimation(a);
	}

}
