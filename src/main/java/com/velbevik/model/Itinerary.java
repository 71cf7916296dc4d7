/*
 * Holds a trip's stops and reorders them into a shorter visiting sequence starting from origin.
 * optimizeRoute groups nearby stops into clusters and orders the clusters: nearest neighbour when
 * there are up to four, cheapest insertion run twice when there are more. It then improves that
 * order with pairwise swaps, orders the stops inside each cluster, flattens the clusters back into
 * stops and runs an adjacent-swap pass. Cluster-level costs treat the trip as a loop, so both the
 * first and the last cluster are measured to origin. groupStopsByCategory separately splits stops
 * into per-category lists, and the distance helpers fall back to MAX_DISTANCE when nothing can be
 * measured.
 */
package com.velbevik.model;

import com.velbevik.enums.Category;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.mapsforge.a.a.a_2;

/**
 * Ordered collection of {@code Poi} elements
 */
public final class Itinerary
{
    //Stops closer than this to a cluster are added to it
    private static final double POI_CLUSTERING_RADIUS = 500.0;

    //Clusters closer than this to each other are merged
    private static final double CLUSTER_MERGE_RADIUS = 500.0;

    /**
     * Start value for minimum searches in optimizeRoute: a distance at or above it is never
     * picked. It is below MAX_DISTANCE, so a helper returning MAX_DISTANCE never beats it either,
     * and such searches end at their fallback index.
     */
    private static final double BIG_NUMBER = 1000000;

    //Returned by distance helpers when nothing can be measured
    private static final double MAX_DISTANCE = 100000000;

    public Integer                             tripId;
    /**
     * Visiting order; optimizeRoute rewrites this list in place and groupStopsByCategory reads it
     * in this order.
     */
    public ArrayList<Poi>                      stops;
    /**
     * Filled only by groupStopsByCategory, which clears it first; addStop and removeStop do not
     * update it.
     */
    public HashMap<Category, ArrayList<Poi>>   stopsByCategory;
    public Category                            category;
    /**
     * Grows through addDistance; optimizeRoute does not recompute it after reordering.
     */
    public double                              distance;
    public Date                                date;
    /**
     * Per-categoryId stop tally kept by addStop and removeStop; reordering leaves it as is because
     * no stop is added or dropped.
     */
    public IntMap                              stopCounts;

    //Initial location
    a_2                                        origin;

    /**
     * Leaves stops, stopsByCategory and stopCounts null, so addStop, optimizeRoute and
     * groupStopsByCategory need the other constructor or fields set by the caller.
     */
    public Itinerary()
    {
    }

    /**
     * Only this constructor creates the collections; distance is the starting value that
     * addDistance adds to.
     */
    public Itinerary(a_2 start, int tripId, double distance, Date date, Category category)
    {
        this.tripId = tripId;
        this.origin = start;
        this.distance = distance;
        this.category = category;
        this.date = date;
        stops = new ArrayList<>();
        stopsByCategory = new HashMap<>();
        stopCounts = new IntMap();
    }

    public final void addDistance(double distance)
    {
        this.distance += distance;
    }

    public final void addStop(Poi stop)
    {
        // The count is raised before the append, and the same Poi can be added twice and is then
        // counted twice.
        stopCounts.put(stop.categoryId, stopCounts.getInteger(stop.categoryId) + 1);
        stops.add(stop);
    }

    public final void removeStop(Poi stop)
    {
        // Precondition: stop is in stops, found through equals by indexOf; only its first
        // occurrence is removed, and its category count drops by one.
        stopCounts.put(stop.categoryId, stopCounts.getInteger(stop.categoryId) - 1);
        int index = stops.indexOf(stop);
        stops.remove(index);
    }

