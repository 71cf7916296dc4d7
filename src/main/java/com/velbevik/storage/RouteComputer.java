/*
 * Computes a route between two points and stores it in a NotificationDatabase under a random
 * requestId, exposing resultCode, routeValid and totalDistance to the caller. computeRoute2 first
 * asks the database for a cached route. If there is none, it runs either a single walking search
 * or a transit search, which joins a walk to the transit entry, the transit legs and a walk from
 * the transit exit. Every search releases its router in a finally block, and cancel or reset
 * release it early and clear requestId.
 */
package com.velbevik.storage;

import android.content.Context;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.NotificationDatabase;
import com.velbevik.itinerary.RouteSearch;
import com.velbevik.itinerary.RouteSearchFallback;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.UUID;

public final class RouteComputer {
   public org.mapsforge.a.a.a_2 endPoint;
   public org.mapsforge.a.a.a_2 startPoint;
   /**
    * -1 before any search; afterwards it holds the router's result, or a string resource id naming
    * the failure.
    */
   public int resultCode;
   /**
    * False only when a cached route was found.
    */
   public boolean ready = true;
   public boolean routeValid = false;
   private String storagePath;
   private RouteSearchFallback router = null;
   private boolean cancelled;
   /**
    * Single-leg searches replace this value, while multi-leg searches add to it without resetting.
    */
   public double totalDistance = 0.0D;
   /**
    * computeRoute2 treats a non-null value after loadCachedRoute as a cache hit.
    */
   public volatile String requestId;

   public RouteComputer(Context ctx, AttractionDao dao) {
      StoragePaths storagePaths = StoragePaths.getInstance(ctx);
      this.storagePath = storagePaths.getTripRoutePath(dao) + "/";
      this.cancelled = false;
      this.resultCode = -1;
   }

   public final boolean isCancelled() {
      return this.cancelled;
   }

   public final boolean computeRoute2(Context context, org.mapsforge.a.a.a_2 fromPoint, org.mapsforge.a.a.a_2 toPoint, NotificationDatabase notificationDatabase, boolean inPOISearchMode) {
      boolean success = true;
      this.endPoint = toPoint;
      this.startPoint = fromPoint;
      this.ready = true;

      if (notificationDatabase != null) {
         notificationDatabase.loadCachedRoute(toPoint, fromPoint, inPOISearchMode, this);
         if (this.requestId != null) {
            this.ready = false;
            return success;
         }
      }

      if (inPOISearchMode) {
         success = this.computeMultiLeg(context, fromPoint, toPoint, notificationDatabase);
      } else {
         success = this.computeSingleLeg(context, fromPoint, toPoint, notificationDatabase);
      }
      return success;
   }

