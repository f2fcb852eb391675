/*
 * Turns a statusControl JSON message into a 25-byte status packet and hands it, with the message's
 * path, to the injected ReceiverProcessor. Booleans become 0 or 1, and the LED state becomes its
 * LedState ordinal. Both serials are split big-endian into four bytes, and the other numbers are
 * cast to single bytes. The first two bytes and both sequence bytes are always zero. The setter
 * must run before process is called.
 */
package com.melvetor.densicheck.server.fake;

import com.melvetor.densicheck.server.UsbPacket;
import com.melvetor.densicheck.server.enums.LedState;
import com.melvetor.densicheck.server.interfaces.ReceiverProcessor;
import com.melvetor.densicheck.server.interfaces.WorkStationMessageProcessor;

import javax.json.JsonArray;
import javax.json.JsonObject;

import org.springframework.beans.factory.annotation.Autowired;

public class MockeryStatusMessageProcessor implements WorkStationMessageProcessor {
    private static final String STATUS_CONTROL = "statusControl";
    private ReceiverProcessor receiverProcessor;

    @Override
    public void process(String name, JsonObject data) {
        // Other message names and null data are ignored; a missing or mistyped key throws from the
        // javax.json getters instead.
        if (!STATUS_CONTROL.equals(name) || null == data) {
            return;
        }

        byte firstByte = 0;
        byte secondByte = 0;
        byte thirdByte = 22;
        byte sequenceFirstByte = 0;
        byte sequenceSecondByte = 0;
        byte isChargingOnly = (byte) (data.getBoolean("isChargingOnly") ? 1 : 0);
        byte isCharging = (byte) (data.getBoolean("isCharging") ? 1 : 0);
        byte isPaired = (byte) (data.getBoolean("isPaired") ? 1 : 0);
        // The ordinal is what gets encoded, so reordering LedState changes the byte sent; an
        // unknown name throws IllegalArgumentException.
        byte userLedState = (byte) LedState.valueOf(data.getString("userLedState")).ordinal();
        JsonArray firmwareVersions = data.getJsonArray("firmwareVersion");
        int baseSerial = data.getJsonNumber("baseSerial").intValue();
        // Most significant byte first, so a serial of 0x01020304 gives bytes 01, 02, 03, 04.
        byte baseSerialFirstByte = (byte) ((baseSerial >> 24) & 0xFF);
        byte baseSerialSecondByte = (byte) ((baseSerial >> 16) & 0xFF);
        byte baseSerialThirdByte = (byte) ((baseSerial >> 8) & 0xFF);
        byte baseSerialFourthByte = (byte) (baseSerial & 0xFF);
        // The cast keeps only the low 8 bits, so 300 would be encoded as 44.
        byte puckBatteryLevel = (byte)data.getJsonNumber("puckBatteryLevel").intValue();
        byte tubeLightIntensity = (byte)data.getJsonNumber("tubeLightIntensity").intValue();
        byte baseSleepTime = (byte)data.getJsonNumber("baseSleepTime").intValue();
        // Read as a long, but only its low 32 bits reach the packet.
        long pairedPuckSerial = data.getJsonNumber("pairedPuckSerial").longValue();
        byte pairedPuckFirstByte = (byte) ((pairedPuckSerial >> 24) & 0xFF);
        byte pairedPuckSecondByte = (byte) ((pairedPuckSerial >> 16) & 0xFF);
        byte pairedPuckThirdByte = (byte) ((pairedPuckSerial >> 8) & 0xFF);
        byte pairedPuckFourthByte = (byte) (pairedPuckSerial & 0xFF);
        String path = data.getString("path");

        byte[] msg = new byte[25];
        msg[0] = firstByte;
        msg[1] = secondByte;
        msg[2] = thirdByte;
        // The type byte depends on the declaration order of UsbPacket.MessageType.
        msg[3] = (byte)UsbPacket.MessageType.STATUS.ordinal();
        msg[4] = sequenceFirstByte;
        msg[5] = sequenceSecondByte;
        msg[6] = baseSerialFirstByte;
        msg[7] = baseSerialSecondByte;
        msg[8] = baseSerialThirdByte;
        msg[9] = baseSerialFourthByte;
        // firmwareVersion needs at least four entries, or getInt throws IndexOutOfBoundsException.
        msg[10] = (byte)firmwareVersions.getInt(0);
        msg[11] = (byte)firmwareVersions.getInt(1);
        msg[12] = (byte)firmwareVersions.getInt(2);
        msg[13] = (byte)firmwareVersions.getInt(3);
        msg[14] = isChargingOnly;
        msg[15] = isPaired;
        msg[16] = userLedState;
        msg[17] = puckBatteryLevel;
        msg[18] = isCharging;
        msg[19] = tubeLightIntensity;
        msg[20] = baseSleepTime;
        msg[21] = pairedPuckFirstByte;
        msg[22] = pairedPuckSecondByte;
        msg[23] = pairedPuckThirdByte;
        msg[24] = pairedPuckFourthByte;

        // receiverProcessor stays null until setReceiverProcessor runs.
        receiverProcessor.process(msg, path);
    }

    @Autowired
    public void setReceiverProcessor(ReceiverProcessor receiverProcessor) {
        this.receiverProcessor = receiverProcessor;
    }
}
