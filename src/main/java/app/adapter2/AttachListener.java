/*
 * Hooks a row holder gets when its view attaches or detaches.
 */
package app.adapter2;

public interface AttachListener {

    void onAttached();

    void onDetached();
}
