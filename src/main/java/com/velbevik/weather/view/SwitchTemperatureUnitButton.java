/*
 * Two-label switch between Fahrenheit and Celsius. Each click flips checked, and refreshColors
 * highlights Celsius when checked and Fahrenheit otherwise. It greys both labels while disabled
 * and reports the state to the registered listener. In edit mode nothing is inflated and
 * refreshColors does nothing.
 */
package com.velbevik.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.util.AppUtils;
import com.velbevik.view.component.CheckedListener;
import com.reor_global.barbados.guide.R;

public class SwitchTemperatureUnitButton extends LinearLayout
{
	private TextView fahrenheitText;
	private TextView celsiusText;

	boolean checked = false;
	private CheckedListener checkedChangeListener;

	public SwitchTemperatureUnitButton(Context context)
	{
		super(context);
		init();
	}

	public SwitchTemperatureUnitButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		if(!this.isInEditMode())
		{
			LayoutInflater.from(getContext()).inflate(R.layout.weather_switch_unit_layout, this, true);
			celsiusText = (TextView) findViewById(R.id.switchToCelsiusTV);
			fahrenheitText = (TextView) findViewById(R.id.switchToFahrenheitTV);
			setOnClickListener(new View.OnClickListener()
			{
				@Override
				public final void onClick(View view)
				{
					checked = !checked;
					refreshColors();
				}
			});
			// performClick flips checked to true through the click listener, then
			// setChecked(false) leaves the switch unchecked with Fahrenheit highlighted; no
			// listener is registered yet, so neither call notifies anyone.
			performClick();
			setChecked(false);
		}
	}

	final void refreshColors()
	{
		if(!this.isInEditMode())
		{
			if(!isEnabled())
			{
				celsiusText.setTextColor(AppUtils.getColor(getContext(), R.color.ultraLightGreyColor));
				fahrenheitText.setTextColor(AppUtils.getColor(getContext(), R.color.ultraLightGreyColor));
			}
			else
			{
				if(checked)
				{
					celsiusText.setTextColor(AppUtils.getColorStateList(getContext(), R.drawable._txt_icon_dark_gray_color));
					fahrenheitText.setTextColor(AppUtils.getColor(getContext(), R.color.ultraLightGreyColor));
				}
				else
				{
					fahrenheitText.setTextColor(AppUtils.getColorStateList(getContext(), R.drawable._txt_icon_dark_gray_color));
					celsiusText.setTextColor(AppUtils.getColor(getContext(), R.color.ultraLightGreyColor));
				}
			}

			fahrenheitText.invalidate();
			celsiusText.invalidate();
			invalidate();
			requestLayout();
			forceLayout();

			// The listener gets a null view and any exception it throws is swallowed. It fires on
			// every refresh, including setEnabled and a setChecked call that repeats the current
			// value.
			if(checkedChangeListener != null)
				try
				{
					checkedChangeListener.onCheckedChanged(null, checked);
				}
				catch(Exception e)
				{
				}
		}
	}

	public final void setChecked(boolean checked)
	{
		this.checked = checked;
		refreshColors();
	}

	public final void setFahrenheitText(String text)
	{
		fahrenheitText.setText(text);
		fahrenheitText.invalidate();
		celsiusText.invalidate();
		invalidate();
		requestLayout();
		forceLayout();
	}

	public final void setCelsiusText(String text)
	{
		celsiusText.setText(text);
		fahrenheitText.invalidate();
		celsiusText.invalidate();
		invalidate();
		requestLayout();
		forceLayout();
	}

	/**
	 * Recolors at once so the grey or highlight matches the new enabled state.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		refreshColors();
	}

	public final void setOnCheckedChangeListener(CheckedListener listener)
	{
		checkedChangeListener = listener;
	}
}