    //rearrange stops to minimize total distance
    public final void optimizeRoute()
    {
        // Guarantees at least one cluster later, which the get(0) and get(minIndex) calls rely on.
        if(stops.size() == 0)
            return;

        double dist1;
        double dist2;
        double minDist;
        int minIndex;

        //split all stops into clusters within POI_CLUSTERING_RADIUS from each other

        //ArrayList of cluster arrays
        ArrayList<ArrayList<Poi>>  stops2 = new ArrayList<>();
        StringBuilder tag = new StringBuilder();
        tag.append(tripId).append(" ");

        AppUtils.logDebug();
        // Single pass in stop order: each stop joins the closest existing cluster within
        // POI_CLUSTERING_RADIUS or opens a new one. The result therefore depends on list order,
        // and a cluster can grow wider than the radius.
        for(Poi p : stops)
        {
            minDist = POI_CLUSTERING_RADIUS;
            minIndex = -1;

            //find which cluster is closest
            int t = 0;

            for(ArrayList<Poi> l2 : stops2)
            {
                // minDistanceToStops skips members with exactly the same coordinates, so a stop
                // whose only close neighbours share its position sees MAX_DISTANCE and opens its
                // own cluster; the merge step below joins those again because minDistanceBetween
                // does not skip them.
                dist1 = minDistanceToStops(p, l2);
                // With <= a tie goes to the later cluster, and a distance of exactly 500 still
                // joins.
                if(dist1 <= minDist)
                {
                    minDist = dist1;
                    minIndex = t;
                }
                t++;
            }

            //create new cluster or add stop to existing cluster
            if(minIndex == -1)
            {
                ArrayList<Poi> l = new ArrayList<>();
                l.add(p);
                stops2.add(l);
            }
            else
                stops2.get(minIndex).add(p);
        }

        //merge clusters that are within CLUSTER_MERGE_RADIUS from each other
        int wasMerge = 1;

        // Repeats whole scans until one finds no pair of distinct clusters within
        // CLUSTER_MERGE_RADIUS; each scan merges at most one pair.
        while(wasMerge != 0)
        {
            wasMerge = 0;
            for(ArrayList<Poi> arr1 : stops2)
            {
                for(ArrayList<Poi> arr2 : stops2)
                {
                    // arr1 != arr2 compares references, so two distinct clusters with equal
                    // contents are still tested against each other.
                    if((arr1 != arr2) && (minDistanceBetween(arr1, arr2) <= CLUSTER_MERGE_RADIUS))
                    {
                        //merge arrays
                        wasMerge = 1;
                        arr1.addAll(arr2);
                        // Removing from stops2 while it is being iterated would break the
                        // enhanced-for iterators, hence the break out of both loops and a fresh
                        // scan.
                        stops2.remove(arr2);
                        break;
                    }
                }

                if(wasMerge != 0)
                    break;
            }
        }

        //sort clusters
        ArrayList<ArrayList<Poi>> stopsFinal = new ArrayList<>();
        dist1 = BIG_NUMBER;
        dist2 = BIG_NUMBER;
        minIndex = -1;
        int minIndex2 = -1;
        double dist = 0;

        //few clusters: start with the cluster closest to origin, then always take the one closest to the previous
        if(stops2.size() <= 4)
        {
            //find closest cluster to origin
            for(int t = 0; t < stops2.size(); t++)
            {
                // If origin is null every cluster measures MAX_DISTANCE, above the BIG_NUMBER
                // start in dist2, so nothing is picked and the fallback below takes cluster 0; the
                // same happens when every cluster lies at least BIG_NUMBER away.
                dist1 = minDistanceFromOrigin(origin, stops2.get(t));
                if(dist1 < dist2)
                {
                    dist2 = dist1;
                    minIndex = t;
                }
            }

            if(minIndex == -1)
                minIndex = 0;

            stopsFinal.clear();
            stopsFinal.add(stops2.get(minIndex));
            stops2.remove(minIndex);

            //repeat for each remaining cluster - find closest to last added cluster
            while(stops2.size() > 0)
            {
                // Greedy step: each remaining cluster is measured to the last one placed and the
                // nearest is appended; with strict < the earlier index wins a tie.
                minDist = BIG_NUMBER;
                minIndex2 = -1;

                //find which cluster is closest
                for(int t = 0; t < stops2.size(); t++)
                {
                    dist = minDistanceBetween(stopsFinal.get(stopsFinal.size() - 1) , stops2.get(t));
                    if(dist < minDist)
                    {
                        minDist = dist;
                        minIndex2 = t;
                    }
                }

                if(minIndex2 == -1)
                   minIndex2 = 0;

                stopsFinal.add(stops2.get(minIndex2));
                stops2.remove(minIndex2);
            }

            stops2.clear();
        }
        //many clusters: insert each cluster where it adds least, done twice
        else
        {
            // Cheapest insertion starts from stops2's first cluster, not the one nearest origin,
            // and inserts every other cluster where the route grows least. Positions run from 0,
            // before the first cluster, to stopsFinal.size(), after the last.
            stopsFinal.clear();
            stopsFinal.add(stops2.get(0));
            stops2.remove(0);

            int tl;
            int insertPos;

            //place each cluster into best position with less impact on total distance
            for(ArrayList<Poi> l2 : stops2)
            {
                tl = 0;
                insertPos = -1;
                dist1 = BIG_NUMBER;

                //try each position and see which one changes total distance the least
                while(tl <= stopsFinal.size())
                {
                    if(tl == 0)
                    {
                        // Inserting in front replaces the origin-to-first leg with origin-to-new
                        // plus new-to-first.
                        dist2 = -minDistanceFromOrigin(origin, stopsFinal.get(0)) + minDistanceFromOrigin(origin, l2) + minDistanceBetween(l2, stopsFinal.get(0));
                        if(dist2 < dist1)
                        {
                            dist1 = dist2;
                            insertPos = tl;
                        }
                    }
                    else
                    {
                        if(tl == stopsFinal.size())
                        {
                            // Appending after the last cluster replaces the last-to-origin leg
                            // with new-to-last plus new-to-origin, so this cost model closes the
                            // loop back to origin.
                            dist2 = -minDistanceFromOrigin(origin, stopsFinal.get(stopsFinal.size() - 1)) + minDistanceFromOrigin(origin, l2)
                                    + minDistanceBetween(l2, stopsFinal.get(stopsFinal.size() - 1));
                            if(dist2 < dist1)
                            {
                                dist1 = dist2;
                                insertPos = tl;
                            }
                        }
                        else
                        {
                            // Between tl-1 and tl the old edge is replaced by two. E.g. 300
                            // between the neighbours, 100 to the new cluster and 250 from it gives
                            // 100 + 250 - 300 = 50. Strict < keeps the earliest of equal-cost
                            // positions.
                            dist2 = -minDistanceBetween(stopsFinal.get(tl - 1), stopsFinal.get(tl)) + minDistanceBetween(stopsFinal.get(tl - 1), l2)
                                    + minDistanceBetween(l2, stopsFinal.get(tl));
                            if(dist2 < dist1)
                            {
                                dist1 = dist2;
                                insertPos = tl;
                            }
                        }
                    }

                    tl++;
                }

                if(insertPos == -1)
                    insertPos = 0;

                stopsFinal.add(insertPos, l2);
            }

            // Second insertion pass over the first pass's order, again starting from its first
            // cluster, so each cluster is placed again among better-ordered neighbours.
            stops2.clear();
            stops2.addAll(stopsFinal);
            stopsFinal.clear();
            stopsFinal.add(stops2.get(0));
            stops2.remove(0);

            //place each cluster into best position with less impact on total distance
            for(ArrayList<Poi> l2 : stops2)
            {
                tl = 0;
                insertPos = -1;
                dist1 = BIG_NUMBER;

                //try each position and see which one changes total distance the least
                while(tl <= stopsFinal.size())
                {
                    if(tl == 0)
                    {
                        dist2 = -minDistanceFromOrigin(origin, stopsFinal.get(0)) + minDistanceFromOrigin(origin, l2) + minDistanceBetween(l2, stopsFinal.get(0));
                        if(dist2 < dist1)
                        {
                            dist1 = dist2;
                            insertPos = tl;
                        }
                    }
                    else
                    {
                        if(tl == stopsFinal.size())
                        {
                            dist2 = -minDistanceFromOrigin(origin, stopsFinal.get(stopsFinal.size() - 1)) + minDistanceFromOrigin(origin, l2)
                                    + minDistanceBetween(l2, stopsFinal.get(stopsFinal.size() - 1));
                            if(dist2 < dist1)
                            {
                                dist1 = dist2;
                                insertPos = tl;
                            }
                        }
                        else
                        {
                            dist2 = -minDistanceBetween(stopsFinal.get(tl - 1), stopsFinal.get(tl)) + minDistanceBetween(stopsFinal.get(tl - 1), l2)
                                    + minDistanceBetween(l2, stopsFinal.get(tl));
                            if(dist2 < dist1)
                            {
                                dist1 = dist2;
                                insertPos = tl;
                            }
                        }
                    }

                    tl++;
                }

                if(insertPos == -1)
                    insertPos = 0;

                stopsFinal.add(insertPos, l2);
            }

            stops2.clear();
        }

        double totalDist;
        boolean hasImproved;
        double newTotalDist;
        int besti;
        int bestj;

        //2-opt pass over the cluster order
        if(stopsFinal.size() > 2)
        {
            hasImproved = true;

            while (hasImproved)
            {
                // Loop cost: origin to first cluster, last cluster back to origin, and every
                // adjacent cluster pair measured by their nearest members.
                totalDist = 0;

                totalDist += minDistanceFromOrigin(origin, stopsFinal.get(0));
                totalDist += minDistanceFromOrigin(origin, stopsFinal.get(stopsFinal.size() - 1));
                for(int el = 0; el < (stopsFinal.size() - 1); el++)
                    totalDist += minDistanceBetween(stopsFinal.get(el), stopsFinal.get(el + 1));

                // вращать репер и заменять ребра, пока мы не найдем такой, который улучшит дистанцию
                hasImproved = false;
                newTotalDist = totalDist;
                besti = -1;
                bestj = -1;

                // k starts at 1, so the first cluster stays put. Each candidate exchanges only the
                // two clusters at k and l, measures the whole loop, swaps them back, and the best
                // strictly shorter pair is kept.
                for(int k = 1; k < stopsFinal.size() - 1; k++)
                {
                    for(int l = k + 1; l < stopsFinal.size(); l++)
                    {
                        // reverse
                        swapElements(stopsFinal, k, l);

                        dist = minDistanceFromOrigin(origin, stopsFinal.get(0));
                        dist += minDistanceFromOrigin(origin, stopsFinal.get(stopsFinal.size() - 1));

                        for(int el = 0; el < (stopsFinal.size() - 1); el++)
                            dist += minDistanceBetween(stopsFinal.get(el), stopsFinal.get(el + 1));

                        if(dist < newTotalDist)
                        {
                            //We have improvement
                            hasImproved = true;
                            newTotalDist = dist;
                            besti = k;
                            bestj = l;
                        }

                        // reverse
                        swapElements(stopsFinal, k, l);
                    }
                }

                if(hasImproved)
                {
                    // Only the single best swap per round is applied; rounds repeat until no swap
                    // shortens the loop.
                    swapElements(stopsFinal, besti, bestj);

                    tag = new StringBuilder();
                    tag.append(besti).append(":").append(bestj);
                    AppUtils.logDebug();
                }
            }
        }

        int routeCount = stopsFinal.size();
        tag = new StringBuilder();
        tag.append(stopsFinal.size());
        AppUtils.logDebug();
        tag = new StringBuilder();
        tag.append(routeCount);
        AppUtils.logDebug();
        AppUtils.logDebug();

        //order the stops inside each cluster
        for(int route = 0; route < routeCount; route++)
        {
            AppUtils.logDebug();
            //check direction
            dist1 = BIG_NUMBER;
            minIndex = -1;
            int t = 0;

            // Each cluster's entry stop is chosen against the previous cluster's last stop, which
            // is already final because clusters are processed in order; the first cluster is
            // measured against origin.
            ArrayList<Poi> sList = stopsFinal.get(route);

            for(Poi poi : sList)
            {
                if(route == 0)
                {
                    dist = poi.distanceTo(origin);
                    if(dist < dist1)
                    {
                        dist1 = dist;
                        minIndex = t;
                    }
                }
                else
                {
                    dist = poi.distanceTo(stopsFinal.get(route - 1).get(stopsFinal.get(route - 1).size() - 1));
                    if(dist < dist1)
                    {
                        dist1 = dist;
                        minIndex = t;
                    }
                }

                t++;
            }

            //move the closest poi to the front
            if(minIndex != -1)
            {
                // The entry stop moves to index 0 and is skipped by the exit search below; if
                // every distance is at least BIG_NUMBER nothing moves.
                Poi p = sList.get(minIndex);
                sList.remove(minIndex);
                sList.add(0, p);
            }

            if(sList.size() > 2)
            {
                AppUtils.logDebug();

                //move the poi leading best to the next cluster (or farthest from origin for the last one) to the end
                minDist = (route == stopsFinal.size() - 1) ? 0 : BIG_NUMBER;
                minIndex = -1;
                t = 0;

                for(Poi poi : sList)
                {
                    if(t == 0)
                    {
                        t++;
                        continue;
                    }

                    // For the last cluster the exit is the stop farthest from origin, since the
                    // search starts at 0 and uses >. Otherwise it is the stop nearest the next
                    // cluster, found through minDistanceToStops, which ignores members at
                    // identical coordinates.
                    if(route == stopsFinal.size() - 1)
                    {
                        dist = poi.distanceTo(origin);
                        if(dist > minDist)
                        {
                            minDist = dist;
                            minIndex = t;
                        }
                    }
                    else
                    {
                        dist = minDistanceToStops(poi, stopsFinal.get(route + 1));
                        if(dist < minDist)
                        {
                            minDist = dist;
                            minIndex = t;
                        }
                    }

                    t++;
                }

                if(minIndex != -1)
                {
                    Poi p2 = sList.get(minIndex);
                    sList.remove(minIndex);
                    // Appended at the end, so the cluster now runs from its entry stop to the
                    // chosen exit stop.
                    sList.add(p2);
                    tag = new StringBuilder();
                    tag.append(p2.dbId);
                    AppUtils.logDebug();
                }
            }

            if(sList.size() > 3)
            {
                // Swap improvement for clusters of four or more stops, scored as an open path with
                // no origin legs. k stays below size-2 and l below size-1, so neither the entry at
                // index 0 nor the exit at the end is moved.
                hasImproved = true;

                while (hasImproved)
                {
                    totalDist = 0;
                    for(int el = 0; el < (sList.size() - 1); el++)
                        totalDist += sList.get(el).distanceTo(sList.get(el + 1));

                    // вращать репер и заменять ребра, пока мы не найдем такой, который улучшит дистанцию
                    hasImproved = false;
                    besti = -1;
                    bestj = -1;

                    for(int k = 1; k < sList.size() - 2; k++)
                    {
                        for(int l = k + 1; l < sList.size() - 1; l++)
                        {
                            if(l == k)
                                continue;

                            dist = 0;

                            //reverse
                            swapElements(sList, k, l);

                            for(int el = 0; el < (sList.size() - 1); el++)
                                dist += sList.get(el).distanceTo(sList.get(el + 1));

                            if(dist < totalDist)
                            {
                                //we have improvement
                                hasImproved = true;
                                totalDist = dist;
                                besti = k;
                                bestj = l;
                            }

                            //reverse
                            swapElements(sList, k, l);
                        }
                    }

                    if(hasImproved)
                        swapElements(sList, besti, bestj);
                }
            }

            //move stops back next to an earlier stop they lie close to
            hasImproved = true;
            // Pulls a stop back in front of an earlier stop l when it lies closer to l than half
            // the l-to-(l+1) leg. E.g. l and l+1 are 800 apart and stop k is 300 from l: 300 <
            // 400, so k moves to index l. l runs from 1 to k-2, so index 0 is never displaced, and
            // clusters under four stops have no candidate.
            while (hasImproved)
            {
                hasImproved = false;
                t = -1;
                minIndex = -1;

                int count = sList.size();
                int k = 2;

                while(k < count)
                {
                    minDist = BIG_NUMBER;
                    int l = 0;

                    while(l <= k - 2)
                    {
                        if(l != 0)
                        {
                            dist = sList.get(k).distanceTo(sList.get(l));
                            if(dist < sList.get(l).distanceTo(sList.get(l + 1))/2 && dist < minDist)
                            {
                                minDist = dist;
                                minIndex = k;
                                t = l;
                            }
                        }

                        l++;
                    }

                    // minDist drops below BIG_NUMBER only when this k found a candidate, so
                    // minIndex equals k here. After the move the scan goes on over the shifted
                    // list, and the whole pass repeats while any move happened.
                    if(minDist < BIG_NUMBER)
                    {
                        Poi p2 = sList.get(minIndex);
                        sList.remove(minIndex);
                        sList.add(t, p2);

                        tag = new StringBuilder();
                        tag.append(minIndex).append(" ").append(t).append(" ").append(minDist).append(" ").append(p2.dbId);
                        AppUtils.logDebug();

                        hasImproved = true;
                    }

                    k++;
                }

            }
        }

        // Flattens the clusters into stops in final cluster order, each cluster keeping its
        // internal order.
        stops.clear();

        for(ArrayList<Poi> array : stopsFinal)
            for(Poi p : array)
                stops.add(p);

        stopsFinal.clear();

        //final pass swapping neighbouring stops where it shortens the route
        double d1, d2;
        boolean wasSwap = true;
        // Adjacent-swap pass on the flat route: s runs from 1 to size-2, so the first stop stays
        // fixed and lists under three stops are untouched; the pass repeats while any swap was
        // made.
        while (wasSwap)
        {
            wasSwap = false;

            for(int s = 1; s < stops.size() - 1; s++)
            {
                int s1 = s;
                int s2 = s + 1;

                //distance gain at the previous stop
                if(s1 != 0)
                {
                    Poi p = stops.get(s1 - 1);
                    d1 = stops.get(s1).distanceTo(p) - stops.get(s2).distanceTo(p);
                }
                else
                    d1 = stops.get(s1).distanceTo(origin) - stops.get(s2).distanceTo(origin);

                //distance gain at the next stop (origin after the last one)
                if(s2 != stops.size() - 1)
                {
                    Poi p2 = stops.get(s2 + 1);
                    // Adds the gain on the leg to the next stop (origin after the last stop) to
                    // d1, the gain on the leg from the previous stop. E.g. prev→s1 400, prev→s2
                    // 300, s2→next 500, s1→next 350: d1 = 100, d2 = 150 + 100 = 250, and swapping
                    // saves 250.
                    d2 = stops.get(s2).distanceTo(p2) - stops.get(s1).distanceTo(p2) + d1;
                }
                else
                    d2 = stops.get(s2).distanceTo(origin) - stops.get(s1).distanceTo(origin) + d1;

                // Only a strictly positive gain triggers a swap.
                if(d2 > 0)
                {
                    swapElements(stops, s2, s1);
                    wasSwap = true;
                }
            }
        }
    }

