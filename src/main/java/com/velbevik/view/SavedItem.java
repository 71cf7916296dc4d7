/*
 * Plain data record for one row of the saved items list.
 */
package com.velbevik.view;

public final class SavedItem {
  public String id;
  public String name;
  public boolean hasPhoto;
  public String photoUrl;
  public String type;
}
