// Stand-in for Google Play services' service request (obfuscated internal, not served): the fields app.ui.GetServiceRequestCreator reads and writes.
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.zzc;

public final class zzj {
    public final int ˊ;
    public final int ˏ;
    public int ˎ;
    public String ˋ;
    public IBinder ॱ;
    public Scope[] ʻ;
    public Bundle ॱॱ;
    public Account ᐝ;
    public zzc[] ʽ;

    public zzj(int version, int serviceId, int clientVersion, String packageName, IBinder accountAccessor, Scope[] scopes, Bundle extras, Account account, zzc[] features) {
        this.ˊ = version;
        this.ˏ = serviceId;
        this.ˎ = clientVersion;
        this.ˋ = packageName;
        this.ॱ = accountAccessor;
        this.ʻ = scopes;
        this.ॱॱ = extras;
        this.ᐝ = account;
        this.ʽ = features;
    }
}
