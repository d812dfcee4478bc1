package com.telledex.punchback;

import android.content.Intent;

import java.io.ByteArrayOutputStream;

/** The radio's part in tests: an SMS broadcast carrying a real 3GPP SMS-DELIVER PDU. */
public class Sms {

    public static Intent broadcast(String action, String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                 // no SMSC address
        pdu.write(0x04);                 // SMS-DELIVER, no more messages
        pdu.write(from.length());
        pdu.write(0x81);                 // national number
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00);                 // protocol id
        pdu.write(0x00);                 // GSM 7-bit
        byte[] timestamp = {0x62, 0x21, 0x61, 0x01, 0x00, 0x00, 0x00};
        pdu.write(timestamp, 0, timestamp.length);
        pdu.write(body.length());
        int bits = 0;
        int carry = 0;
        for (char c : body.toCharArray()) {  // letters, digits and spaces are the same in GSM 7-bit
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
        return new Intent(action).putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
    }
}
