/*
 * Writes a small WAV header in memory with DataOutputStream and checks that WavHeader reads the
 * first chunk ids, steps over the format chunk's extra bytes and the LIST chunk, and stops at the
 * data chunk's size.
 */
package com.dalravik.bank;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ByteArrayInputStream;

import org.junit.Test;

public class WavHeaderTest {

	@Test
	public void readsTheFormatAndSkipsChunksUpToData() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("RIFF");
		out.writeInt(352836);
		out.writeBytes("WAVE");
		out.writeBytes("fmt ");
		out.writeInt(18);           // two extra bytes in the format chunk
		out.writeShort(1);          // PCM
		out.writeShort(2);          // channels
		out.writeInt(44100);        // sample rate
		out.writeInt(176400);       // byte rate
		out.writeShort(4);          // block align
		out.writeShort(16);         // bits per sample
		out.writeShort(0);
		// A four-byte chunk before data, which reading must skip to reach the data size.
		out.writeBytes("LIST");
		out.writeInt(4);
		out.writeBytes("INFO");
		out.writeBytes("data");
		out.writeInt(352800);

		WavHeader header = new WavHeader(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals("RIFF", header.format);
		assertEquals("fmt ", header.riff);
		assertEquals(352800, header.dataSize);
		assertEquals(3, header.getBytesPerSample());
		// 352800 data bytes at a byte rate of 176400 a second last two seconds.
		assertEquals(2000, header.getDurationMillis());
	}
}
