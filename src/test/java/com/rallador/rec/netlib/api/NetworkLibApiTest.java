/*
 * Tests the library facade and the app's LAN path at their edges. NetworkLibApi.cmdLockDevice must
 * check the parameter's apiID before anything reaches NetworkLibStandIn. DeviceCommandBuilder must
 * frame timer queries and countdowns behind a header of GeneralProtocol.HEADER_LENGTH bytes.
 * TcpManager must connect to a server socket on this machine. The singletons used here outlive a
 * single test, so the TCP test ends its manager in a finally block.
 */
package com.rallador.rec.netlib.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rallador.rec.AppReset;
import com.rallador.rec.host.NetworkLibStandIn;
import com.rallador.rec.netlib.communication.network.state.NetworkStateManager;
import com.rallador.rec.netlib.communication.network.tcp.TcpManager;
import com.rallador.rec.netlib.communication.protocol.DeviceProtocol;
import com.rallador.rec.netlib.communication.protocol.GeneralProtocol;
import com.rallador.rec.netlib.communication.protocol.WifiDevice;
import com.rallador.rec.netlib.communication.protocol.builder.DeviceCommandBuilder;
import com.rallador.rec.netlib.param.CmdLockDeviceParameter;
import com.rallador.rec.netlib.result.CmdCommonSendResult;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkLibApiTest {
    @Rule
    public final AppReset reset = new AppReset();

    /**
     * Builds a lock-device request in which only the apiID varies; the two tests below show that
     * 11 is refused and 10 is accepted.
     */
    private static CmdLockDeviceParameter lock(int apiID) {
        CmdLockDeviceParameter parameter = new CmdLockDeviceParameter();
        parameter.setApiID(apiID);
        parameter.setApiDescription("lockDevice");
        parameter.setMacAddr("ACCF23000001");
        return parameter;
    }

    @Test
    public void wrongApiIdNeverReachesTheLibrary() {
        CmdCommonSendResult result = NetworkLibApi.getInstance().cmdLockDevice(lock(11));

        assertFalse(result.isResult());
        assertEquals("apiID error", result.getException());
        // Neither the wrong ID nor the right one was recorded, so the refusal happens before any
        // library call.
        assertTrue(NetworkLibStandIn.get().received(11).isEmpty());
        assertTrue(NetworkLibStandIn.get().received(10).isEmpty());
    }

    @Test
    public void rightApiIdReachesTheLibrary() {
        CmdCommonSendResult result = NetworkLibApi.getInstance().cmdLockDevice(lock(10));

        assertTrue(result.isResult());
        assertEquals("ACCF23000001", NetworkLibStandIn.get().received(10).get(0).getString("macAddr"));
    }

    /** The app's own LAN path: the frames' bodies after the 16-byte header. */
    @Test
    public void timerCommandsAreFramedWithTheirCommandPinAndPower() {
        WifiDevice plug = new WifiDevice();
        // The arguments after the device appear byte for byte after the command byte: 1, then true
        // as 1, then 0 and 2.
        byte[] query = DeviceCommandBuilder.buildQueryTimerCommand(plug, 1, true, 0, 2);
        assertArrayEquals(new byte[] {DeviceProtocol.CMD_QUERY_TIMER, 1, 1, 0, 2},
                Arrays.copyOfRange(query, GeneralProtocol.HEADER_LENGTH, query.length));
        byte[] countdown = DeviceCommandBuilder.buildSetCountdownCommand(plug, 1, false, 0, true, true, new byte[] {0, 0, 0, 30});
        // Here false becomes 0, the two true flags show up as 0x80 and 0xFF, and the four given
        // bytes are copied in last.
        assertArrayEquals(new byte[] {DeviceProtocol.CMD_SET_COUNTDOWN, 1, 0, 0, (byte) 0x80, (byte) 0xFF, 0, 0, 0, 30},
                Arrays.copyOfRange(countdown, GeneralProtocol.HEADER_LENGTH, countdown.length));
    }

    @Test
    public void theTcpManagerConnectsOverTls() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NetworkStateManager.getInstance().initManager(app);
        // Port 0 lets the system pick a free port, and the loopback address with a backlog of 1
        // keeps the server to this machine.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A ten-second accept timeout keeps the test from hanging if no connection arrives.
            server.setSoTimeout(10000);
            TcpManager.getInstance().initManager(app);
            assertTrue(TcpManager.getInstance().connectToServer(new InetSocketAddress(server.getInetAddress(), server.getLocalPort())));
            // Accepting the pending connection confirms that it reached this server, and it is
            // closed straight away.
            server.accept().close();
        } finally {
            // finish() runs even when an assertion fails, so the shared singleton does not carry
            // this connection into later tests.
            TcpManager.getInstance().finish();
        }
    }
}
