package com.velbevik.util;

import android.content.Context;

import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMapsInitSettings;
import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.navigation.SKAdvisorSettings;

/**
 * Auxiliary class to help with map initialization
 * 
 */
public final class MapInitializer {

    /**
     * Configures the SKMaps SDK from files under GeoUtils.getMapPath and then initializes it.
     * connectivityKnown selects connectivity mode 1, otherwise mode 2.
     */
    public static void initialize(Context context, boolean connectivityKnown) {
        new DebugLog("SkobblerMapConf.initSkMap");

        String externalPath = GeoUtils.getMapPath(context);

        // construct the map initialization settings
        final SKMapsInitSettings initSettings = new SKMapsInitSettings();
        // Every resource path below is built by plain concatenation, so the map path must already
        // end with a separator.
        final String resourceDirectoryPath = externalPath;

        // set the path of the map resource files and the map style
        final String mapStylePath = resourceDirectoryPath + "daystyle/";
        final SKMapViewStyle mapViewStyle = new SKMapViewStyle(mapStylePath, "daystyle.json");
        initSettings.setMapResourcesPaths(resourceDirectoryPath, mapViewStyle);

        // setup the advisor settings paths
        final SKAdvisorSettings advisorSettings = initSettings.getAdvisorSettings();
        advisorSettings.setAdvisorConfigPath(resourceDirectoryPath + "Advisor/");
        advisorSettings.setResourcePath(resourceDirectoryPath + "Advisor/Languages");
        advisorSettings.setLanguage(SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_EN);
        advisorSettings.setAdvisorVoice("en");
        initSettings.setAdvisorSettings(advisorSettings);

        //set the path to search for preinstalled maps
        initSettings.setPreinstalledMapsPath(resourceDirectoryPath + "PreinstalledMaps/");

        //set the connectivity mode
        initSettings.setConnectivityMode(connectivityKnown ? 1 : 2);
        initSettings.setMapDetailLevel("light/");
        // This runs last so the SDK sees every path, mode and detail level set above.
        SKMaps.getInstance().initializeSKMaps(context, initSettings);
    }
}
