/*
 * Callback that receives the URL of a clicked link.
 */
package app.adapter2;

public interface LinkClickListener {

    void onLinkClicked(String url);
}
