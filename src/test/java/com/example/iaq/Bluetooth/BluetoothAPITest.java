/*
 * Checks BluetoothAPI's static helpers directly on hand-built bytes, with no device or screen
 * involved. The helpers cover building a frame and splitting it back, and decoding
 * tag-length-value bodies into a Bundle keyed by each tag's two-digit upper-case hex. They also
 * cover parsing hex text, reversing bytes and looking up a model type.
 */
package com.example.iaq.Bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class BluetoothAPITest {

    @Test
    public void madeFrameSplitsBackIntoItsParts() {
        // generateTag writes the tag, one length byte, then the value, so this body is 0x3A, 1, 2,
        // as the body part asserts below.
        byte[] body = BluetoothAPI.generateTag((byte) 0x3A, new byte[]{2});
        byte[][] parts = BluetoothAPI.separatedFrame(BluetoothAPI.makeFrame(new byte[]{(byte) 0x82}, body, (byte) 7));

        assertArrayEquals(new byte[]{BluetoothAPI.FRAME_START}, parts[0]);
        // The length field is two bytes, high byte first, and holds 5 here.
        assertArrayEquals(new byte[]{0, 5}, parts[1]);
        assertArrayEquals(new byte[]{7}, parts[2]);
        assertEquals("82", BluetoothAPI.byteArrayToHexString(parts[3]));
        assertArrayEquals(new byte[]{0x3A, 1, 2}, parts[4]);
        // The checksum is the XOR of the length, the byte 7, the command and the body bytes. The
        // zero high length byte drops out: 5^7=2, ^0x82=0x80, ^0x3A=0xBA, ^1=0xBB, ^2=0xB9.
        assertArrayEquals(new byte[]{(byte) (5 ^ 7 ^ 0x82 ^ 0x3A ^ 1 ^ 2)}, parts[5]);
        assertArrayEquals(new byte[]{BluetoothAPI.FRAME_END}, parts[6]);
    }

    @Test
    public void requestBodyGivesEachTagItsType() {
        byte[] body = new byte[0];
        byte[][] tags = {
                BluetoothAPI.generateTag((byte) 0x35, "1011".getBytes()),
                BluetoothAPI.generateTag((byte) 0x46, ByteBuffer.allocate(4).putInt(20260801).array()),
                BluetoothAPI.generateTag((byte) 0x48, "SIAQDEMO01".getBytes()),
                BluetoothAPI.generateTag((byte) 0x43, BluetoothAPI.doubleToByteArray(37.5)),
                BluetoothAPI.generateTag((byte) 0x0B, new byte[]{1, 0}),
                BluetoothAPI.generateTag((byte) 0x1E, ByteBuffer.allocate(4).putFloat(812.5f).array()),
                BluetoothAPI.generateTag((byte) 0x3A, new byte[]{3})};
        // The tags are joined one after another, so the parser has to step through them by their
        // length bytes.
        for (byte[] tag : tags) {
            body = BluetoothAPI.combineArray(body, tag);
        }
        Bundle bundle = BluetoothAPI.analyzedRequestBody(body);

        assertEquals("1011", bundle.getString("35"));
        assertEquals(20260801, bundle.getInt("46"));
        assertArrayEquals("SIAQDEMO01".toCharArray(), bundle.getCharArray("48"));
        assertEquals(37.5, bundle.getDouble("43"), 0);
        // The two value bytes 1, 0 read as a big-endian short give 256.
        assertEquals(256, bundle.getShort("0B"));
        assertEquals(812.5f, bundle.getFloat("1E"), 0);
        assertEquals(3, bundle.getByte("3A"));
    }

    @Test
    public void controlBodyGivesEachTagItsResult() {
        Bundle bundle = BluetoothAPI.analyzedControlBody(new byte[]{0x66, 1, 1, 0x67, 1, 0});
        assertEquals(1, bundle.getByte("66"));
        assertEquals(0, bundle.getByte("67"));
    }

    @Test
    public void hexTextThatIsNotWholeBytesGivesNull() {
        assertArrayEquals(new byte[]{0x0A, (byte) 0xFF}, BluetoothAPI.hexStringToByteArray("0aFF"));
        // An odd number of digits gives null rather than dropping the last one, and so does a
        // non-hex digit such as G; mixed case is accepted.
        assertNull(BluetoothAPI.hexStringToByteArray("0AF"));
        assertNull(BluetoothAPI.hexStringToByteArray("0G"));
    }

    @Test
    public void textIsSentReversedAndModelsHaveTheirTypes() {
        // With true the bytes come back reversed; with false they stay in order.
        assertArrayEquals("tel".getBytes(), BluetoothAPI.changeByteOrder("let".getBytes(), true));
        assertArrayEquals("let".getBytes(), BluetoothAPI.changeByteOrder("let".getBytes(), false));
        assertEquals(2, BluetoothAPI.getDeviceType("100".toCharArray()));
        assertEquals(-1, BluetoothAPI.getDeviceType("X".toCharArray()));
    }
}