    //minimum distance from point to any of the stops at another location
    private static double minDistanceToStops(Poi p, ArrayList<Poi> stops)
    {
        // Nearest member of stops to p. Members with exactly the same latitude and longitude as p,
        // p itself included, are skipped. A null p, an empty list or an all-skipped list yields
        // MAX_DISTANCE.
        if(p == null)
            return MAX_DISTANCE;

        double minDist = MAX_DISTANCE;
        boolean poiMatch;

        for(Poi p2 : stops)
        {
            poiMatch = p2 != null && p2.getLatitude() == p.getLatitude() && p2.getLongitude() == p.getLongitude();
            if(!poiMatch)
                minDist = Math.min(p.distanceTo(p2), minDist);
        }

        return minDist;
    }

    //minimum distance between any two points in two arrays
    private static double minDistanceBetween(ArrayList<Poi> list1, ArrayList<Poi> list2)
    {
        // Nearest pair across the two lists, checking every pair; coincident points give 0 and an
        // empty list gives MAX_DISTANCE.
        double minDistance = MAX_DISTANCE;
        double dist;
        Poi p1;
        Poi p2;

        for(Poi e1 : list1)
        {
            p1 = e1;
            for(Poi e2 : list2)
            {
                p2 = e2;
                dist = p1.distanceTo(p2);
                minDistance = Math.min(dist, minDistance);
            }
        }

        return minDistance;
    }

