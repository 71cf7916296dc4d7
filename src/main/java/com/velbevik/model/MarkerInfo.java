/*
 * Marker definition compared only by id; a null or non-MarkerInfo argument fails the instanceof
 * check and gives false.
 */
package com.velbevik.model;

/**
 * Marker definition
 */
public final class MarkerInfo
{
    //Marker identifier, compared in equals()
    public int       id;

    public int       position;

    public String    name;

    public String    code;

    @Override
    public final boolean equals(Object object)
    {
        if (!(object instanceof MarkerInfo))
            return false;

        return this.id == ((MarkerInfo)object).id;
    }
}
