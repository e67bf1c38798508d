// Stand-in for the maker's native library "networkLib" (libnetworkLib.so), which can't be had:
// a Robolectric shadow of NetworkLibApi's three native methods, handing each command to
// NetworkLibStandIn. Registered in src/test/resources/robolectric.properties (shadows=), with
// com.rallador.rec.netlib.api instrumented so that System.loadLibrary is a no-op.
package com.rallador.rec.host;

import com.rallador.rec.netlib.api.NetworkLibApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(NetworkLibApi.class)
public class ShadowNetworkLibApi {
    @RealObject
    private NetworkLibApi real;

    @Implementation
    protected void lum_nativeInit(int appSystemType) {
        NetworkLibStandIn.get().init(this);
    }

    @Implementation
    protected void lum_nativeDeinit() {
        NetworkLibStandIn.get().deinit();
    }

    @Implementation
    protected String lum_nativePushMsgToSdk(String inputJson) {
        return NetworkLibStandIn.get().push(this, inputJson);
    }

    /** The library's way back to the app: NetworkLibApi's private lum_nativeSendJsonToApp. */
    void sendJsonToApp(int what, String json) {
        ReflectionHelpers.callInstanceMethod(real, "lum_nativeSendJsonToApp",
                ClassParameter.from(int.class, what), ClassParameter.from(String.class, json));
    }
}
