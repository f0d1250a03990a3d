package app.ui;

import io.realm.Realm;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs a transaction body, written as a function of the realm, as a Realm transaction; the body
 * gets the realm the transaction runs in.
 */
public final class RealmTransactionWrapper implements Realm.Transaction {
    private final Function1<Realm, Unit> body;

    public RealmTransactionWrapper(Realm realm, Function1<Realm, Unit> body) {
        this.body = body;
    }

    @Override
    public void execute(Realm transactionRealm) {
        body.invoke(transactionRealm);
    }
}
