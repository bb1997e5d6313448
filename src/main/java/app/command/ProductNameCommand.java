package app.command;

/**
 * Received text command with code 0x10 whose payload length is fixed at four bytes; getProductName
 * returns the decoded text.
 */
public class ProductNameCommand extends TextCommand {

    public static final byte COMMAND_CODE = 0x10;

    @Override
    public byte getCode() {
        return COMMAND_CODE;
    }

    @Override
    public int getLength() {
        return 4;
    }

    public String getProductName() {
        return value;
    }

}
