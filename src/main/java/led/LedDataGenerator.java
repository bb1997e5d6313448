/*
 * Builds ProgrammableLedData frames for a strip of ledCount LEDs. Each generate method clears and
 * refills three reusable tables (mode entries, one or more full-length color arrays, and offset
 * entries), then serializes them into fresh byte arrays. A returned frame therefore does not
 * change on later calls, but two calls running at once on one generator would mix entries. Colors
 * are ARGB ints; only their red, green and blue bytes reach the output, and alpha is dropped.
 * Half-split patterns use leftEnd = ledCount/2 - 1 and rightStart = ledCount/2, or ledCount/2 + 1
 * when ledCount is odd, so an odd strip keeps its centre LED dark.
 */
package led;

import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util.Logger;

public class LedDataGenerator {
    public ModeTable modeTable;
    public ColorTable colorTable;
    public OffsetTable offsetTable;
    /**
     * Length of every color array built; a count of 0 gives color sets that hold only their two
     * header bytes.
     */
    public int ledCount;
    
    public LedDataGenerator(int count) {
        this.ledCount = count;
        this.modeTable = new ModeTable();
        this.colorTable = new ColorTable();
        this.offsetTable = new OffsetTable();
    }
    
    /**
     * One mode entry (62, 1, 69, 69), one color set that is all red, and an all-zero offset entry;
     * forceRestart is always true.
     */
    public ProgrammableLedData generateRed() {
        modeTable.clear();
        modeTable.add(62, 1, 69, 69);
        colorTable.clear();
        int[] redColors = new int[ledCount];
        for (int i = 0; i < redColors.length; ++i) {
            // -65536 is 0xFFFF0000, which is opaque red, so each LED serializes as the bytes 0,
            // 255, 0.
            redColors[i] = -65536;
        }
        colorTable.add(redColors);
        offsetTable.clear();
        offsetTable.add(0, 0, 0, 0, 0);
        return new ProgrammableLedData(modeTable.toBytes(), colorTable.toBytes(), offsetTable.toBytes(), true);
    }
    
    /**
     * Same shape as generateRed, but with mode entry (0, 0, 49, 49) and every LED set to color.
     */
    public ProgrammableLedData generateSolid(int color) {
        modeTable.clear();
        modeTable.add(0, 0, 49, 49);
        colorTable.clear();
        int[] colors = new int[ledCount];
        for (int i = 0; i < colors.length; ++i) {
            colors[i] = color;
        }
        colorTable.add(colors);
        offsetTable.clear();
        offsetTable.add(0, 0, 0, 0, 0);
        return new ProgrammableLedData(modeTable.toBytes(), colorTable.toBytes(), offsetTable.toBytes(), true);
    }
    
    /**
     * Builds four color sets, as many as there are mode entries. Set 0 has color1 on the left half
     * and color2 on the right, set 2 swaps them, and sets 1 and 3 are all dark because no switch
     * case sets their colors, leaving both at 0.
     */
    public ProgrammableLedData generateTwoColor(int color1, int color2) {
        modeTable.clear();
        modeTable.add(17, 3, 5, 5);
        modeTable.add(0, 1, 3, 3);
        modeTable.add(17, 3, 5, 5);
        modeTable.add(0, 1, 3, 3);
        colorTable.clear();
        int midPoint = ledCount / 2;
        int leftEnd = midPoint - 1;
        // Example: ledCount 7 gives midPoint 3, leftEnd 2 and rightStart 4, so LEDs 0-2 are left,
        // 4-6 are right, and LED 3 matches neither branch and stays 0. ledCount 6 gives rightStart
        // 3 and no gap.
        int rightStart = (ledCount % 2 == 0) ? midPoint : (midPoint + 1);
        
        for (int i = 0; i < 4; ++i) {
            int[] colors = new int[ledCount];
            int leftColor = 0;
            int rightColor = 0;
            
            switch (i) {
                case 0:
                    leftColor = color1;
                    rightColor = color2;
                    break;
                case 2:
                    leftColor = color2;
                    rightColor = color1;
                    break;
            }
            
            for (int j = 0; j < colors.length; ++j) {
                if (j <= leftEnd) {
                    colors[j] = leftColor;
                } else if (j >= rightStart) {
                    colors[j] = rightColor;
                }
            }
            colorTable.add(colors);
        }
        
        offsetTable.clear();
        offsetTable.add(0, 0, 0, 0, 0);
        return new ProgrammableLedData(modeTable.toBytes(), colorTable.toBytes(), offsetTable.toBytes(), true);
    }
    
