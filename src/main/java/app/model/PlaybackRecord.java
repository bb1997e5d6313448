/*
 * Mutable record of a start position, an end position and a timestamp. Nothing checks that the end
 * position comes after the start, so callers must keep them consistent.
 */
package app.model;

public class PlaybackRecord {
    public int startPosition;
    public int endPosition;
    public long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getStartPosition() {
        return startPosition;
    }
}
