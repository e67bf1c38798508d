package com.rallador.rec.netlib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rallador.rec.AppReset;
import com.rallador.rec.host.NetworkLibStandIn;
import com.rallador.rec.netlib.param.CmdLockDeviceParameter;
import com.rallador.rec.netlib.result.CmdCommonSendResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkLibApiTest {
    @Rule
    public final AppReset reset = new AppReset();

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
        assertTrue(NetworkLibStandIn.get().received(11).isEmpty());
        assertTrue(NetworkLibStandIn.get().received(10).isEmpty());
    }

    @Test
    public void rightApiIdReachesTheLibrary() {
        CmdCommonSendResult result = NetworkLibApi.getInstance().cmdLockDevice(lock(10));

        assertTrue(result.isResult());
        assertEquals("ACCF23000001", NetworkLibStandIn.get().received(10).get(0).getString("macAddr"));
    }
}
