/*
 * Implementers get no arguments; each call only signals the change of state.
 */
package sensetime;

/** Told when the SenseTime renderer opens and closes its context. */
public interface ContextHandle {
    void onStRenderClosed();

    void onStRenderOpened();
}
