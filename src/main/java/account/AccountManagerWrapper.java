package account;

import android.accounts.AccountManager;
import android.content.Context;

import com.google.api.client.util.y_2;

/**
 * Holds an AccountManager obtained either directly or from a context.
 */
public final class AccountManagerWrapper {
    private final AccountManager accountManager;

    public AccountManagerWrapper(AccountManager mgr){
        // The manager is passed through y_2.d before it is stored.
        accountManager = y_2.d(mgr);
    }

    public AccountManagerWrapper(Context ctx){
        this(AccountManager.get(ctx));
    }
}
