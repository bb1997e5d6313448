package app.statemachine;

import android.os.Message;

/**
 * A state with empty enter and exit; messages go to processMessage.
 */
public abstract class AbstractState implements State {
    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public void handleMessage(Message message) {
        processMessage(message);
    }

    public abstract void processMessage(Message message);
}
