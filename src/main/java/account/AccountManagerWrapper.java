package account;

import android.accounts.AccountManager;
import android.content.Context;

import com.google.api.client.util.Preconditions;

/**
 * Holds an AccountManager obtained either directly or from a context.
 */
public final class AccountManagerWrapper {
    private final AccountManager accountManager;

    public AccountManagerWrapper(AccountManager mgr){
        // The manager is passed through Preconditions.checkNotNull before it is stored.
        accountManager = Preconditions.checkNotNull(mgr);
    }

    public AccountManagerWrapper(Context ctx){
        this(AccountManager.get(ctx));
    }
}
