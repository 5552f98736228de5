/*
 * Checks that AdLoader refuses use before init, then the requests a fresh session makes: a token,
 * a device registration and the ad search. It then clears the server's tokens and checks that the
 * next load fails, after which the SDK fetches a new token and the load after that succeeds
 * without registering again.
 */
package zuga.com.bainu.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import adserver.StubAdServer;
import zuga.com.bainu.ad.sdk.bean.User;

public class SessionTest extends SdkTestBase {

    @Test
    public void setUpAndSession() throws Exception {
        // With no app set, getApp throws, so init must be called again before loading.
        AdLoader.app = null;
        assertEquals("please call AdLoader#init() first!",
                assertThrows(RuntimeException.class, AdLoader::getApp).getMessage());
        AdLoader.init(app, "app-id", "app-key", new User.Builder().setGender(2).build());

        server.nativeAds.put("session", ad("session-1", 1, "/media/session.png", NATIVE));
        loadNative("session");
        assertEquals(Arrays.asList("/oauth/token", "/v1/clientele", "/v1/ad-search/one"), paths());
        Map<String, String> token = server.requests.get(0).params;
        assertEquals("app-id", token.get("client_id"));
        assertEquals("app-key", token.get("client_secret"));
        Map<String, String> identity = server.requests.get(1).params;
        assertEquals("2", identity.get("gender"));
        // The device id is read from the file the SDK keeps, and the same id is sent as tagId to
        // both registration and the ad search.
        String deviceId = new String(Files.readAllBytes(new File(app.getFilesDir(), "demoapp-ad-id").toPath()));
        assertEquals(deviceId, identity.get("tagId"));
        assertEquals(deviceId, server.requests.get(2).params.get("tagId"));

        // the server forgets its tokens: 401, the SDK fetches a new token, the next load goes on
        server.tokens.clear();
        // Cleared so that paths() shows only the requests of the two loads below.
        server.requests.clear();
        server.nativeAds.put("session-next", ad("session-2", 1, "/media/session.png", NATIVE));
        loadNative("session-next");
        loadNative("session-next");
        // The search that the server answered with 401 reaches the listener as failed 5.
        assertEquals(Arrays.asList("loaded", "failed 5", "loaded"), events.list);
        assertEquals(Arrays.asList("/v1/ad-search/one", "/oauth/token", "/v1/ad-search/one"), paths());
    }

    private void loadNative(String position) throws Exception {
        AdLoader.forNativeAd(host).setAdPosition(position).withNativeAdListener(events)
                .withAdListener(events).build().load();
        drain();
    }

    private static java.util.List<String> paths() {
        return server.requests.stream().map(r -> r.path).collect(Collectors.toList());
    }
}
