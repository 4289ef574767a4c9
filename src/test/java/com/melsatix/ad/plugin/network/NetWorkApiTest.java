package com.melsatix.ad.plugin.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melsatix.ad.plugin.bean.protocol.request.STAdslotsReq;
import com.melsatix.ad.plugin.bean.protocol.response.STAdslotsRsp;
import com.melsatix.ad.plugin.network.bean.Error;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.network.http.HttpRequestManager;
import com.melsatix.adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Requests through NetWorkApi and HttpRequestManager to the ad-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkApiTest {

    private AdServer server;
    private Response response;
    private Error error;

    private final ResponseListener listener = new ResponseListener() {
        @Override
        public void onError(Error e) {
            error = e;
        }

        @Override
        public void onResponse(Response r) {
            response = r;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new AdServer(0, new File("stubs/adserver/inventory.json"));
        NetWorkApi.setRequester(HttpRequestManager.getInstance());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void await() throws InterruptedException {
        for (int i = 0; i < 500 && response == null && error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void slotListIsParsedFromTheEnvelope() throws Exception {
        HttpRequestHelper.postJson(server.getBaseUrl() + "/v1/api/adslots", new STAdslotsReq("demo-app"), listener);
        await();

        ApiResponse<STAdslotsRsp> result = ResponseParser.parse(response, STAdslotsRsp.class);
        assertEquals(0, result.getErrno());
        assertEquals(4, result.getData().adslots.size());
        assertEquals("reward-classic", result.getData().adslots.get(0).adslot_id);
        assertEquals(9, result.getData().adslots.get(0).adslot_type);
    }

    @Test
    public void errnoOtherThanZeroGivesTheServerStatus() throws Exception {
        HttpRequestHelper.postJson(server.getBaseUrl() + "/v1/api/adslots", new STAdslotsReq("no-such-app"), listener);
        await();

        ApiResponse<STAdslotsRsp> result = ResponseParser.parse(response, STAdslotsRsp.class);
        assertEquals(1001, result.getErrno());
        assertEquals(1001, result.getStatusCode());
        assertEquals("unknown app id no-such-app", result.getStatusDescription());
    }

    @Test
    public void httpErrorReachesOnError() throws Exception {
        HttpRequestHelper.get(server.getBaseUrl() + "/v1/api/nothing-here", listener);
        await();

        assertNotNull(error);
        assertEquals(404, error.getErrorCode());
    }
}
