/*
 * Callback for failures while loading the human-action model and for detected hand events.
 */
package sensetime;

public interface HumanActionListener {
    void onInitError(String message, int code);

    void onHandEvent(int type, String id, long handAction);
}
