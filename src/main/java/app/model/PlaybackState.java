/*
 * Mutable snapshot of playback progress: an untyped track, a current position against a total, a
 * step value and a timestamp, each with a plain getter and setter.
 */
package app.model;

public class PlaybackState {
    /**
     * Stored as Object, so readers must cast it back to whatever type the writer stored.
     */
    public Object track;
    public int current;
    public int total;
    public int step;
    public long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTrack(Object track) {
        this.track = track;
    }

    public Object getTrack() {
        return track;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCurrent() {
        return current;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getTotal() {
        return total;
    }

    public int getStep() {
        return step;
    }
}
