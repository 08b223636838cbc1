/*
 * Queries an NTP server over UDP for the current time and keeps the outcome in fields. requestTime
 * sends one 48-byte client packet stamped with the local wall-clock time and waits for the reply
 * in the same buffer. It derives its values from the three server timestamps plus
 * SystemClock.elapsedRealtime, which does not jump when the wall clock is set. The getters return
 * the last successful result, or 0 before any.
 */
package com.tendcloud.tenddata;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class SntpClient {
      private static final String TAG = "SntpClient";
      private static final int NTP_VERSION = 3;
      private static final int NTP_PORT = 123;
      private static final int MODE_CLIENT = 3;
      private static final long NTP_EPOCH_OFFSET = 2208988800L;
      private static final int PACKET_LENGTH = 48;
      private static final int TRANSMIT_OFFSET = 40;
      private static final int RECEIVE_OFFSET = 32;
      private static final int ORIGINATE_OFFSET = 24;
      private static final int REFERENCE_OFFSET = 16;
      private long clockOffset;
      private long roundTripDelay;
      private long lastSyncTime;

      /**
       * Reads four bytes big-endian as an unsigned 32-bit value. Each if turns a negative Java
       * byte back into 0-255; e.g. 0xFF is read as -1 and becomes 128 + 127 = 255.
       */
      private long readTimestamp(byte[] os, int offset) {
          int seconds = os[offset];
          int milliSeconds = os[(offset + 1)];
          int movedSeconds = os[(offset + 2)];
          int movedMilliSeconds = os[(offset + 3)];
          if ((seconds & 0x80) == 128) {
              seconds = 128 + (seconds & 0x7F);
          }
          if ((milliSeconds & 0x80) == 128) {
              milliSeconds = 128 + (milliSeconds & 0x7F);
          }
          if ((movedSeconds & 0x80) == 128) {
              movedSeconds = 128 + (movedSeconds & 0x7F);
          }
          if ((movedMilliSeconds & 0x80) == 128) {
              movedMilliSeconds = 128 + (movedMilliSeconds & 0x7F);
          }

          long moreSeconds = (long) seconds << 24;
          moreSeconds += ((long) milliSeconds << 16);
          moreSeconds += ((long) movedSeconds << 8);
          moreSeconds += movedMilliSeconds;

          return moreSeconds;
      }

      /**
       * Writes Unix milliseconds as NTP seconds since 1900 plus a 32-bit fraction of a second;
       * e.g. 500 ms gives 500 * 2^32 / 1000 = 0x80000000. Only the top three fraction bytes are
       * kept, and the last byte is random.
       */
      private void writeTimestamp(byte[] os, int offset, long timestamp) {
          long seconds = timestamp / 1000L;
          long milliSeconds = timestamp - seconds * 1000L;

          seconds += 2208988800L;
          os[(offset++)] = (byte)(int)(seconds >> 24);
          os[(offset++)] = (byte)(int)(seconds >> 16);
          os[(offset++)] = (byte)(int)(seconds >> 8);
          os[(offset++)] = (byte)(int)(seconds >> 0);

          long fraction = milliSeconds * 4294967296L / 1000L;
          os[(offset++)] = (byte)(int)(fraction >> 24);
          os[(offset++)] = (byte)(int)(fraction >> 16);
          os[(offset++)] = (byte)(int)(fraction >> 8);

          os[(offset++)] = (byte)(int)(255.0D * Math.random());
      }

      /**
       * Inverse of writeTimestamp, back to Unix milliseconds; the fraction scales by 1000/2^32, so
       * 0x80000000 becomes 500.
       */
      private long readTimestampMillis(byte[] os, int offset) {
          long seconds = readTimestamp(os, offset);
          long fraction = readTimestamp(os, offset + 4);
          return 1000L * (seconds - 2208988800L) + 1000L * fraction / 4294967296L;
      }

      public long getClockOffset() {
          return this.clockOffset;
      }

      public boolean requestTime(String host, int timeout) {
          DatagramSocket socket = null;
          try {
              socket = new DatagramSocket();
              socket.setSoTimeout(timeout);
              InetAddress address = InetAddress.getByName(host);
              byte[] buffer = new byte[48];
              DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);

              // 27 is 3 << 3 | 3: NTP version 3 in client mode, with a zero leap indicator.
              buffer[0] = 27;
              long requestTicks = System.currentTimeMillis();
              long requestElapsedTicks = SystemClock.elapsedRealtime();
              // The client's transmit time goes at offset 40; the server echoes it back as the
              // originate timestamp at offset 24.
              writeTimestamp(buffer, 40, requestTicks);

              socket.send(request);
              // The reply overwrites the request buffer. A receive timeout throws, which makes the
              // method return false.
              DatagramPacket response = new DatagramPacket(buffer, buffer.length);
              socket.receive(response);
              long responseTicks = SystemClock.elapsedRealtime();
              // Wall-clock time at reception, derived from the monotonic elapsed time so that a
              // clock change during the request does not skew it.
              long responseTime = requestTicks + (responseTicks - requestElapsedTicks);

              long originateTime = readTimestampMillis(buffer, 24);
              long receiveTime = readTimestampMillis(buffer, 32);
              long transmitTime = readTimestampMillis(buffer, 40);
              // Local elapsed time minus the time the server spent between receiving and sending.
              long roundTripTime = responseTicks - requestElapsedTicks - (transmitTime - receiveTime);

              // Adds responseTime to the average of the two offsets, so the stored value is the
              // estimated server time at reception rather than the bare difference. E.g. originate
              // 1000, receive 1600, transmit 1610 and response 1020 give 1020 + (600 + 590)/2 =
              // 1615.
              this.clockOffset = (responseTime + (receiveTime - originateTime + (transmitTime - responseTime)) / 2L);

              // Holds elapsedRealtime, not wall-clock time, so compare it with
              // SystemClock.elapsedRealtime().
              this.lastSyncTime = responseTicks;
              this.roundTripDelay = roundTripTime;
          } catch (Exception e) {
              // On any failure the fields keep their previous values.
              return false;
          } finally {
              if (socket != null)
                  socket.close();
          }
          return true;
      }

      public long getLastSyncTime() {
          return this.lastSyncTime;
      }

      public long getRoundTripDelay() {
          return this.roundTripDelay;
      }
}
