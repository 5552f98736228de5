/*
 * Stand-in for the advertising-id result of androidx.ads:ads-identifier, which no registry here
 * serves; it keeps only the member the SDK calls.
 */
package androidx.ads.identifier;

public class AdvertisingIdInfo {

    private final String id;

    public AdvertisingIdInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
