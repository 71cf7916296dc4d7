/*
 * Holds share-request settings filled from the context: an API host read from the preferences'
 * deviceInfo, the install id, the normalized locale language and format 1. cdnHost is shared by
 * all instances and set once at class load.
 */
package com.velbevik.data.share;

import android.content.Context;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;

public abstract class ShareBase {
	protected String apiHost;
    protected static String cdnHost;
    protected String language;
    protected int format;
    protected String deviceId;
    protected String shareTitle;
    protected String shareUrl;
    
    static {
    	ShareBase.cdnHost = "cdn.guide.example";
    }
    
    public ShareBase(Context context) {
        this.format = 1;
        this.apiHost = AppPreferences.getInstance(context).deviceInfo;
        this.deviceId = AppUtils.getInstallId(context);
        this.language = AppPreferences.normalizeLanguage(AppPreferences.getLocale(context).getLanguage());
    }
    
    /**
     * Clears the instance strings; format and the static cdnHost keep their values.
     */
    public void reset() {
        this.language = null;
        this.shareTitle = null;
        this.shareUrl = null;
        this.apiHost = null;
        this.deviceId = null;
    }
}
