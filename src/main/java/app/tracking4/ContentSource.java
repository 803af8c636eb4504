/*
 * Lets an implementer hand out the ContentItem it holds or builds.
 */
package app.tracking4;

public interface ContentSource {
    ContentItem getContent();
}
