/*
 * Inline marker that holds a link target; copies keep it, and toString prints it under the key
 * mLink.
 */
package com.zennezo.html.marker;

public class Link extends Marker {
    public final String link;

    public Link(String link) {
        this.link = link;
    }

    @Override
    public Marker copyInternal() {
        return new Link(link);
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "Link{" +
                "mLink='" + link + '\'' +
                '}';
    }
}
