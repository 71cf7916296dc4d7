/*
 * One step of a route: maneuver, travel mode, distance, point, and up to three names held as ids.
 * getInstructionText resolves those ids to text once, using string resources, the metro line map,
 * or AttractionDao street and station names. It then formats a localized sentence for the
 * maneuver. getIconGlyph maps the maneuver to a one-character code.
 */
package com.velbevik.storage;

import android.content.Context;

import com.velbevik.enums.ManeuverType;
import com.velbevik.enums.TravelMode;
import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

import java.util.HashMap;

public final class RouteInstruction {
   public TravelMode travelMode;
   public ManeuverType maneuver;
   /**
    * Name ids use -1 for no name; resolution turns a negative id into an empty string.
    */
   public int name2Id = -1;
   public int name3Id = -1;
   public double distance = 0.0D;
   public org.mapsforge.a.a.a_2 point;
   public int name1Id = -1;
   public String name1;
   public String name2;
   public String name3;
   /**
    * Set only after all three names resolve, so later calls reuse them even with another context
    * or DAO. A failure during resolution leaves it false, and the next call retries.
    */
   private boolean namesResolved = false;

   @Override
   public final String toString() {
      // Empty when there is no maneuver and no names.
      return this.maneuver == null && this.name1 == null && this.name2 == null && this.name3 == null ? "" : "Instruction: " + this.maneuver + " distance :" + this.distance + " name1: " + this.name1 + " name2: " + this.name2 + " name3: " + this.name3;
   }

   /**
    * CONTINUE and HEAD share one code, and the four station maneuvers share another; a null or
    * unlisted maneuver gives an empty string.
    */
   public final String getIconGlyph() {
      if (this.maneuver != null) {
         switch(this.maneuver) {
         case LEFT:
            return "l";
         case RIGHT:
            return "m";
         case CONTINUE:
         case HEAD:
            return "n";
         case SLIGHT_LEFT:
            return "o";
         case SLIGHT_RIGHT:
            return "p";
         case TAKEMETRO:
            return "4";
         case ENTER:
         case EXIT:
         case TRANSIT:
         case STOP:
            return "5";
         }
      }
      return "";
   }

