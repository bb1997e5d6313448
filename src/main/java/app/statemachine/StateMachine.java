package app.statemachine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs states on the given looper: every message posted to handler goes to the current state.
 * transitionTo is synchronous: the old state's exit() and the new state's enter() run inside the
 * call, so a state may transition again from its own enter().
 */
public abstract class StateMachine {
    public Handler handler;
    public State currentState;

    public StateMachine(Looper looper) {
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                currentState.handleMessage(msg);
            }
        };
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    public void transitionTo(State state) {
        if (currentState != null) {
            currentState.exit();
        }
        currentState = state;
        state.enter();
    }
}
