/*
 * Contract for supplying device identifier strings keyed by identifier type.
 */
package app.ui;

import io.fabric.sdk.android.services.common.IdManager;

import java.util.Map;

public interface DeviceIdProvider {
    Map<IdManager.DeviceIdentifierType, String> getDeviceIdentifiers();
}
