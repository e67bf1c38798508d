package com.rallador.rec.esptouch;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Smart-config: tells a device waiting in pairing mode the SSID and password of the network. Such a
 * device cannot read the phone's Wi-Fi traffic, only the length of each frame, so the data go out
 * as the lengths of UDP datagrams (content all zero) to port 7001 of the target address:
 * <ul>
 * <li>each round starts with four guide datagrams of lengths 1200, 1201, 1202 and 1203;</li>
 * <li>then one datagram per payload byte, of length 64 + (((i &amp; 3) &lt;&lt; 8) | byte), where i is
 * the byte's position in the payload [payload length, SSID length, password length, SSID,
 * password, BSSID (6 bytes)].</li>
 * </ul>
 * Rounds repeat until the expected number of devices answered, the timeout or interrupt. A device
 * that joined the network answers to port 18266 with 11 bytes: the payload length, its MAC (6
 * bytes) and its IPv4 address (4 bytes).
 */
public class EsptouchTask implements IEsptouchTask {

    private static final int TARGET_PORT = 7001;
    private static final int LISTEN_PORT = 18266;
    private static final int TIMEOUT_MILLIS = 60000;
    // pause between two datagrams, spent listening for answers
    private static final int INTERVAL_MILLIS = 8;
    private static final int GUIDE_LENGTH = 1200;
    private static final int DATA_LENGTH = 64;

    private final byte[] payload;
    private volatile boolean interrupted;
    private IEsptouchListener listener;

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
        payload = new byte[3 + apSsid.length + apPassword.length + apBssid.length];
        payload[0] = (byte) payload.length;
        payload[1] = (byte) apSsid.length;
        payload[2] = (byte) apPassword.length;
        System.arraycopy(apSsid, 0, payload, 3, apSsid.length);
        System.arraycopy(apPassword, 0, payload, 3 + apSsid.length, apPassword.length);
        System.arraycopy(apBssid, 0, payload, 3 + apSsid.length + apPassword.length, apBssid.length);
    }

    @Override
    public void interrupt() {
        interrupted = true;
    }

    @Override
    public boolean isCancelled() {
        return interrupted;
    }

    /**
     * Nothing to switch: the datagrams always go to the one target address (setting
     * rec.esptouch.host, a broadcast address by default).
     */
    @Override
    public void setPackageBroadcast(boolean broadcast) {
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public IEsptouchResult executeForResult() throws RuntimeException {
        List<IEsptouchResult> results = executeForResults(1);
        if (results.isEmpty()) {
            return new Result(false, interrupted, null, null);
        }
        return results.get(0);
    }

    /**
     * Blocks until expectTaskResultCount devices answered (a count of 0 or less waits for as many
     * as answer), the timeout or interrupt, and returns the answers got so far.
     */
    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("EsptouchTask must not run on the main thread");
        }
        List<IEsptouchResult> results = new ArrayList<>();
        DatagramSocket sender = null;
        DatagramSocket receiver = null;
        try {
            InetAddress target = InetAddress.getByName(System.getProperty("rec.esptouch.host", "255.255.255.255"));
            sender = new DatagramSocket();
            sender.setBroadcast(true);
            receiver = new DatagramSocket(null);
            receiver.setReuseAddress(true);
            receiver.bind(new InetSocketAddress(LISTEN_PORT));
            receiver.setSoTimeout(INTERVAL_MILLIS);

            int[] lengths = new int[4 + payload.length];
            for (int i = 0; i < 4; i++) {
                lengths[i] = GUIDE_LENGTH + i;
            }
            for (int i = 0; i < payload.length; i++) {
                lengths[4 + i] = DATA_LENGTH + (((i & 3) << 8) | (payload[i] & 0xff));
            }

            long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
            byte[] answer = new byte[64];
            while (!interrupted && System.currentTimeMillis() < deadline
                    && (expectTaskResultCount <= 0 || results.size() < expectTaskResultCount)) {
                for (int i = 0; i < lengths.length && !interrupted; i++) {
                    sender.send(new DatagramPacket(new byte[lengths[i]], lengths[i], target, TARGET_PORT));
                    DatagramPacket packet = new DatagramPacket(answer, answer.length);
                    try {
                        receiver.receive(packet);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    Result result = parseAnswer(packet);
                    if (result != null && !contains(results, result.getBssid())) {
                        results.add(result);
                        if (listener != null) {
                            listener.onEsptouchResultAdded(result);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (sender != null) {
                sender.close();
            }
            if (receiver != null) {
                receiver.close();
            }
        }
        return results;
    }

    private Result parseAnswer(DatagramPacket packet) throws IOException {
        byte[] data = packet.getData();
        if (packet.getLength() < 11 || data[0] != payload[0]) {
            return null;
        }
        StringBuilder bssid = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            bssid.append(String.format("%02x", data[i] & 0xff));
        }
        byte[] ip = new byte[4];
        System.arraycopy(data, 7, ip, 0, 4);
        return new Result(true, false, bssid.toString(), InetAddress.getByAddress(ip));
    }

    private static boolean contains(List<IEsptouchResult> results, String bssid) {
        for (IEsptouchResult result : results) {
            if (result.getBssid().equals(bssid)) {
                return true;
            }
        }
        return false;
    }

    private static class Result implements IEsptouchResult {
        private final boolean suc;
        private final boolean cancelled;
        private final String bssid;
        private final InetAddress inetAddress;

        Result(boolean suc, boolean cancelled, String bssid, InetAddress inetAddress) {
            this.suc = suc;
            this.cancelled = cancelled;
            this.bssid = bssid;
            this.inetAddress = inetAddress;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public InetAddress getInetAddress() {
            return inetAddress;
        }
    }
}
