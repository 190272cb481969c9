/*
 * Plain get/set pairs hold one hotspot's text, icon URL, property names and coordinates, storing
 * each value exactly as given with no checks or copying.
 */
package com.dorvanix.wififinder.network;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One hotspot from the feed. JSONParser fills it, and the screens pass it on as a Serializable
 * extra. A field the feed leaves out or sends as null keeps its default.
 */
public class SpotListItem implements Serializable
{
    private String iconUrl;
    private String title;
    private String description;
    private String address;
    /**
     * Starts as an empty list rather than null, so a spot whose feed entry has no properties still
     * filters as having none; JSONParserTest checks this for a spot with only a title.
     */
    private ArrayList<String> propertyList = new ArrayList<>();
    /**
     * Both coordinates default to 0.0 when never set; nothing marks a missing position.
     */
    private double latitude;
    private double longitude;

    public String getIconUrl()
    {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    /**
     * Hands back the stored list itself, so adding to it changes this spot.
     */
    public ArrayList<String> getPropertyList()
    {
        return propertyList;
    }

    public void setPropertyList(ArrayList<String> propertyList)
    {
        this.propertyList = propertyList;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }
}