    //minimum distance from origin to any of the stops
    private static double minDistanceFromOrigin(a_2 origin, ArrayList<Poi> stops)
    {
        // Measures with GeoUtils.distance on raw coordinates; a null origin, an empty list, or a
        // list where origin.equals(stop) holds for every stop gives MAX_DISTANCE.
        if(origin == null)
            return MAX_DISTANCE;

        double minDist = MAX_DISTANCE;
        double dist;

        for(Poi stop : stops)
        {
            if(!origin.equals(stop))
            {
                dist = GeoUtils.distance(origin.getLatitude(), origin.getLongitude(),
                                                 stop.getLatitude(), stop.getLongitude());

                minDist = Math.min(dist, minDist);
            }
        }

        return minDist;
    }

    private static <T> void swapElements(List<T> list, int index1, int index2)
    {
        // Out-of-range indices make the call do nothing; equal indices leave the list unchanged.
        if(index1 < 0 || index1 >= list.size() || index2 < 0 || index2 >= list.size())
            return;

        T temp1 = list.get(index1);
        T temp2 = list.get(index2);

        list.set(index2, temp1);
        list.set(index1, temp2);
    }

    public final void regroup()
    {
        groupStopsByCategory();
    }

    /**
     * Groups POIs by category
     */
    public final void groupStopsByCategory()
    {
        // Rebuilds the map from scratch on each call.
        stopsByCategory.clear();

        // A specific category puts every stop, in route order, into that one list.
        if(category != Category.ALL)
        {
            //Single category mode
            stopsByCategory.put(category, new ArrayList<Poi>());
            stopsByCategory.get(category).addAll(stops);
        }
        else
        {
            //distribute POIs across the selectable category lists
            int t = 0;
            int cnt = 0;
            int totalCount = 0;
            int totalRating = 0;
            Category[] categories = Category.values();
            int dbId;

            // The rating total is cast to int after each addition, so fractional parts of ratings
            // do not accumulate.
            for(Poi tempPOI1 : stops)
                totalRating = (int)(tempPOI1.rating + totalRating);

            cnt = 0;
            for(Category ctg : categories)
                if (ctg.selectable)
                    cnt++;

            totalCount = stops.size();
            ArrayList<Integer> idList = new ArrayList<Integer>();
            // Per-category targets are split evenly and rounded up. E.g. 10 stops, 3 selectable
            // categories and a total rating of 30 give 4 stops and rating 10 per category.
            int maxInCategory = (int)Math.ceil((double)totalCount/cnt);
            int maxRatingInCategory = (int)Math.ceil((double)totalRating/cnt);

            for(Category category1 : categories)
            {
                if (category1.selectable)
                {
                    if(!stopsByCategory.containsKey(category1))
                        stopsByCategory.put(category1, new ArrayList<Poi>());

                    int ratingInCategory = 0;

                    //continue from the first POI not taken by the previous category
                    for(; t < totalCount; t++)
                    {
                        // t is shared across categories, so each category resumes at the stop
                        // where the previous one stopped; stops left after the last selectable
                        // category are placed nowhere.
                        Poi tempPOI2 = stops.get(t);
                        dbId = tempPOI2.dbId;

                        // A stop whose dbId was already placed is skipped, so a dbId appears at
                        // most once across the lists.
                        if(idList.contains(dbId))
                            continue;

                        // A category closes when it already holds maxInCategory stops, has some
                        // rating, and this stop would bring its rating to the target, or when its
                        // non-negative maxCount is reached. With the example targets, a category
                        // of 4 stops rated 8 closes at a stop rated 2, but it takes a stop rated
                        // 1. The stop that caused the break is left for the next category.
                        if((stopsByCategory.get(category1).size() >= maxInCategory && ratingInCategory > 0 && ratingInCategory + tempPOI2.rating >= maxRatingInCategory)
                                || (category1.maxCount >= 0 && stopsByCategory.get(category1).size() >= category1.maxCount))
                            break;

                        ratingInCategory = (int)(ratingInCategory + tempPOI2.rating);
                        stopsByCategory.get(category1).add(tempPOI2);
                        idList.add(tempPOI2.dbId);
                    }
                }
            }

            idList.clear();
        }
    }