    /**
     * Three color sets: set 0 puts color1 and color2 in the two middle blocks, set 1 puts color3
     * and color4 in the two end blocks, and set 2 is dark.
     */
    public ProgrammableLedData generateFourColor(int color1, int color2, int color3, int color4) {
        modeTable.clear();
        modeTable.add(17, 3, 5, 5);
        modeTable.add(17, 3, 5, 5);
        modeTable.add(0, 1, 3, 3);
        colorTable.clear();
        int midPoint = ledCount / 2;
        int leftEnd = midPoint - 1;
        int rightStart = (ledCount % 2 == 0) ? midPoint : (midPoint + 1);
        int quarterPoint = midPoint / 2;
        int leftQuarter = quarterPoint - 1;
        // Example: ledCount 10 gives midPoint 5, leftEnd 4, rightStart 5, quarterPoint 2,
        // leftQuarter 1 and rightQuarter 7, so the blocks are LEDs 0-1, 2-4, 5-6 and 7-9. With
        // ledCount 11, rightStart is 6, rightQuarter is 8, and LED 5 stays dark.
        int rightQuarter = rightStart + quarterPoint;
        
        for (int i = 0; i < 3; ++i) {
            int[] colors = new int[ledCount];
            int leftOuter = 0;
            int leftInner = 0;
            int rightInner = 0;
            int rightOuter = 0;
            
            switch (i) {
                case 0:
                    leftOuter = color1;
                    rightOuter = color2;
                    break;
                case 1:
                    leftInner = color3;
                    rightInner = color4;
                    break;
            }
            
            // Branch order matters: the first test takes the left end block, so the second only
            // sees leftQuarter < j <= leftEnd, and the last only sees j >= rightQuarter.
            for (int j = 0; j < colors.length; ++j) {
                if (j <= leftQuarter) {
                    colors[j] = leftInner;
                } else if (j <= leftEnd) {
                    colors[j] = leftOuter;
                } else if (j >= rightStart && j < rightQuarter) {
                    colors[j] = rightOuter;
                } else if (j >= rightStart) {
                    colors[j] = rightInner;
                }
            }
            colorTable.add(colors);
        }
        
        offsetTable.clear();
        offsetTable.add(0, 0, 0, 0, 0);
        return new ProgrammableLedData(modeTable.toBytes(), colorTable.toBytes(), offsetTable.toBytes(), true);
    }
    
    /**
     * Only the two LEDs beside the centre are lit: sets 0 and 3 put color1 at leftEnd and color2
     * at rightStart, and sets 1 and 2 swap them. force is passed through as forceRestart.
     */
    public ProgrammableLedData generateMirror(int color1, int color2, boolean force) {
        modeTable.clear();
        // Example: ledCount 10 gives 6. mode is written as a single byte, so once ledCount reaches
        // 510 only its low eight bits survive.
        int symmetryCount = ledCount / 2 + 1;
        modeTable.add(0, symmetryCount, 15, 15);
        modeTable.add(0, 1, 15, 15);
        colorTable.clear();
        int midPoint = ledCount / 2;
        int leftEnd = midPoint - 1;
        // Example: ledCount 9 gives leftEnd 3 and rightStart 5, leaving LED 4 dark; ledCount 8
        // gives 3 and 4, two adjacent LEDs.
        int rightStart = (ledCount % 2 == 0) ? midPoint : (midPoint + 1);
        
        for (int i = 0; i < 4; ++i) {
            int[] colors = new int[ledCount];
            for (int j = 0; j < colors.length; ++j) {
                if (j == leftEnd) {
                    if (i != 0 && i != 3) {
                        colors[j] = color2;
                    } else {
                        colors[j] = color1;
                    }
                } else if (j == rightStart) {
                    if (i != 0 && i != 3) {
                        colors[j] = color1;
                    } else {
                        colors[j] = color2;
                    }
                }
            }
            colorTable.add(colors);
        }
        
        offsetTable.clear();
        // Serializes as 34, 1, 0, 2, 0, 31: startLed and endLed take one byte each, and duration
        // takes two.
        offsetTable.add(34, 1, 0, 2, 31);
        return new ProgrammableLedData(modeTable.toBytes(), colorTable.toBytes(), offsetTable.toBytes(), force);
    }
    
    /**
     * One color set with every LED set to color, mode entry (16, 1, 39, 39), an all-zero offset
     * entry, and force as forceRestart.
     */
    public ProgrammableLedData generateFill(int color, boolean force) {
        modeTable.clear();
        modeTable.add(16, 1, 39, 39);
        colorTable.clear();
        int[] colors = new int[ledCount];
        for (int i = 0; i < colors.length; ++i) {
            colors[i] = color;
        }
        colorTable.add(colors);
        offsetTable.clear();
        offsetTable.add(0, 0, 0, 0, 0);
        return new ProgrammableLedData(modeTable.toBytes(), colorTable.toBytes(), offsetTable.toBytes(), force);
    }
    
