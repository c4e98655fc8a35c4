// Stand-in for the Mob SMSSDK's EventHandler, written for this app.
package cn.smssdk;

/** Receives the results of SMSSDK calls; callers override afterEvent. */
public class EventHandler {
    // event: 2 = code sent, 3 = code checked; result: -1 = success, 0 = failure.
    public void afterEvent(int event, int result, Object data) {
    }
}
