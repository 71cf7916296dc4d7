package com.velbevik.view.fragment.dialog;

/**
 * A dialog listing the actions of a screen (add an item, fill an itinerary): a LoaderListDialogFragment
 * under the name its dialogs use. The pick goes to the ListItemSelectionListener host with the list
 * id and the action's id.
 */
public abstract class ActionListDialogFragment extends LoaderListDialogFragment {
}
