package com.velbevik.view.fragment.dialog;

/**
 * Implemented by the activity hosting the category list to receive the chosen category.
 */
public interface CategorySelectListener
{
  /**
   * categoryId is -1 when the "All" row is chosen; subjectId is the subject the list was opened
   * for.
   */
  void onItemsChosen(int categoryId, int subjectId);
}
