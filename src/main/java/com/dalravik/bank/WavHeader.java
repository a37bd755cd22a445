/*
 * Reads a RIFF/WAVE header from a DataInput into public fields, then skips chunks until a data
 * chunk sets dataSize. Values are read in a fixed order: a tag, an int, two tags, an int, two
 * shorts, two ints and two shorts. Each field is named by the position it is read into.
 * getDurationMillis combines these fields through AudioMath.
 */
package com.dalravik.bank;

import java.io.DataInput;
import java.io.IOException;

public class WavHeader {
    public String format;
    public int sampleRate;
    public String codec;
    public String riff;
    public int chunkSize;
    public short channels;
    public short bitsPerSample;
    public int byteRate;
    public int blockAlign;
    public short extraA;
    public short extraB;
    public int dataSize;

    /**
     * Leaves every field at its default, dataSize included, so a later read runs its chunk search.
     */
    public WavHeader() {
    }

    public WavHeader(DataInput dataInput) throws IOException {
        read(dataInput);
    }

    /**
     * Reads i bytes and turns each non-zero byte into one char, dropping zero bytes. A 4-byte tag
     * ending in a zero byte gives a 3-char string.
     */
    private String readFourCC(DataInput dataInput, int i) throws IOException {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i2 = 0; i2 < i; i2 += 1) {
            int readUnsignedByte = dataInput.readUnsignedByte();
            if (readUnsignedByte != 0) {
                stringBuffer.append((char) readUnsignedByte);
            }
        }
        return stringBuffer.toString();
    }

    private String readTag(DataInput dataInput) throws IOException {
        return readFourCC(dataInput, 4);
    }

    /**
     * Returns AudioMath's format code, 0 to 3 or -1, not a byte count.
     */
    public int getBytesPerSample() {
        // Passes extraB as bit depth and bitsPerSample as channel count, in the order
        // AudioMath.formatCode takes them.
        return AudioMath.formatCode(this.extraB, this.bitsPerSample);
    }

    public void read(DataInput dataInput) throws IOException {
        this.format = readTag(dataInput);
        this.sampleRate = dataInput.readInt();
        this.codec = readTag(dataInput);
        this.riff = readTag(dataInput);
        this.chunkSize = dataInput.readInt();
        this.channels = dataInput.readShort();
        this.bitsPerSample = dataInput.readShort();
        this.byteRate = dataInput.readInt();
        this.blockAlign = dataInput.readInt();
        this.extraA = dataInput.readShort();
        this.extraB = dataInput.readShort();
        // Skip any bytes of the format chunk beyond the standard 16
        for (int i = 16; i < this.chunkSize; i += 1) {
            dataInput.readByte();
        }
        // Skip chunks until the "data" chunk is found
        while (this.dataSize == 0) {
            String readTag = readTag(dataInput);
            int readInt = dataInput.readInt();
            // The search ends only when dataSize becomes non-zero. A data chunk of size 0 keeps it
            // reading, and reaching the end of input throws EOFException. On an object already
            // read, the search is skipped.
            if ("data".equals(readTag)) {
                this.dataSize = readInt;
            } else {
                dataInput.skipBytes(readInt);
            }
        }
    }

    public int getDurationMillis() {
        // The divisor is bytesOfFrames of the format code and byteRate. For code 3 and a byteRate
        // of 44100 that is 176400 bytes per second.
        return AudioMath.durationMillis(getBytesPerSample(), this.byteRate, this.dataSize);
    }
}
