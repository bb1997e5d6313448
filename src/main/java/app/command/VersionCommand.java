package app.command;

/**
 * Decodes exactly five bytes, code 0x13 followed by four characters, into a dotted version string.
 */
public class VersionCommand extends AbstractCommand {

    public static final byte COMMAND_CODE = (byte) 0x13;

    public String version;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    @Override
    public int getLength() {
        return 4;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public void parse(byte[] data) {
        if (data == null || data.length != getLength() + 1 || data[0] != getCode()) {
            throw new IllegalArgumentException();
        }

        version = "";
        // Each payload byte becomes one char, with a dot after the first two, so '1', '0', '2',
        // '5' gives "1.0.25".
        for (int i = 1; i < data.length; i++) {
            version += (char) data[i];
            if (i == 1 || i == 2) {
                version += ".";
            }
        }
    }

}
