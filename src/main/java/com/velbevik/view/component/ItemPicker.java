/*
 * ButtonStateController that mirrors the selected item's toString into a TextView. It also colours
 * IconTextView buttons with the enabled or disabled colour as their state changes.
 */
package com.velbevik.view.component;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemPicker<T> extends ButtonStateController<T> {
    protected TextView label;

    public ItemPicker(ArrayList<T> items,  View nextButton, View previousButton, int selected, TextView label) {
        super(items,nextButton, previousButton ,selected);
        this.label = label;
        if(label != null){
        	final T currentObject = getSelected();
        	if(currentObject != null)
	            this.label.setText(currentObject.toString());
        }
    }

    @Override
    public void refreshLabel() {
		// Unlike the other label updates, this one assumes that both the label and the selection
		// are non-null.
		this.label.setText(getSelected().toString());
	}
    
    @Override
    public void onItemChanged(){
        if(this.label != null){
            this.label.setText(getSelected().toString());
        }
    }

    @Override
    public void applyEnabled(View button, boolean enabled) {
    	// Only IconTextView buttons are recoloured, but every button has its enabled state set;
    	// applyItemState below behaves the same way.
    	if(button instanceof IconTextView){
    		if(enabled){
    	        ((IconTextView)button).setTextColor(this.enabledColor);
    		}else{
    	        ((IconTextView)button).setTextColor(this.disabledColor);
    		}
    	}
    	button.setEnabled(enabled);
    }

    @Override
    public final void applyItemState(View button, boolean toState) {
    	if(button instanceof IconTextView){
    		if(toState){
    	        ((IconTextView)button).setTextColor(this.enabledColor);
    		}else{
    	        ((IconTextView)button).setTextColor(this.disabledColor);
    		}
    	}
    	button.setEnabled(toState);
    }

	@Override
	public void setItemsAt(ArrayList<T> interests, int pos) {
		super.setItemsAt(interests, pos);
	    // The label is refreshed after super so it reflects the new list and position.
	    if(this.label != null){
            this.label.setText(getSelected().toString());
        }
	}

}
