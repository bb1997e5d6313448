package app.model;

/**
 * Events that have no body, they are just markers.
 */
public class EventMarker {
}
