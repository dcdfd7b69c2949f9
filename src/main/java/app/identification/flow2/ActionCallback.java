/*
 * Declares a single no-argument action with no result, invoked through run.
 */
package app.identification.flow2;

public interface ActionCallback {
    void run();
}
