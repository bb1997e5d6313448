/*
 * Fixed-length text payloads, parsed as ASCII.
 */
package app.command;

import java.nio.charset.StandardCharsets;

/**
 * getLength() ASCII bytes after the code byte.
 */
public abstract class TextCommand extends AbstractCommand {
    public String value;

    @Override
    public void parse(byte[] data) {
        // The frame must be exactly getLength()+1 bytes and start with the code. For example,
        // length 4 needs 5 bytes.
        if (data == null || data.length != getLength() + 1 || data[0] != getCode()) {
            throw new IllegalArgumentException();
        }
        value = new String(data, 1, getLength(), StandardCharsets.US_ASCII);
    }
}
