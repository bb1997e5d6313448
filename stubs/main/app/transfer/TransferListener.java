// Stand-in for the vendor YModem library's session callbacks (app.transfer.TransferListener).
package app.transfer;

public interface TransferListener {
    /** A whole YModem packet (header, CRC included) that the caller must write to the receiver. */
    void onDataReady(byte[] data);

    /** Image bytes acknowledged so far, of total. */
    void onProgress(int currentSent, int total);

    void onFinished();

    void onFailed(String reason);
}
