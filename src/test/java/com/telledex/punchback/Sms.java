/*
 * Builds a broadcast Intent shaped like an incoming SMS. broadcast() splits the body into parts
 * and pdu() encodes each part as one byte array; the arrays go out together in the "pdus" extra
 * with format "3gpp". A body is split only above 160 characters, and then every part carries a
 * 6-byte header ending in the part count and the 1-based part number.
 */
package com.telledex.punchback;

import android.content.Intent;

import java.io.ByteArrayOutputStream;

/**
 * The radio's part in tests: an SMS broadcast carrying real 3GPP SMS-DELIVER PDUs, one for a body
 * of up to 160 characters, else 153-character parts joined by a concatenation header.
 */
public class Sms {

    public static Intent broadcast(String action, String from, String body) {
        // Ceiling division by 153: 161 characters give 313/153 = 2 parts, 306 give 2, and 307 give
        // 3.
        int count = body.length() <= 160 ? 1 : (body.length() + 152) / 153;
        Object[] pdus = new Object[count];
        for (int part = 0; part < count; part++) {
            String text = count == 1 ? body : body.substring(part * 153, Math.min(body.length(), part * 153 + 153));
            pdus[part] = pdu(from, text, count == 1 ? null : new byte[] {5, 0, 3, 42, (byte) count, (byte) (part + 1)});
        }
        return new Intent(action).putExtra("pdus", pdus).putExtra("format", "3gpp");
    }

    private static byte[] pdu(String from, String body, byte[] header) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                 // no SMSC address
        pdu.write(header == null ? 0x04 : 0x44);  // SMS-DELIVER, no more messages, user data header
        // The address length counts digits, not bytes, so 5551234 gives 7.
        pdu.write(from.length());
        pdu.write(0x81);                 // national number
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each byte holds two digits, the second in the high nibble, so 5551234 pads to
            // 5551234F and packs as 0x55, 0x15, 0x32, 0xF4.
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00);                 // protocol id
        pdu.write(0x00);                 // GSM 7-bit
        byte[] timestamp = {0x62, 0x21, 0x61, 0x01, 0x00, 0x00, 0x00};
        pdu.write(timestamp, 0, timestamp.length);
        // The 6 header bytes are 48 bits, and with 1 fill bit they make 49 bits, exactly 7
        // septets.
        pdu.write(body.length() + (header == null ? 0 : 7));  // the header fills 7 septets
        int bits = 0;
        int carry = 0;
        if (header != null) {
            pdu.write(header, 0, header.length);
            bits = 1;                    // fill bit up to the next septet
        }
        for (char c : body.toCharArray()) {  // letters, digits and spaces are the same in GSM 7-bit
            // Each character adds 7 bits, low bits first, and whole bytes are flushed as soon as 8
            // bits are ready; for example "hi" packs as 0xE8, 0x34.
            carry |= c << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(carry & 0xff);
                carry >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(carry & 0xff);
        }
        return pdu.toByteArray();
    }
}
