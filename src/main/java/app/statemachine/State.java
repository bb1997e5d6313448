/*
 * Hooks StateMachine calls on a state: entering, leaving, and each message.
 */
package app.statemachine;

import android.os.Message;

public interface State {
    void enter();

    void exit();

    void handleMessage(Message message);
}
