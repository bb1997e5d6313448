package app.model;

/**
 * Posted when the user confirms the follow-up privacy dialog.
 */
public class PrivacyConfirmEvent extends EventMarker {
}
