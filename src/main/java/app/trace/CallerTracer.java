package app.trace;

import e5.k_2;

/**
 * Each getter captures the current call stack in a new Exception, then passes it to
 * FrameFinder.findFrame together with the simple class name of CommandSender or CommandReceiver
 * and returns the frame that comes back.
 */
public final class CallerTracer {

    @k_2
    public final StackTraceElement getSenderFrame() {
        Exception tr = new Exception();
        String keyword = CommandSender.class.getSimpleName();
        return FrameFinder.findFrame(tr, keyword);
    }

    @k_2
    public final StackTraceElement getReceiverFrame() {
        Exception tr = new Exception();
        String keyword = CommandReceiver.class.getSimpleName();
        return FrameFinder.findFrame(tr, keyword);
    }

}
