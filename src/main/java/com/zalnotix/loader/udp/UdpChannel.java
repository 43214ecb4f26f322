/*
 * Wraps one DatagramSocket on an ephemeral local port. send writes a byte array to an address as a
 * single datagram. receive blocks for the next datagram and copies it out of a reused buffer.
 */
package com.zalnotix.loader.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

public class UdpChannel {

    private DatagramSocket socket;
    /**
     * A datagram longer than 2048 bytes is cut to this size on receive.
     */
    private byte[] buffer = new byte[2048];

    public UdpChannel(int time) throws SocketException {
        socket = new DatagramSocket();
        if (time > 0) {
            // With a positive timeout, receive throws SocketTimeoutException instead of waiting
            // forever. A value of zero or less leaves it blocking.
            socket.setSoTimeout(time);
        }
    }

    public void send(byte[] data, InetSocketAddress address) throws IOException {
        // Null or empty data and a null address are dropped without sending.
        if (data == null || data.length == 0 || address == null) {
            return;
        }
        DatagramPacket packet = new DatagramPacket(data, data.length, address);
        socket.send(packet);
    }


    public byte[] receive() throws IOException {
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        socket.receive(packet);
        // The received bytes are copied out so the next receive can overwrite the buffer.
        return Arrays.copyOfRange(buffer, 0, packet.getLength());
    }


    public void close() {
        socket.close();
    }
}
