/*
 * Prepares NFC foreground dispatch for one activity and extracts text from a scanned tag. The
 * constructor stores the adapter, pending intent, filters and tech list in static fields, so it
 * must run before they are used, and a later construction replaces them. readNfcData takes the
 * intent a dispatch delivers and returns the text of the first record of the first NDEF message.
 */
package utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

/**
 * NFC foreground dispatch set-up for an activity, and reading the text of a scanned NDEF tag.
 * Constructing it fills the static fields the activity passes to enableForegroundDispatch.
 */
public class NfcHelper {

    public static NfcAdapter nfcAdapter;
    public static PendingIntent pendingIntent;
    public static IntentFilter[] intentFilters;
    public static String[][] techLists;

    public NfcHelper(Activity activity) {
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The intent targets the same activity with FLAG_ACTIVITY_SINGLE_TOP, so a scan is
        // delivered to the running instance; FLAG_MUTABLE lets the system add the tag extras to
        // it.
        pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        intentFilters = new IntentFilter[]{ndef, new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
        // The tech list names only Ndef, the technology readNfcData relies on.
        techLists = new String[][]{new String[]{Ndef.class.getName()}};
    }

    /** The text of the tag's first NDEF record (a well-known text record is decoded), or "". */
    public static String readNfcData(Intent intent) throws UnsupportedEncodingException {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0) {
            return "";
        }
        NdefRecord[] records = ((NdefMessage) messages[0]).getRecords();
        if (records == null || records.length == 0) {
            return "";
        }
        NdefRecord record = records[0];
        byte[] payload = record.getPayload();
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                && java.util.Arrays.equals(record.getType(), NdefRecord.RTD_TEXT) && payload.length > 0) {
            // In a text record the first payload byte holds the encoding in bit 7 and the
            // language-code length in bits 0 to 5; with a first byte of 0x02 the text is UTF-8 and
            // starts at offset 3.
            String encoding = (payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16";
            int languageLength = payload[0] & 0x3F;
            return new String(payload, 1 + languageLength, payload.length - 1 - languageLength, encoding);
        }
        // Any other record type is returned as its raw payload decoded as UTF-8.
        return new String(payload, "UTF-8");
    }
}