    /**
     * Finds closest stop distance to given POI
     * @param poi -- POI used as start
     * @return Distance
     */
    public final double nearestStopDistance(Poi poi)
    {
        // Minimum over every stop not equal to poi, plus origin when set; MAX_DISTANCE if nothing
        // is measured.
        double dist;
        double minDist = MAX_DISTANCE;

        for(Poi tempPOI : stops)
        {
            if (!poi.equals(tempPOI))
            {
                dist = poi.distanceTo(tempPOI);
                minDist = Math.min(dist, minDist);
            }
        }

        if(origin != null)
        {
            dist = poi.distanceTo(origin);
            minDist = Math.min(dist, minDist);
        }

        return minDist;
    }

    /**
     * Finds farthest stop distance to given POI
     * @param poi -- POI used as start
     * @return Distance
     */
    public final double farthestStopDistance(Poi poi)
    {
        // Maximum over the same set as nearestStopDistance; 0 when nothing is measured.
        double dist;
        double maxDist = 0;

        for(Poi tempPOI : stops)
        {
            if (!poi.equals(tempPOI))
            {
                dist = poi.distanceTo(tempPOI);
                maxDist = Math.max(dist, maxDist);
            }
        }

        if(origin != null)
        {
            dist = poi.distanceTo(origin);
            maxDist = Math.max(dist, maxDist);
        }

        return maxDist;
    }
}
