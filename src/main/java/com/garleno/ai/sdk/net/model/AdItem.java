/*
 * One ad's id, title, media URL and click URL as public fields, with a toString that lists all
 * four.
 */
package com.garleno.ai.sdk.net.model;

/**
 * One ad of the ad server's answer.
 */
public class AdItem {
    public String id;
    public String title;
    public String mediaUrl;
    public String clickUrl;

    @Override
    public String toString() {
        return "AdItem{id=" + id + ", title=" + title + ", mediaUrl=" + mediaUrl + ", clickUrl=" + clickUrl + "}";
    }
}
