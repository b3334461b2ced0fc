/*
 * Plain data holder for a badge, as returned by getUserBadges.
 */
package com.brirarix.app.model;

public class Badge {
    public int id;
    public String name;
    public String description;
    public String descriptionEs;
}