    /**
     * Only LEDs 0 and 1 are red and the rest are dark. With ledCount 1 only LED 0 exists, and with
     * 0 the set is empty; forceRestart is always true.
     */
    public ProgrammableLedData generateRedEdges() {
        modeTable.clear();
        modeTable.add(61, 5, 29, 29);
        colorTable.clear();
        int[] colors = new int[ledCount];
        for (int i = 0; i < colors.length; ++i) {
            if (i == 0 || i == 1) {
                colors[i] = -65536;
            }
        }
        colorTable.add(colors);
        offsetTable.clear();
        offsetTable.add(42, 1, 2, 0, 29);
        return new ProgrammableLedData(modeTable.toBytes(), colorTable.toBytes(), offsetTable.toBytes(), true);
    }
    
    /**
     * Six color sets, each lighting one half or nothing: 0 is left color1, 1 is right color2, 2 is
     * dark, 3 is right color1, 4 is left color2, and 5 is dark, since cases 2 and 5 have no switch
     * arm.
     */
    public ProgrammableLedData generateStripes(int color1, int color2) {
        modeTable.clear();
        modeTable.add(17, 3, 5, 5);
        modeTable.add(17, 3, 5, 5);
        modeTable.add(0, 1, 3, 3);
        colorTable.clear();
        int midPoint = ledCount / 2;
        int leftEnd = midPoint - 1;
        int rightStart = (ledCount % 2 == 0) ? midPoint : (midPoint + 1);
        
        for (int i = 0; i < 6; ++i) {
            int[] colors = new int[ledCount];
            int leftColor = 0;
            int rightColor = 0;
            
            switch (i) {
                case 0:
                    leftColor = color1;
                    break;
                case 1:
                    rightColor = color2;
                    break;
                case 3:
                    rightColor = color1;
                    break;
                case 4:
                    leftColor = color2;
                    break;
            }
            
            for (int j = 0; j < colors.length; ++j) {
                if (j <= leftEnd) {
                    colors[j] = leftColor;
                } else if (j >= rightStart) {
                    colors[j] = rightColor;
                }
            }
            colorTable.add(colors);
        }
        
        offsetTable.clear();
        offsetTable.add(0, 0, 0, 0, 0);
        return new ProgrammableLedData(modeTable.toBytes(), colorTable.toBytes(), offsetTable.toBytes(), true);
    }
    
    /**
     * Same layout and offset entry as generateRedEdges, but with the caller's color on LEDs 0 and
     * 1, mode entry (0, 5, 29, 29), and force as forceRestart.
     */
    public ProgrammableLedData generateBlinkFill(int color, boolean force) {
        modeTable.clear();
        modeTable.add(0, 5, 29, 29);
        colorTable.clear();
        int[] colors = new int[ledCount];
        for (int i = 0; i < colors.length; ++i) {
            if (i == 0 || i == 1) {
                colors[i] = color;
            }
        }
        colorTable.add(colors);
        offsetTable.clear();
        offsetTable.add(42, 1, 2, 0, 29);
        return new ProgrammableLedData(modeTable.toBytes(), colorTable.toBytes(), offsetTable.toBytes(), force);
    }
    
    /**
     * Lights leftEnd red and rightStart blue in one color set; with ledCount 8 these are LEDs 3
     * and 4, and with 9 they are LEDs 3 and 5.
     */
    public ProgrammableLedData generateAlternating() {
        modeTable.clear();
        modeTable.add(61, 3, 29, 29);
        colorTable.clear();
        int[] colors = new int[ledCount];
        int midPoint = ledCount / 2;
        int leftEnd = midPoint - 1;
        int rightStart = (ledCount % 2 == 0) ? midPoint : (midPoint + 1);
        
        for (int i = 0; i < colors.length; ++i) {
            if (i == leftEnd) {
                colors[i] = -65536;
            } else if (i == rightStart) {
                // -16776961 is 0xFF0000FF, which is opaque blue, serialized as 0, 0, 255.
                colors[i] = -16776961;
            }
        }
        colorTable.add(colors);
        offsetTable.clear();
        offsetTable.add(34, 1, 0, 1, 29);
        return new ProgrammableLedData(modeTable.toBytes(), colorTable.toBytes(), offsetTable.toBytes(), true);
    }
    
    /**
     * Color 0 has zero red, green and blue, so every LED is written as 0, 0, 0, with forceRestart
     * true.
     */
    public ProgrammableLedData generateOff() {
        return generateSolid(0);
    }

    /**
     * Holds the color arrays by reference, so changing an array after add but before toBytes
     * changes the output.
     */
    public class ColorTable {
        public List<int[]> colorSets;

        public ColorTable() {
            colorSets = new ArrayList<>();
        }

        public void clear() {
            colorSets.clear();
        }

        public void add(int[] colors) {
            colorSets.add(colors);
        }

