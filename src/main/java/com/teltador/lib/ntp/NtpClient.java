/*
 * Queries an NTP server over UDP and turns the reply into an estimate of the current network time
 * in Unix milliseconds. query sends a 48-byte request stamped with the local send time and waits
 * up to five seconds for the reply in the same buffer. It then combines the server's three
 * timestamps with the local arrival time. readTimestamp and readUnsignedInt decode the 64-bit
 * big-endian NTP timestamps, and TimeSync reads the result from offset after a true return.
 */
package com.teltador.lib.ntp;

import android.os.SystemClock;

import com.teltador.lib.log.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class NtpClient {

    /**
     * Holds the estimated network time at the moment the reply arrived, in Unix milliseconds, not
     * a difference between two clocks; it only has a value after query returns true.
     */
    long offset;

    public NtpClient() {
    }

    /**
     * Logs and returns false on any failure, including a receive timeout or an unknown host, and
     * offset then keeps its earlier value.
     */
    public final boolean query(String host) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(5000);
            InetAddress address = InetAddress.getByName(host);
            // send request
            byte[] buf = new byte[48];
            DatagramPacket packet = new DatagramPacket(buf, buf.length,
                    address, 123);
            // NTP version 3, client mode
            buf[0] = 0x1B;

            // Current time
            long millis = System.currentTimeMillis();

            // The monotonic clock times the round trip, so a wall-clock change during the exchange
            // cannot skew arrivalTime.
            long t1 = SystemClock.elapsedRealtime();

            long seconds = millis / 1000L;
            seconds += 2208988800L;
            buf[40] = (byte) (seconds >> 24);
            buf[41] = (byte) (seconds >> 16);
            buf[42] = (byte) (seconds >> 8);
            buf[43] = (byte) (seconds >> 0);

            // Scales the millisecond part to a 32-bit binary fraction: 250 ms gives 250 << 32 /
            // 1000 = 0x40000000.
            long fraction = (millis - ((millis / 1000L) * 1000L)) << 32;
            fraction /= 1000L;
            buf[44] = (byte) (fraction >> 24);
            buf[45] = (byte) (fraction >> 16);
            buf[46] = (byte) (fraction >> 8);

            buf[47] = (byte) (Math.random() * 255.0); // converting in 0 to 1
            // and multiplying by
            // 255 and typecast to
            // byte will get you
            // byte with random bits
            socket.send(packet);
            socket.receive(new DatagramPacket(buf, buf.length));
            // Local time at which the response arrived
            long arrivalTime = millis + (SystemClock.elapsedRealtime() - t1);
            socket.close();

            // Originate timestamp
            long t2 = readTimestamp(buf, 24);
            // Receive time, or T2 of server time
            long t3 = readTimestamp(buf, 32);
            // Send time, or also T3 of server time
            long t4 = readTimestamp(buf, 40);

            // Network time at the moment the response arrived
            offset = ((t3 - t2) + (t4 - arrivalTime)) / 2L + arrivalTime;

            return true;
        } catch (Exception e) {
            Logger.errorWithTrace("time", e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }

        return false;
    }

    private static long readTimestamp(byte buf[], int offset) {
        long seconds = readUnsignedInt(buf, offset);
        long fraction = readUnsignedInt(buf, offset + 4);
        // Converts the fraction back to milliseconds: for example, 0x80000000 adds 500 ms.
        return ((seconds - 2208988800L) * 1000 + (fraction * 1000L) / 0x100000000L);
    }

    private static long readUnsignedInt(byte buf[], int offset) {
        int a, b, c, d;
        a = buf[offset];
        b = buf[offset + 1];
        c = buf[offset + 2];
        d = buf[offset + 3];

        // Adding 128 to the low seven bits undoes sign extension, so byte -1 reads as 255.
        return ((long) (((a & 0x80) == 0x80) ? (a & 0x7f) + 128 : a) << 24)
                + (long) (((b & 0x80) == 0x80) ? (b & 0x7f) + 128 : b) * 65536
                + (long) (((c & 0x80) == 0x80) ? (c & 0x7f) + 128 : c) * 256
                + (long) (((d & 0x80) == 0x80) ? (d & 0x7f) + 128 : d);
    }

}