   private boolean computeMultiLeg(Context context, org.mapsforge.a.a.a_2 fromPoint, org.mapsforge.a.a.a_2 toPoint, NotificationDatabase notificationDatabase) {
      ArrayList  paths = new ArrayList ();
      ArrayList  instructions = new ArrayList ();

      try {
         this.requestId = UUID.randomUUID().toString();
         RouteSearch routeSearch = new RouteSearch(context, this.storagePath);
         this.router = routeSearch;
         ArrayList  transitPaths = new ArrayList ();
         ArrayList  transitInstructions = new ArrayList ();

         // cancelled is never set back to false, so after a cancel or a failure each routing step
         // here is skipped.
         if (!this.cancelled) {
            new DebugLog("  computeRoute ");
            // Endpoints are passed as (toPoint, fromPoint) throughout.
            routeSearch.setTransitEndpoints(toPoint, fromPoint);
            routeSearch.computeTransitRoute(transitPaths, transitInstructions);
         }

         this.totalDistance += routeSearch.transitLength;
         // When there is no transit path, a single walk is computed, and resultCode is replaced by
         // the no-public-transport message when the search reports none.
         if (transitPaths.isEmpty()) {
            transitPaths.clear();
            transitInstructions.clear();
            if (!this.cancelled) {
               this.resultCode = routeSearch.computeRoute(paths, instructions);
            }

            // Example: a routeLength of 400 adds 5 to totalDistance.
            this.totalDistance += routeSearch.routeLength / 80.0D;
            if (!routeSearch.hasPublicTransport()) {
               this.resultCode = R.string.No_public_transport_near_POI;
            }

            this.deliverResult(notificationDatabase, paths, instructions, false, toPoint, fromPoint);
         } else {
            // When transit is found, the first walk ends at transitEntry, the transit legs are
            // appended, and a walk from transitExit is added. Only the last leg's resultCode
            // reaches deliverResult.
            this.router.setEndpoints(toPoint, fromPoint);
            routeSearch.setEndPoint(routeSearch.transitEntry);
            if (!this.cancelled) {
               this.resultCode = routeSearch.computeRoute(paths, instructions);
            }

            this.totalDistance += routeSearch.routeLength / 80.0D;
            paths.addAll(transitPaths);
            instructions.addAll(transitInstructions);
            routeSearch.setEndpoints(routeSearch.transitExit, fromPoint);
            if (!this.cancelled) {
               this.resultCode = routeSearch.computeRoute(paths, instructions);
            }

            this.totalDistance += routeSearch.routeLength / 80.0D;
            this.deliverResult(notificationDatabase, paths, instructions, true, toPoint, fromPoint);
         }

         AppPreferences.setCurrentDirection(-1, context);
      } catch (Exception ex) {
         this.cancelled = true;
         AppUtils.logException(ex, false);
         return false;
      } finally {
         paths.clear();
         instructions.clear();
         this.releaseRouter();
      }

      return true;
   }

   private boolean computeSingleLeg(Context context, org.mapsforge.a.a.a_2 fromPoint, org.mapsforge.a.a.a_2 toPoint, NotificationDatabase notificationDatabase) {
      ArrayList<org.mapsforge.a.a.a_2> paths = new ArrayList<>();
      ArrayList<RouteInstruction> instructions = new ArrayList<>();

      try {
         this.releaseRouter();
         this.requestId = UUID.randomUUID().toString();
         new DebugLog("  computeRoute(paths, instructions)  ");
         this.router = new RouteSearchFallback(context, this.storagePath);
         this.router.setEndpoints(toPoint, fromPoint);
         this.resultCode = this.router.computeRoute(paths, instructions);
         this.totalDistance = this.router.routeLength / 80.0D;
         this.deliverResult(notificationDatabase, paths, instructions, false, toPoint, fromPoint);
         AppPreferences.setCurrentDirection(-1, context);
      } catch (Exception ex) {
         this.cancelled = true;
         AppUtils.logException(ex, false);
         return false;
      } finally {
         paths.clear();
         instructions.clear();
         this.releaseRouter();
      }

      return true;
   }

   private void deliverResult(NotificationDatabase db, ArrayList<org.mapsforge.a.a.a_2> paths, ArrayList<RouteInstruction> instructions, boolean isMultiLeg, org.mapsforge.a.a.a_2 toPoint, org.mapsforge.a.a.a_2 fromPoint) {
      // Zero from the router means failure: it is replaced by a message id and nothing is saved.
      if (this.resultCode == 0) {
         this.resultCode = R.string.We_cannot_calculate_the_routing_between_the_specified_locations;
         this.routeValid = false;
      } else {
         // Without a database, the route is not persisted but is still marked valid.
         if (db != null) {
            db.saveRoute(this, this.requestId, isMultiLeg);
            db.savePaths(paths, this.requestId, fromPoint, toPoint);
            db.saveInstructions(instructions, this.requestId);
         }
         paths.clear();
         instructions.clear();
         this.routeValid = true;
      }
   }

   private void releaseRouter() {
      // Repeated calls do nothing once the router is released.
      if (this.router != null) {
         this.router.release();
         this.router = null;
      }
   }

   public final void cancel() {
      this.cancelled = true;
      this.requestId = null;
      this.releaseRouter();
   }

   /**
    * Like cancel, but also drops the storage path.
    */
   public final void reset() {
      this.cancelled = true;
      this.requestId = null;
      this.releaseRouter();
      this.storagePath = null;
   }
}
