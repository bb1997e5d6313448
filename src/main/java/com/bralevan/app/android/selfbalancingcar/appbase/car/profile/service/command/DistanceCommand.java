/*
 * Decodes a distance reply whose first byte must be HEADER_BYTE, choosing the layout from the
 * payload length: 3 bytes carry a two-byte distance, and 7 bytes add a four-byte extended
 * distance. parse sets version, which getDataLength then reports as the body size after the header
 * byte.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.profile.service.command;

import protocol.BaseCommand;

public class DistanceCommand extends BaseCommand { 
    
    public static final byte HEADER_BYTE = 0x39;
    public enum Version {
        INVALID,
        V1,
        V2,
    }
    /**
     * Stays INVALID until parse sees a 3- or 7-byte payload; both getDataLength and parse throw
     * while it is INVALID.
     */
    public Version version = Version.INVALID;
    
    public int distance;
    public long extendedDistance;

    @Override
    public byte getCommandId() {
        return HEADER_BYTE;
    }

    @Override
    public int getDataLength() {
        switch (version) {
            case V1:
                return 2;
            case V2:
                return 6;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void parse(byte[] payload) {
        
        if (payload == null || payload.length < 1 || getCommandId() != payload[0]) {
            throw new IllegalArgumentException();
        }
        
        if (payload.length == 3) {
            version = Version.V1;
        } else if (payload.length == 7) {
            version = Version.V2;
        }
        
        switch (version) {
            case V1:
                parseDistance(payload);
                break;
            case V2:
                parseDistance(payload);
                parseExtendedDistance(payload);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }
    
    /**
     * Joins the bytes from low to high inclusive, least significant first; for payload {0x39,
     * 0x10, 0x02} with low 1 and high 2 the result is 0x10 | 0x02 << 8 = 528. The 0xFFL mask stops
     * negative bytes from sign-extending.
     */
    public final long readLittleEndian(byte[] bytes, int low, int high) {
        long value = 0l;

        for (int i = low; i <= high; i++) {
            value |= ((bytes[i] & 0xFFL) << (i - low) * 8);
        }

        return value;
    }
    
    public final void parseDistance(byte[] payload) {
        final int high = 2;
        final int low = 1;
        
        distance = (int) readLittleEndian(payload, low, high);
    }
    
    /**
     * Bytes 3 to 6 form an unsigned 32-bit value, so it is held in a long rather than an int.
     */
    public final void parseExtendedDistance(byte[] payload) {
        final int high = 6;
        final int low = 3;
        
        extendedDistance = readLittleEndian(payload, low, high);
    }
    
    public Version getVersion() {
        return version;
    }
    
    public int getDistance() {
        return distance;
    }
    
    public long getExtendedDistance() {
        return extendedDistance;
    }

}
