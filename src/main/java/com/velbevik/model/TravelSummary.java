/*
 * Holds one trip's summary as public fields with no logic, so callers set and read its dates,
 * texts, ordering and raw JSON attachments directly.
 */
package com.velbevik.model;

import java.util.Date;

import org.json.JSONArray;

/**
 * Trip summary
 */
public final class TravelSummary
{
    public String    location;
    public String    title;
    public String    subtitle;
    public Date      startDate;
    public Date      endDate;
    public int       duration;
    public String    notes;
    public int       sequence;
    public JSONArray attachments;
}
