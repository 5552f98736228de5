/*
 * Stand-in for the advertising-id client of androidx.ads:ads-identifier, which no registry here
 * serves. It keeps only the members the SDK calls, binds to no provider service, and so never
 * yields an id: the SDK then falls back to its other device ids.
 */
package androidx.ads.identifier;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class AdvertisingIdClient {

    static final String GET_AD_ID_ACTION = "androidx.ads.identifier.provider.GET_AD_ID";

    /** True when an installed service handles the advertising-id provider's intent action. */
    public static boolean isAdvertisingIdProviderAvailable(Context context) {
        return !context.getPackageManager()
                .queryIntentServices(new Intent(GET_AD_ID_ACTION), 0).isEmpty();
    }

    /** The stand-in binds to no provider, so the returned future always fails. */
    public static Future<AdvertisingIdInfo> getAdvertisingIdInfo(Context context) {
        // The library's ListenableFuture carries the provider's id, but this one only fails.
        CompletableFuture<AdvertisingIdInfo> future = new CompletableFuture<>();
        future.completeExceptionally(
                new IllegalStateException("stand-in: no advertising id provider is bound"));
        return future;
    }
}
