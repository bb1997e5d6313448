// Stand-in for the vendor YModem library's sender session (app.transfer.FileTransfer). It speaks the
// sender side of YModem-1K: the receiver's control bytes come in through receive(), and each packet
// to send goes out through TransferListener.onDataReady, which the app writes over its own BLE path.
//   start()       -> packet 0 at once: SOH 00 FF, "name\0size[ extra]\0", zero padding to 128, CRC16
//                    ('C' or NAK before its ACK -> packet 0 again)
//   ACK, 'C'      -> data packets: STX n ~n, 1024 image bytes (last one padded with 0x1A), CRC16
//   ACK           -> next packet (progress reported); NAK -> same packet again
//   after the last data ACK: EOT; NAK -> EOT again; ACK, then 'C' -> empty packet 0; ACK -> finished
//   CAN from the receiver, or a read error, fails the session.
// CRC16 is CCITT (poly 0x1021, init 0), sent high byte first. The first stream gives the image
// length, the second the image bytes. The source scheme says where the image comes from: ASSETS
// (the caller opens both streams), or FILE (without streams, fileName is opened as a file path).
package app.transfer;

import com.bw.yml.SourceScheme;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class FileTransfer {
    public static final byte SOH = 0x01;
    public static final byte STX = 0x02;
    public static final byte EOT = 0x04;
    public static final byte ACK = 0x06;
    public static final byte NAK = 0x15;
    public static final byte CAN = 0x18;
    public static final byte CRC_REQUEST = 'C';
    public static final byte PAD = 0x1A;
    public static final int HEADER_PAYLOAD = 128;
    public static final int DATA_PAYLOAD = 1024;

    private static final int HEADER_SENT = 1;
    private static final int WAIT_DATA_REQUEST = 2;
    private static final int DATA_SENT = 3;
    private static final int EOT_SENT = 4;
    private static final int WAIT_END_REQUEST = 5;
    private static final int END_SENT = 6;
    private static final int DONE = 7;

    private final String sourceScheme;
    private final String fileName;
    private final String extra;
    private InputStream firstStream;
    private InputStream secondStream;
    private final TransferListener listener;

    private int state = HEADER_SENT;
    private volatile boolean running;
    private int total;
    private int sent;
    private int sequence;
    private byte[] lastPacket;
    private int lastPayloadLength;

    private FileTransfer(Builder builder) {
        sourceScheme = builder.sourceScheme;
        fileName = builder.fileName;
        extra = builder.extra;
        firstStream = builder.firstStream;
        secondStream = builder.secondStream;
        listener = builder.listener;
    }

    /**
     * Measures the image and hands out packet 0.
     */
    public synchronized void start() {
        try {
            if (SourceScheme.valueOf(String.valueOf(sourceScheme)) == SourceScheme.FILE && firstStream == null) {
                firstStream = new FileInputStream(fileName);
                secondStream = new FileInputStream(fileName);
            }
        } catch (IllegalArgumentException | IOException e) {
            fail("cannot open " + fileName + " from " + sourceScheme + ": " + e.getMessage());
            return;
        }
        if (firstStream == null || secondStream == null) {
            fail("no image stream");
            return;
        }
        try {
            byte[] buffer = new byte[4096];
            int count;
            total = 0;
            while ((count = firstStream.read(buffer)) > 0) {
                total += count;
            }
        } catch (IOException e) {
            fail("cannot read " + fileName + ": " + e.getMessage());
            return;
        }
        sent = 0;
        sequence = 0;
        running = true;
        send(headerPacket(), 0);
        state = HEADER_SENT;
    }

    public synchronized void stop() {
        running = false;
        closeQuietly(firstStream);
        closeQuietly(secondStream);
    }

    /**
     * Bytes the receiver sent; each byte is one protocol event.
     */
    public synchronized void receive(byte[] data) {
        if (data == null) {
            return;
        }
        for (byte b : data) {
            if (!running) {
                return;
            }
            handle(b);
        }
    }

    private void handle(byte b) {
        if (b == CAN) {
            fail("cancelled by receiver");
            return;
        }
        switch (state) {
            case HEADER_SENT:
                if (b == ACK) {
                    state = WAIT_DATA_REQUEST;
                } else if (b == NAK || b == CRC_REQUEST) {
                    resend();
                }
                break;
            case WAIT_DATA_REQUEST:
                if (b == CRC_REQUEST) {
                    sendNextData();
                }
                break;
            case DATA_SENT:
                if (b == ACK) {
                    sent += lastPayloadLength;
                    listener.onProgress(sent, total);
                    sendNextData();
                } else if (b == NAK) {
                    resend();
                }
                break;
            case EOT_SENT:
                if (b == NAK) {
                    send(new byte[]{EOT}, 0);
                } else if (b == ACK) {
                    state = WAIT_END_REQUEST;
                }
                break;
            case WAIT_END_REQUEST:
                if (b == CRC_REQUEST) {
                    send(packet(SOH, 0, new byte[HEADER_PAYLOAD], HEADER_PAYLOAD), 0);
                    state = END_SENT;
                }
                break;
            case END_SENT:
                if (b == ACK) {
                    state = DONE;
                    running = false;
                    listener.onFinished();
                } else if (b == NAK) {
                    resend();
                }
                break;
            default:
                break;
        }
    }

    private void sendNextData() {
        if (sent >= total) {
            send(new byte[]{EOT}, 0);
            state = EOT_SENT;
            return;
        }
        byte[] payload = new byte[DATA_PAYLOAD];
        int length = 0;
        try {
            int count;
            while (length < DATA_PAYLOAD && (count = secondStream.read(payload, length, DATA_PAYLOAD - length)) > 0) {
                length += count;
            }
        } catch (IOException e) {
            fail("cannot read " + fileName + ": " + e.getMessage());
            return;
        }
        if (length == 0) {
            fail("image shorter than " + total + " bytes");
            return;
        }
        for (int i = length; i < DATA_PAYLOAD; i++) {
            payload[i] = PAD;
        }
        sequence = (sequence + 1) & 0xFF;
        send(packet(STX, sequence, payload, DATA_PAYLOAD), length);
        state = DATA_SENT;
    }

    private byte[] headerPacket() {
        String info = fileName + "\0" + total + (extra == null || extra.isEmpty() ? "" : " " + extra) + "\0";
        byte[] text = info.getBytes(Charset.forName("US-ASCII"));
        byte[] payload = new byte[HEADER_PAYLOAD];
        System.arraycopy(text, 0, payload, 0, Math.min(text.length, HEADER_PAYLOAD));
        return packet(SOH, 0, payload, HEADER_PAYLOAD);
    }

    private static byte[] packet(byte start, int seq, byte[] payload, int size) {
        byte[] out = new byte[3 + size + 2];
        out[0] = start;
        out[1] = (byte) seq;
        out[2] = (byte) ~seq;
        System.arraycopy(payload, 0, out, 3, size);
        int crc = crc16(payload, size);
        out[3 + size] = (byte) (crc >> 8);
        out[4 + size] = (byte) crc;
        return out;
    }

    public static int crc16(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private void send(byte[] packet, int payloadLength) {
        lastPacket = packet;
        lastPayloadLength = payloadLength;
        listener.onDataReady(packet);
    }

    private void resend() {
        if (lastPacket != null) {
            listener.onDataReady(lastPacket);
        }
    }

    private void fail(String reason) {
        running = false;
        listener.onFailed(reason);
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static class Builder {
        private String sourceScheme;
        private String fileName;
        private String extra;
        private InputStream firstStream;
        private InputStream secondStream;
        private TransferListener listener;

        public Builder sourceScheme(String sourceScheme) {
            this.sourceScheme = sourceScheme;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder extra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder firstStream(InputStream stream) {
            this.firstStream = stream;
            return this;
        }

        public Builder secondStream(InputStream stream) {
            this.secondStream = stream;
            return this;
        }

        public Builder listener(TransferListener listener) {
            this.listener = listener;
            return this;
        }

        public FileTransfer build() {
            return new FileTransfer(this);
        }
    }
}