   public final String getInstructionText(Context context, AttractionDao attractionDao) {
      String ins = "";
      try {
         if (!this.namesResolved) {
            // True when name1Id is one of the eight compass-direction string ids; name1 then comes
            // straight from resources instead of a lookup.
            boolean convertTo = this.name1Id == R.string.NORTH || this.name1Id == R.string.SOUTH || this.name1Id == R.string.NORTH_EAST || this.name1Id == R.string.NORTH_WEST || this.name1Id == R.string.EAST || this.name1Id == R.string.WEST || this.name1Id == R.string.SOUTH_WEST || this.name1Id == R.string.SOUTH_EAST;
            if (this.maneuver == ManeuverType.TAKEMETRO) {
               // Requires a non-null attractionDao; with null, this call throws and the method
               // returns an empty string.
               HashMap map = attractionDao.getMetroNumToLine(context);
               if (convertTo) {
                  this.name1 = context.getString(this.name1Id);
               } else {
                  // The map is keyed by the decimal string of the id, so id 7 is looked up as "7".
                  this.name1 = this.name1Id >= 0 ? (String)map.get(Integer.valueOf(this.name1Id).toString()) : "";
               }
               if (this.name2Id >= 0) {
                  // In metro instructions, walking names come from the line map and other modes
                  // use station names.
                  if (this.travelMode == TravelMode.WALK) {
                     this.name2 = (String)map.get(Integer.valueOf(this.name2Id).toString());
                  } else if (attractionDao != null) {
                     this.name2 = attractionDao.getStationName(this.name2Id);
                  }
               } else {
                  this.name2 = "";
               }

               if (this.name3Id >= 0) {
                  if (this.travelMode == TravelMode.WALK) {
                     this.name3 = (String)map.get(Integer.valueOf(this.name3Id).toString());
                  } else if (attractionDao != null) {
                     this.name3 = attractionDao.getStationName(this.name3Id);
                  }
               } else {
                  this.name3 = "";
               }
            } else {
               if (convertTo) {
                  this.name1 = context.getString(this.name1Id);
               } else if (this.name1Id >= 0 && attractionDao != null) {
                  if (this.travelMode == TravelMode.WALK) {
                     this.name1 = attractionDao.getStreetName(this.name1Id);
                  } else {
                     this.name1 = attractionDao.getStationName(this.name1Id);
                  }
               } else {
                  this.name1 = "";
               }

               if (this.name2Id >= 0 && attractionDao != null) {
                  if (this.travelMode == TravelMode.WALK) {
                     this.name2 = attractionDao.getStreetName(this.name2Id);
                  } else {
                     this.name2 = attractionDao.getStationName(this.name2Id);
                  }
               } else {
                  this.name2 = "";
               }

               if (this.name3Id >= 0 && attractionDao != null) {
                  if (this.travelMode == TravelMode.WALK) {
                     this.name3 = attractionDao.getStreetName(this.name3Id);
                  } else {
                     this.name3 = attractionDao.getStationName(this.name3Id);
                  }
               } else {
                  this.name3 = "";
               }
            }
            this.namesResolved = true;
         }

         if (this.maneuver == ManeuverType.HEAD) {
            // HEAD adds name2 as the street only when it is non-empty.
            if (this.name2.equals("")) {
               ins = context.getString(R.string.Head_STRING, this.name1);
            } else {
               ins = context.getString(R.string.Head_STRING_on_STRING, this.name1, this.name2);
            }
         } else if (this.maneuver == ManeuverType.CONTINUE) {
            if (this.name1.equals("")) {
               ins = context.getString(R.string.Continue);
            } else {
               ins = context.getString(R.string.Continue_onto_STRING, this.name1);
            }
         } else if (this.maneuver == ManeuverType.RIGHT) {
            String right = context.getString(R.string.Right);
            if (this.name1.equals("")) {
               ins = context.getString(R.string.Turn_STRING, right);
            } else {
               ins = context.getString(R.string.Turn_STRING_at_STRING, right, this.name1);
            }
         } else if (this.maneuver == ManeuverType.LEFT) {
            String left = context.getString(R.string.Left);
            // Unlike the other turns, LEFT also treats a lone newline as no name.
            if (!this.name1.equals("") && !this.name1.equals("\n")) {
               ins = context.getString(R.string.Turn_STRING_at_STRING, left, this.name1);
            } else {
               ins = context.getString(R.string.Turn_STRING, left);
            }
         } else if (this.maneuver == ManeuverType.SLIGHT_LEFT) {
            String left = context.getString(R.string.Left);
            if (this.name1.equals("")) {
               ins = context.getString(R.string.Slight_STRING, left);
            } else {
               ins = context.getString(R.string.Slight_STRING_at_STRING, left, this.name1);
            }
         } else if (this.maneuver == ManeuverType.SLIGHT_RIGHT) {
            String right = context.getString(R.string.Right);
            if (this.name1.equals("")) {
               ins = context.getString(R.string.Slight_STRING, right);
            } else {
               ins = context.getString(R.string.Slight_STRING_at_STRING, right, this.name1);
            }
         } else if (this.maneuver == ManeuverType.ENTER) {
            // ENTER, EXIT, STOP and TRANSIT insert name1 as the station name.
            ins = context.getString(R.string.Enter_Metro_at_Station_STRING, this.name1);
         } else if (this.maneuver == ManeuverType.EXIT) {
            ins = context.getString(R.string.Stop_and_Exit_Metro_at_Station_STRING, this.name1);
         } else if (this.maneuver == ManeuverType.STOP) {
            ins = context.getString(R.string.Stop_at_Station_STRING, this.name1);
         } else if (this.maneuver == ManeuverType.TAKEMETRO) {
            // The direction is shown only when name2 is non-null and non-empty.
            if (this.name2 != null && this.name2.length() > 0) {
               ins = context.getString(R.string.Take_line_STRING_direction_STRING, this.name1, this.name2);
            } else {
               ins = context.getString(R.string.Take_line_STRING, this.name1);
            }
         } else if (this.maneuver == ManeuverType.TRANSIT) {
            ins = context.getString(R.string.Transit_to_Station_STRING, this.name1);
         }
      } catch (Exception ex) {
         AppUtils.logException(ex, false);
      }

      // A null maneuver, or one without a branch above, also yields an empty string.
      return ins;
   }
}
