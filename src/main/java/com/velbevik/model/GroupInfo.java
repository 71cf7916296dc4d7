package com.velbevik.model;

/**
 * The group (travel agency) behind the current voyage: its contacts, address and logo pictures.
 */
public final class GroupInfo {
    public final int id;
    public String name;
    public String phone;
    public String email;
    public String website;
    public String description;
    public String facebookPage;
    public String twitterPage;
    public String pictureBig;
    public String pictureBigX2;
    public int shareId;
    public String address1;
    public String address2;
    public String city;
    public String country;
    public String zip;
    public String forwardEmail;

    public GroupInfo(int id) {
        this.id = id;
    }
}
