/*
 * Callback that receives a single string value.
 */
package app.adapter2;

public interface StringListener {

    void onStringReceived(String string);

}
