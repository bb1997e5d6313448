package app.command;

/**
 * Contract for a coded message: its code byte, payload length, encoding and decoding.
 */
public interface Command {

    byte getCode();

    int getLength();

    byte[] toBytes();

    void parse(byte[] data);

}
