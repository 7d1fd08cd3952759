/*
 * Plain data holder for one banner popup, filled through its setters and read through its getters;
 * it holds no logic, and every field stays null until set.
 */
package com.miterex.sdk.model.res;

/**
 * A banner popup: image url, target link, name and the action run on click.
 */
public class Banner {
    private String image;
    private String link;
    private String name;
    /**
     * action is only stored as given; nothing here checks it against link or runs it.
     */
    private String action;

    public Banner() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
