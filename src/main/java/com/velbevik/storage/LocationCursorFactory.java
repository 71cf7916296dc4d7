/*
 * CursorSource that ignores every argument except the query text and the DAO. It searches
 * attractions by that text near the location given at construction.
 */
package com.velbevik.storage;

import android.database.Cursor;
import android.location.Location;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public final class LocationCursorFactory implements CursorSource {
   private Location location;

   public LocationCursorFactory(Location loc) {
      this.location = loc;
   }

   @Override
   public final Cursor queryCursor(ArrayList <Integer> attractionIds, int languageCode, String sourceName, Date maxDate, Date minDate, AttractionDao attractionDao, int cursorFlags, String query, int position, Object extras, int id, String columns) {
      Cursor ret = null;

      try {
         org.mapsforge.a.a.a_2 loc = null;
         // Without a location, the search runs with a null position.
         if (this.location != null) {
            loc = new org.mapsforge.a.a.a_2(this.location);
         }

         ret = attractionDao.searchAttractions(query, loc);
      } catch (Exception ex) {
         AppUtils.logException(ex, false);
      }

      // Null when the search throws.
      return ret;
   }
}
