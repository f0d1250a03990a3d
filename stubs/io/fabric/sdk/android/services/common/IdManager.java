// Stand-in for Fabric's IdManager (not served): only the identifier type that the app's interfaces name.
package io.fabric.sdk.android.services.common;

public class IdManager {
    public enum DeviceIdentifierType {
        ANDROID_ID
    }
}
