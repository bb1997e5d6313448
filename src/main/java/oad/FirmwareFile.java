package oad;

import app.util.AppEnvironment;

/**
 * A TI OAD image. Its header sits at bytes 4 to 11: version and length (in 4-byte words), each
 * low byte first, then a 4-byte uid. An odd version is image 'B', an even one image 'A'.
 */
public class FirmwareFile {
    public byte[] data;

    /**
     * The header of data, or null while data holds less than a header.
     */
    public Header parse() {
        if (data == null || data.length < 12) {
            return null;
        }
        short version = AppEnvironment.bytesToShort(data[5], data[4]);
        int length = AppEnvironment.bytesToInt(data[7], data[6]);
        Header header = new Header(version, Header.typeOf(version), length);
        System.arraycopy(data, 8, header.uid, 0, 4);
        return header;
    }

    public static class Header {
        public short version;
        public char type;
        public int length;
        public byte[] uid = new byte[4];

        public Header(short version, char type, int length) {
            this.version = version;
            this.type = type;
            this.length = length;
        }

        public static char typeOf(short version) {
            return (version & 0x1) == 0x1 ? 'B' : 'A';
        }

        /**
         * The image letter, as in the asset name prefix + "A.bin".
         */
        public String getName() {
            return String.valueOf(type);
        }
    }
}
