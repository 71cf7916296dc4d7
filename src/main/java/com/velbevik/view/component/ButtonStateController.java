package com.velbevik.view.component;

import android.content.Context;
import android.view.View;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

/**
 * Previous and next buttons that step through a list of items (or through anything the
 * subclass tracks, such as a web view's history), enabling each button only while there is
 * somewhere to go.
 */
public abstract class ButtonStateController<T> {

	protected final View previousButton;
	protected final View nextButton;
	protected int enabledColor;
	protected int disabledColor;
	protected ArrayList<T> items;
	private int selectedIndex;

	public ButtonStateController(ArrayList<T> items, View previousButton, View nextButton, int selected) {
		this.items = items;
		this.selectedIndex = selected;
		this.previousButton = previousButton;
		this.nextButton = nextButton;
		init();
		refreshButtons();
	}

	/**
	 * For subclasses without items; they set the button states themselves.
	 */
	public ButtonStateController(View previousButton, View nextButton, byte unused) {
		this.previousButton = previousButton;
		this.nextButton = nextButton;
		init();
	}

	private void init() {
		final View any = previousButton != null ? previousButton : nextButton;
		if (any != null) {
			final Context context = any.getContext();
			enabledColor = getEnabledColor(context);
			disabledColor = getDisabledColor(context);
		}
		if (previousButton != null)
			previousButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPrevious();
				}
			});
		if (nextButton != null)
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onNext();
				}
			});
	}

	protected int getEnabledColor(Context context) {
		return AppUtils.getColor(context, R.color.darkGreyColor);
	}

	protected int getDisabledColor(Context context) {
		return AppUtils.getColor(context, R.color.lightGreyColor);
	}

	public T getSelected() {
		return items != null && selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/** Selects the item at index; an index outside the items leaves the selection as it is. */
	public void selectItem(int index) {
		if (items == null || index < 0 || index >= items.size()) {
			return;
		}
		selectedIndex = index;
		refreshButtons();
		refreshLabel();
	}

	public void setItemsAt(ArrayList<T> items, int index) {
		this.items = items;
		this.selectedIndex = index;
		refreshButtons();
	}

	public void onNext() {
		if (items != null && selectedIndex < items.size() - 1) {
			selectedIndex++;
			refreshButtons();
			onItemChanged();
		}
	}

	public void onPrevious() {
		if (items != null && selectedIndex > 0) {
			selectedIndex--;
			refreshButtons();
			refreshLabel();
		}
	}

	/** Called after a step back or a selection; shows the selected item. */
	public void refreshLabel() {
	}

	/** Called after a step forward. */
	public void onItemChanged() {
	}

	protected final void refreshButtons() {
		updatePreviousState(previousButton, items != null && selectedIndex > 0);
		updateNextState(nextButton, items != null && selectedIndex < items.size() - 1);
	}

	public void updatePreviousState(View previousView, boolean hasPrevious) {
		if (previousView != null)
			applyEnabled(previousView, hasPrevious);
	}

	public void updateNextState(View nextView, boolean hasNext) {
		if (nextView != null)
			applyItemState(nextView, hasNext);
	}

	/** Shows the previous button's state. */
	public void applyEnabled(View button, boolean enabled) {
		button.setEnabled(enabled);
	}

	/** Shows the next button's state. */
	public void applyItemState(View button, boolean enabled) {
		button.setEnabled(enabled);
	}
}
