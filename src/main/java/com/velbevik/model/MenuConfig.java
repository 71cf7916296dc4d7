/*
 * Holds a menu configuration: feature flags, labels, an image set parsed from JSON and a filtered
 * list of menu items. The feature flags must be set before loadMenuItems runs, because it drops
 * items whose feature is switched off; it also recomputes settingsEnabled. parseImages replaces
 * images with a SparseArray keyed by position in the JSON array, so inactive entries leave gaps in
 * the keys.
 */
package com.velbevik.model;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.TitledFlag;

/**
 * Represents voyage menu configuration.
 */
public final class MenuConfig
{
    public Date[]                updatedDates;
    public int                   version;

    public boolean               enabled = false;
    public boolean               settingsEnabled = false;
    public boolean               loaded = false;

    //Flags
    public boolean               showTrips;
    public boolean               showMaps;
    public boolean               showFeedback;
    public boolean               showSupport;
    public boolean               showAlerts;
    public boolean               showOffline;
    public boolean               hasTripDocuments;
    public boolean               allowSharing;
    public boolean               showNews;
    public boolean               useSmallPager;

    public String                label;

    public String                footer;

    //Menu items
    private ArrayList<VoyageMenuItem> menuItems = new ArrayList<>();

    //Images to use in menu, keyed by their index in the source array
    private SparseArray<TitledFlag>   images;

    public final boolean hasImages()
    {
        return images != null && images.size() > 0;
    }

    public final SparseArray<TitledFlag> getImages()
    {
        return images;
    }

    public final void setImages(SparseArray<TitledFlag> images)
    {
        this.images = images;
    }

    /**
     * Parses image array from JSON
     */
    public final void parseImages(JSONArray jsonImages2)
    {
        // A fresh map replaces the previous images on every call; a null array produces an empty
        // map.
        SparseArray<TitledFlag>  images = new SparseArray<>();

        for(int t = 0; jsonImages2 != null && t < jsonImages2.length(); t++)
        {
            JSONObject obj = jsonImages2.optJSONObject(t);
            // A missing "is_active" reads as false, so that entry is left out.
            if(obj.optBoolean("is_active"))
            {
                TitledFlag config = new TitledFlag();
                config.title = obj.optString("image_file_name");
                config.description = obj.optString("image_path");
                // The key is the entry's JSON index; e.g. active entries at 0 and 2 give keys 0
                // and 2, not 0 and 1.
                images.put(t, config);
            }
        }

        this.images = images;
    }

    /**
     * Parses menu items from JSON
     * @param addDefaultItem -- indicates that a default item must be added in front
     * @param showBookingOptions -- indicates whether booking items are allowed to be shown
     */
    public final void loadMenuItems(JSONArray items, boolean addDefaultItem, boolean showBookingOptions, Context context)
    {
        // Each call replaces the previous items rather than adding to them.
        this.menuItems.clear();

        // The default item comes from the no-argument constructor, goes first and bypasses every
        // filter below.
        if(addDefaultItem)
            this.menuItems.add(new VoyageMenuItem());

        // Reset so that only the items in this call decide the value.
        settingsEnabled = false;

        for(int t = 0; items != null && t < items.length(); t++)
        {
            VoyageMenuItem item = new VoyageMenuItem(items.optJSONObject(t));
            // URLs starting with "http" (including "https") are kept without a deep-link check;
            // everything else must match a deep link registered in AppPreferences.
            boolean isSupported = item.url.startsWith("http");

            if(!isSupported)
            {
                // Skip private protocol items if this application does not support given private protocol
                int param = item.url.indexOf("?");

                if(param > 0)
                    isSupported = AppPreferences.getInstance(context).getDeepLinks().contains(item.url.substring(0, param));
                else
                    isSupported = AppPreferences.getInstance(context).getDeepLinks().contains(item.url);
            }

            if(!isSupported)
                continue;

            // Matches the whole URL ignoring case, so a settings URL with a query does not enable
            // it; the settings item itself is still added.
            if("mtrip://settings".equalsIgnoreCase(item.url) && !this.settingsEnabled)
                this.settingsEnabled = true;

            //SSO items need both user name and url parameters
            if(item.isPartnerSso())
            {
                // Items whose parsed query lacks either "username" or "url" are dropped.
                HashMap<String, String> dict = AppUtils.parseQueryParams(item.url);
                if(!dict.containsKey("username") || !dict.containsKey("url"))
                    continue;
            }

            //skip items of disabled features
            if((item.isTourLeader() && (!this.showMaps || !this.showSupport))
                    || (item.isGuideDocuments() && !this.showOffline)
                    || (item.isAddVoyageItems() && !this.showTrips)
                    || (item.isAboutTrip() && !this.showAlerts)
                    || (item.isBookingOptions() && !showBookingOptions))
                continue;

            // This item is kept only when that package is installed on the device.
            if(item.isConcurMobile() && !AppUtils.isPackageInstalled("com.concur.breeze", context))
                continue;
            this.menuItems.add(item);
        }
    }

    public final boolean hasMenu()
    {
        // Also true when the list holds only the default item.
        return this.menuItems != null && this.menuItems.size() > 0;
    }

    public final ArrayList<VoyageMenuItem> getMenuItems()
    {
        // Returns the internal list itself, so changes by the caller alter this configuration.
        return this.menuItems;
    }
}
