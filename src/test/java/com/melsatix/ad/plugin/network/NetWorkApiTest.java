/*
 * Sends real HTTP requests through HttpRequestHelper, both to an AdServer on the bundled inventory
 * and to a small JDK HttpServer. It then checks what the shared ResponseListener captured: parsed
 * envelopes, error codes, raw bytes and download progress. The listener stores the last response
 * or error in fields, and await polls them while idling the main looper so that callbacks posted
 * there run. The last test drives the connectivity receivers directly and collects the events they
 * post on EventBus.
 */
package com.melsatix.ad.plugin.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import com.melsatix.ad.plugin.bean.protocol.request.STAdslotsReq;
import com.melsatix.ad.plugin.bean.protocol.response.STAdslotsRsp;
import com.melsatix.ad.plugin.eventbus.event.NetChangeEvent;
import com.melsatix.ad.plugin.network.bean.Error;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.network.callback.ProgressListener;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.network.http.HttpRequestManager;
import com.melsatix.ad.plugin.network.receiver.NetStateReceiver;
import com.melsatix.ad.plugin.network.receiver.NetWorkStateReceiver;
import com.melsatix.adserver.AdServer;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Requests through NetWorkApi and HttpRequestManager to the ad-server stand-in, and the
 * connectivity receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkApiTest {

    private AdServer server;
    /**
     * These fields start null in each test, since JUnit makes a new instance per test method.
     */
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
        // NetWorkApi is handed the shared request manager before any request is made.
        NetWorkApi.setRequester(HttpRequestManager.getInstance());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, and stops on the first response or error; a
     * timeout does not fail by itself, and the null result fails the assertions after it instead.
     */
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

        // ResponseParser reads the errno envelope and maps its data into STAdslotsRsp; demo-app
        // has four slots in the inventory.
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
        // With a non-zero errno, the status code equals errno and the description is the server's
        // message.
        assertEquals(1001, result.getStatusCode());
        assertEquals("unknown app id no-such-app", result.getStatusDescription());
    }

    @Test
    public void httpErrorReachesOnError() throws Exception {
        HttpRequestHelper.get(server.getBaseUrl() + "/v1/api/nothing-here", listener);
        await();

        assertNotNull(error);
        // An unknown path reaches onError with the HTTP status, not onResponse.
        assertEquals(404, error.getErrorCode());
    }

    @Test
    public void byteModeGetsTheBytesAsSent() throws Exception {
        HttpRequestHelper.getStreamed(server.getBaseUrl() + "/media/icon.png", listener);
        await();

        byte[] body = (byte[]) response.getBody();
        // The body comes back as bytes with no conversion, so the PNG signature byte 0x89 and the
        // letters PNG survive.
        assertEquals((byte) 0x89, body[0]);
        assertEquals("PNG", new String(body, 1, 3, "US-ASCII"));
    }

    @Test
    public void downloadsEndInSuccessWithoutALengthAndInAnErrorForAMissingFile() throws Exception {
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            // A length of 0 makes the JDK server send a chunked body with no Content-Length
            // header.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("video".getBytes());
            exchange.close();
        });
        chunked.start();
        final List<Integer> progress = new ArrayList<>();
        // Collects each progress status code in order.
        ProgressListener progressListener = info -> progress.add(info.getStatueCode());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chunked.mp4");
        try {
            HttpRequestHelper.download("http://127.0.0.1:" + chunked.getAddress().getPort() + "/v.mp4", file.getPath(), listener, progressListener);
            await();
        } finally {
            chunked.stop(0);
        }
        // Exactly two codes, 10000 then 10002, arrive when no length is known, and the file holds
        // the full body.
        assertEquals(Arrays.asList(10000, 10002), progress);
        assertEquals("video", new String(Files.readAllBytes(file.toPath())));

        // response is cleared so that await waits for this download; error is still null from the
        // first one.
        response = null;
        HttpRequestHelper.download(server.getBaseUrl() + "/media-missing/v.mp4", file.getPath(), listener, progressListener);
        await();
        assertNotNull(error);
        // A file missing on the server ends in onError with 404.
        assertEquals(404, error.getErrorCode());
    }

    /**
     * Hears the connectivity events the receivers post.
     */
    public static class NetChanges {
        final List<String> messages = new ArrayList<>();

        /**
         * EventBus calls this on the posting thread by default, so events from onReceive are in
         * messages by the time it returns.
         */
        @Subscribe
        public void onNetChange(NetChangeEvent event) {
            messages.add(event.getNetMessage());
        }
    }

    @Test
    public void receiversTakeAMissingNetworkInfoAsNotConnected() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Gives the receivers the type name WIFI to read.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), wifi);
        // A second network with no NetworkInfo, which the receivers must pass over.
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(2), null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // The mobile info is null too.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        NetChanges heard = new NetChanges();
        EventBus.getDefault().register(heard);
        // SDK_INT is static and shared, so it is saved here and put back in finally.
        int sdk = Build.VERSION.SDK_INT;
        try {
            new NetWorkStateReceiver().onReceive(context, intent);
            // The same receiver runs again with SDK_INT reported as 19.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
            new NetWorkStateReceiver().onReceive(context, intent);
            new NetStateReceiver().onReceive(context, intent);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            EventBus.getDefault().unregister(heard);
        }
        // Each of the three runs posts one event, all with the same WiFi message despite the null
        // entries.
        assertEquals(Arrays.asList("WiFi已连接", "WiFi已连接", "WiFi已连接"), heard.messages);
    }
}
