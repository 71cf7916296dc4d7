/*
 * Holds content to share (caption, link, image URL, title, message and type) plus a token and a
 * user ID for each of Facebook, Twitter, Google and Instagram. Every setter stores its argument
 * unchanged, null included, and every getter returns the stored field. The Context parameter is
 * accepted by each of them but never read. sharingState starts as "share_no_account".
 */
package com.velbevik.model;

import android.content.Context;

public final class ShareSettings {
    public int shareType;
    public String imageUrl;
    public String caption;
    private String googleToken;
    public String shareMessage;
    public String shareTitle;
    public String sharingState;
    private String googleUserId;
    private String facebookToken;
    private String twitterToken;
    private String facebookUserId;
    private String twitterUserId;
    private String instagramToken;
    private String instagramUserId;
    public String link;

    public ShareSettings() {
        super();
        this.sharingState = "share_no_account";
    }

    /**
     * Both branches assign the same value, so a null argument clears the Facebook token.
     */
    public final void setFacebookToken(final String token, final Context context) {
        String facebookToken;
        if (token == null) {
            facebookToken = null;
        }
        else {
            facebookToken = token;
        }
        this.facebookToken = facebookToken;
    }

    /**
     * Returns null until setFacebookToken has stored a value.
     */
    public final String getFacebookToken(final Context context) {
        String facebookToken;
        if (this.facebookToken == null) {
            facebookToken = null;
        }
        else {
            facebookToken = this.facebookToken;
        }
        return facebookToken;
    }

    /**
     * Stores the Twitter token as given; null clears it.
     */
    public final void setTwitterToken(final String token, final Context context) {
        String twitterToken;
        if (token == null) {
            twitterToken = null;
        }
        else {
            twitterToken = token;
        }
        this.twitterToken = twitterToken;
    }

    /**
     * Returns the stored Twitter token, or null if none was set.
     */
    public final String getTwitterToken(final Context context) {
        String twitterToken;
        if (this.twitterToken == null) {
            twitterToken = null;
        }
        else {
            twitterToken = this.twitterToken;
        }
        return twitterToken;
    }

    /**
     * Stores the Google token as given; null clears it.
     */
    public final void setGoogleToken(final String token, final Context context) {
        String googleToken;
        if (token == null) {
            googleToken = null;
        }
        else {
            googleToken = token;
        }
        this.googleToken = googleToken;
    }

    /**
     * Returns the stored Google token, or null if none was set.
     */
    public final String getGoogleToken(final Context context) {
        String googleToken;
        if (this.googleToken == null) {
            googleToken = null;
        }
        else {
            googleToken = this.googleToken;
        }
        return googleToken;
    }

    /**
     * Stores the Facebook user ID as given; null clears it.
     */
    public final void setFacebookUserId(final String userId, final Context context) {
        String facebookUserId;
        if (userId == null) {
            facebookUserId = null;
        }
        else {
            facebookUserId = userId;
        }
        this.facebookUserId = facebookUserId;
    }

    /**
     * Returns the stored Facebook user ID, or null if none was set.
     */
    public final String getFacebookUserId(final Context context) {
        String facebookUserId;
        if (this.facebookUserId == null) {
            facebookUserId = null;
        }
        else {
            facebookUserId = this.facebookUserId;
        }
        return facebookUserId;
    }

    /**
     * Stores the Twitter user ID as given; null clears it.
     */
    public final void setTwitterUserId(final String userId, final Context context) {
        String twitterUserId;
        if (userId == null) {
            twitterUserId = null;
        }
        else {
            twitterUserId = userId;
        }
        this.twitterUserId = twitterUserId;
    }

    /**
     * Returns the stored Twitter user ID, or null if none was set.
     */
    public final String getTwitterUserId(final Context context) {
        String twitterUserId;
        if (this.twitterUserId == null) {
            twitterUserId = null;
        }
        else {
            twitterUserId = this.twitterUserId;
        }
        return twitterUserId;
    }

    /**
     * Stores the Google user ID as given; null clears it.
     */
    public final void setGoogleUserId(final String userId, final Context context) {
        String googleUserId;
        if (userId == null) {
            googleUserId = null;
        }
        else {
            googleUserId = userId;
        }
        this.googleUserId = googleUserId;
    }

    /**
     * Returns the stored Google user ID, or null if none was set.
     */
    public final String getGoogleUserId(final Context context) {
        String googleUserId;
        if (this.googleUserId == null) {
            googleUserId = null;
        }
        else {
            googleUserId = this.googleUserId;
        }
        return googleUserId;
    }

    /**
     * Stores the Instagram token as given; null clears it.
     */
    public final void setInstagramToken(final String token, final Context context) {
        String instagramToken;
        if (token == null) {
            instagramToken = null;
        }
        else {
            instagramToken = token;
        }
        this.instagramToken = instagramToken;
    }

    /**
     * Stores the Instagram user ID as given; null clears it.
     */
    public final void setInstagramUserId(final String userId, final Context context) {
        String instagramUserId;
        if (userId == null) {
            instagramUserId = null;
        }
        else {
            instagramUserId = userId;
        }
        this.instagramUserId = instagramUserId;
    }

    /**
     * Returns the stored Instagram token, or null if none was set.
     */
    public final String getInstagramToken(final Context context) {
        String instagramToken;
        if (this.instagramToken == null) {
            instagramToken = null;
        }
        else {
            instagramToken = this.instagramToken;
        }
        return instagramToken;
    }

    /**
     * Returns the stored Instagram user ID, or null if none was set.
     */
    public final String getInstagramUserId(final Context context) {
        String instagramUserId;
        if (this.instagramUserId == null) {
            instagramUserId = null;
        }
        else {
            instagramUserId = this.instagramUserId;
        }
        return instagramUserId;
    }
}