        /**
         * Each set becomes its own array: the set count, the set index, then three bytes per LED.
         * For example, two sets of 10 LEDs give two 32-byte arrays, starting 2, 0 and 2, 1.
         */
        public byte[][] toBytes() {
            byte[][] result = new byte[colorSets.size()][];
            ByteArrayOutputStream stream = null;
            for (int i = 0; i < colorSets.size(); ++i) {
                try {
                    stream = new ByteArrayOutputStream();
                    // Count and index take one byte each, so only their low eight bits are
                    // written.
                    stream.write(colorSets.size());
                    stream.write(i);
                    int[] colors = colorSets.get(i);
                    // each LED is written in green, red, blue order
                    for (int color : colors) {
                        stream.write(Color.green(color));
                        stream.write(Color.red(color));
                        stream.write(Color.blue(color));
                    }
                    result[i] = stream.toByteArray();
                } catch (Throwable e) {
                    throw e;
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            Logger.logEventFailure("ProgrammableLedDataGenerator", "throw exception when close", e);
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Keeps mode entries in insertion order, and toBytes emits them back to back.
     */
    public class ModeTable {
        public List<ModeEntry> entries;

        public ModeTable() {
            entries = new ArrayList<>();
        }

        public void clear() {
            entries.clear();
        }

        public void add(int opcode, int mode, int startIndex, int endIndex) {
            entries.add(new ModeEntry(opcode, mode, startIndex, endIndex));
        }

        /**
         * Six bytes per entry: opcode and mode, then startIndex and endIndex as big-endian 16-bit
         * values, so add(62, 1, 69, 69) becomes 62, 1, 0, 69, 0, 69. An empty table gives an empty
         * array.
         */
        public byte[] toBytes() {
            byte[] result;
            ByteArrayOutputStream stream = null;
            try {
                stream = new ByteArrayOutputStream();
                for (int i = 0; i < entries.size(); ++i) {
                    ModeEntry entry = entries.get(i);
                    stream.write(entry.opcode);
                    stream.write(entry.mode);
                    stream.write(entry.startIndex >> 8);
                    stream.write(entry.startIndex);
                    stream.write(entry.endIndex >> 8);
                    stream.write(entry.endIndex);
                }
                result = stream.toByteArray();
            } catch (Throwable e) {
                throw e;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Logger.logEventFailure("ProgrammableLedDataGenerator", "throw exception when close", e);
                    }
                }
            }
            return result;
        }

        /**
         * All fields are final, so an entry does not change once it has been added.
         */
        public class ModeEntry {
            public final int opcode;
            public final int mode;
            public final int startIndex;
            public final int endIndex;

            public ModeEntry(int opcode, int mode, int startIndex, int endIndex) {
                this.opcode = opcode;
                this.mode = mode;
                this.startIndex = startIndex;
                this.endIndex = endIndex;
            }
        }
    }

    /**
     * Keeps offset entries in insertion order; every generate method here adds exactly one.
     */
    public class OffsetTable {
        public List<OffsetEntry> entries;

        public OffsetTable() {
            entries = new ArrayList<>();
        }

        public void clear() {
            entries.clear();
        }

        public void add(int opcode, int mode, int startLed, int endLed, int duration) {
            entries.add(new OffsetEntry(opcode, mode, startLed, endLed, duration));
        }

        /**
         * Six bytes per entry: opcode, mode, startLed and endLed take one byte each, then duration
         * is big-endian over two bytes, so (42, 1, 2, 0, 29) becomes 42, 1, 2, 0, 0, 29.
         */
        public byte[] toBytes() {
            byte[] result;
            ByteArrayOutputStream stream = null;
            try {
                stream = new ByteArrayOutputStream();
                for (int i = 0; i < entries.size(); ++i) {
                    OffsetEntry entry = entries.get(i);
                    stream.write(entry.opcode);
                    stream.write(entry.mode);
                    // Unlike the mode-table indices, startLed and endLed keep only their low eight
                    // bits.
                    stream.write(entry.startLed);
                    stream.write(entry.endLed);
                    stream.write(entry.duration >> 8);
                    stream.write(entry.duration);
                }
                result = stream.toByteArray();
            } catch (Throwable e) {
                throw e;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Logger.logEventFailure("ProgrammableLedDataGenerator", "throw exception when close", e);
                    }
                }
            }
            return result;
        }

        public class OffsetEntry {
            public final int opcode;
            public final int mode;
            public final int startLed;
            public final int endLed;
            public final int duration;

            public OffsetEntry(int opcode, int mode, int startLed, int endLed, int duration) {
                this.opcode = opcode;
                this.mode = mode;
                this.startLed = startLed;
                this.endLed = endLed;
                this.duration = duration;
            }
        }
    }
}
