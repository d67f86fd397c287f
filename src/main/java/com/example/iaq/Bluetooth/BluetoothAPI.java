/*
 * Packs and unpacks the device's frames and their tag-length-value bodies. A sender builds a body
 * with generateTag and combineArray and wraps it with makeFrame. A receiver cuts a frame with
 * separatedFrame and turns its body into a Bundle keyed by tag with analyzedRequestBody or
 * analyzedControlBody. Numbers are big-endian, the ByteBuffer default, and frames cross threads as
 * hex text.
 */
package com.example.iaq.Bluetooth;

import android.os.Bundle;

import com.example.iaq.Utils.Utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Frame codec of the device protocol. A frame is
 * STX | LENGTH (2 bytes, counts SEQUENCE through BODY) | SEQUENCE | TYPE | BODY | CHECK (XOR of LENGTH through BODY) | ETX,
 * and a body is a list of TAG | LENGTH | VALUE.
 */
public class BluetoothAPI {
    public static final byte FRAME_START = 0x02;
    public static final byte FRAME_END = 0x03;
    /** Bytes of a frame outside the part that LENGTH counts: STX, LENGTH, CHECK and ETX. */
    public static final int FRAME_OVERHEAD = 5;

    /**
     * Entries must use upper-case hex digits, the form String.format("%02X") gives the keys they
     * are compared with.
     */
    private static final List<String> STRING_TAGS = Arrays.asList("35", "45");
    private static final List<String> CHAR_TAGS = Arrays.asList("47", "48", "66", "67");
    private static final List<String> DOUBLE_TAGS = Arrays.asList("43", "44");
    private static final List<String> FLOAT_TAGS = Arrays.asList("02", "04", "06", "09", "0C", "10", "12", "15", "18",
            "1B", "1E", "21", "24", "27", "2A", "2D", "30", "33");

    public static byte[] makeFrame(byte[] head, byte[] body, byte sequence) {
        // LENGTH counts the sequence byte, the head and the body: a one-byte head and a three-byte
        // body give 5, and the whole frame is 5 + FRAME_OVERHEAD = 10 bytes.
        int length = 1 + head.length + body.length;
        ByteBuffer frame = ByteBuffer.allocate(length + FRAME_OVERHEAD);
        frame.put(FRAME_START).putShort((short) length).put(sequence).put(head).put(body);
        byte check = 0;
        // Starting at 1 leaves STX out, and stopping at the current position ends the check at the
        // last body byte.
        for (int i = 1; i < frame.position(); i++) {
            check ^= frame.get(i);
        }
        return frame.put(check).put(FRAME_END).array();
    }

    /** Splits a received frame into start, length, sequence, type, body, check and end. */
    public static byte[][] separatedFrame(byte[] frame) {
        // Needs at least seven bytes. The type is the single byte at index 4, and the body runs up
        // to the last two bytes whatever LENGTH says.
        int end = frame.length;
        return new byte[][]{
                Arrays.copyOfRange(frame, 0, 1),
                Arrays.copyOfRange(frame, 1, 3),
                Arrays.copyOfRange(frame, 3, 4),
                Arrays.copyOfRange(frame, 4, 5),
                Arrays.copyOfRange(frame, 5, end - 2),
                Arrays.copyOfRange(frame, end - 2, end - 1),
                Arrays.copyOfRange(frame, end - 1, end)};
    }

    public static byte[] generateTag(byte tag, byte[] value) {
        byte[] tagged = new byte[value.length + 2];
        tagged[0] = tag;
        // The value must stay within 255 bytes because its length is kept in one byte; readers
        // mask it with 0xFF to get 0-255 back.
        tagged[1] = (byte) value.length;
        System.arraycopy(value, 0, tagged, 2, value.length);
        return tagged;
    }

    public static byte[] combineArray(byte[] first, byte[] second) {
        byte[] combined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, combined, first.length, second.length);
        return combined;
    }

    /** The device takes text least significant byte first, so true reverses the bytes. */
    public static byte[] changeByteOrder(byte[] data, boolean littleEndian) {
        byte[] ordered = data.clone();
        if (littleEndian) {
            for (int i = 0; i < ordered.length; i++) {
                // Reads from data, not the copy being overwritten, so {0x41, 0x42, 0x43} becomes
                // {0x43, 0x42, 0x41}; with false the copy is returned unchanged.
                ordered[i] = data[data.length - 1 - i];
            }
        }
        return ordered;
    }

    public static byte[] doubleToByteArray(double value) {
        return ByteBuffer.allocate(8).putDouble(value).array();
    }

    public static String byteArrayToHexString(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // %02X prints a negative byte in its unsigned form, so each byte is exactly two
            // digits: {0x02, (byte) 0xAB} gives "02AB".
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** Null for text that is not whole hex bytes. */
    public static byte[] hexStringToByteArray(String hex) {
        if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
            return null;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // parseInt gives 0-255 and the cast folds the top half onto negative bytes: "FF"
            // becomes 255, then -1.
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    public static int getDeviceType(char[] model) {
        switch (new String(model)) {
            case "M":
                return Utils.DEVICE_TYPE_M;
            case "100":
                return Utils.DEVICE_TYPE_100;
            case "200":
                return Utils.DEVICE_TYPE_200;
            case "300":
                return Utils.DEVICE_TYPE_300;
            default:
                return Utils.DEVICE_TYPE_ERROR;
        }
    }

    /** Each tag's value under its two hex digits, typed by tag. */
    public static Bundle analyzedRequestBody(byte[] body) {
        Bundle bundle = new Bundle();
        // Each step skips the tag byte, the length byte and the value, and the condition needs
        // both header bytes present. A value cut short by the end of the body is padded with zeros
        // by copyOfRange.
        for (int i = 0; i + 1 < body.length; i += 2 + (body[i + 1] & 0xFF)) {
            // Example: {0x0B, 0x02, 0x01, 0x2C} gives key "0B" and value {0x01, 0x2C}, which is
            // read below as the short 300; i then moves to 4 and the loop ends.
            String key = String.format("%02X", body[i]);
            byte[] value = Arrays.copyOfRange(body, i + 2, i + 2 + (body[i + 1] & 0xFF));
            ByteBuffer buffer = ByteBuffer.wrap(value);
            if (STRING_TAGS.contains(key)) {
                bundle.putString(key, new String(value, StandardCharsets.US_ASCII));
            } else if (CHAR_TAGS.contains(key)) {
                bundle.putCharArray(key, new String(value, StandardCharsets.US_ASCII).toCharArray());
            } else if (key.equals("46")) {
                bundle.putInt(key, buffer.getInt());
            } else if (DOUBLE_TAGS.contains(key)) {
                bundle.putDouble(key, buffer.getDouble());
            } else if (key.equals("0B")) {
                bundle.putShort(key, buffer.getShort());
            } else if (FLOAT_TAGS.contains(key)) {
                bundle.putFloat(key, buffer.getFloat());
            } else {
                bundle.putByte(key, value[0]);
            }
        }
        return bundle;
    }

    /** Each tag of a control answer carries a one-byte result, 01 when done. */
    public static Bundle analyzedControlBody(byte[] body) {
        Bundle bundle = new Bundle();
        // Needs the result byte after tag and length to be present and keeps only that byte, so
        // {0x47, 0x01, 0x01} gives "47" = 1.
        for (int i = 0; i + 2 < body.length; i += 2 + (body[i + 1] & 0xFF)) {
            bundle.putByte(String.format("%02X", body[i]), body[i + 2]);
        }
        return bundle;
    }
}
