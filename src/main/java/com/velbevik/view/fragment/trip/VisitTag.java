/*
 * Holds a list row's position, visit id, day, period and order; onListItemClick reads it from the
 * clicked row's view tag.
 */
package com.velbevik.view.fragment.trip;

class VisitTag {
   VisitTag() {
      
   }
    
   public int position,id;
   public int dayNumber,dayPeriod;
   protected int orderInPeriod;
   public boolean selected;
   
   public String toString() {
      return "position: "+position+" id "+id+" dayPeriod : "+dayPeriod+" dayNumber: "+dayNumber;
      
   }
}
