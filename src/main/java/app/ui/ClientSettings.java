/*
 * Holds connection settings for a client: account, requested scopes, per-API option data, package
 * names, anchoring view, gravity and callbacks. The constructor turns null scope and option inputs
 * into empty collections. It also precomputes the union of the directly requested scopes with each
 * option's scopes, which getAllScopes returns. sessionId is never assigned here, so getSessionId
 * returns null.
 */
package app.ui;

import android.accounts.Account;
import android.view.View;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ClientSettings {
    private final Account account;
    private final Set<Scope> allScopes;
    private final Set<Scope> scopes;
    private final Map<ApiKey<?>, OptionalData> clientOptions;
    private final ClientCallbacks callbacks;
    private final String packageName;
    private final String realClientPackageName;
    private Integer sessionId;
    private final View anchorView;
    private final int gravity;

    public ClientSettings(Account account, Set<Scope> scopes, Map<ApiKey<?>, OptionalData> clientOptions, int gravity, View anchorView, String packageName, String realClientPackageName, ClientCallbacks callbacks) {
        this.account = account;
        this.scopes = (null == scopes ? Collections.EMPTY_SET : Collections.unmodifiableSet(scopes));
        // Unlike scopes, a non-null options map is stored as passed, without wrapping, and
        // allScopes is computed from it only once, here.
        this.clientOptions = (null == clientOptions ? Collections.EMPTY_MAP : clientOptions);
        this.anchorView = anchorView;
        this.gravity = gravity;
        this.packageName = packageName;
        this.realClientPackageName = realClientPackageName;
        this.callbacks = callbacks;
        // The HashSet collapses a scope named both directly and by an option, and by several
        // options, into one entry; an option whose scopes field is null makes addAll throw
        // NullPointerException.
        HashSet localHashSet = new HashSet(this.scopes);
        Iterator iterator = this.clientOptions.values().iterator();
        while (iterator.hasNext()) {
            OptionalData localOptionalData = (OptionalData) iterator.next();
            localHashSet.addAll(localOptionalData.scopes);
        }
        this.allScopes = Collections.unmodifiableSet(localHashSet);
    }

    public final ClientCallbacks getCallbacks() {
        return this.callbacks;
    }

    public final Account getAccount() {
        return this.account;
    }

    public final Account getAccountOrDefault() {
        if (account != null) {
            return account;
        }
        // With no account set, each call builds a new placeholder Account of type "com.google";
        // the stored field stays null.
        return new Account("<<default account>>", "com.google");
    }

    public final Set<Scope> getAllScopes() {
        return this.allScopes;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getRealClientPackageName() {
        return this.realClientPackageName;
    }

    public final Integer getSessionId() {
        return this.sessionId;
    }

    public static final class OptionalData {
        public Set<Scope> scopes;
    }
}
