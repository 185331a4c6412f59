package app.store;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

import java.util.Set;

/**
 * Keys of the app-manager store: the set of known widget provider ids; each id's own entry is
 * stored under "provider:" + id.
 */
public final class ProviderKeys {
    public static final ProviderKeys instance = new ProviderKeys();
    public static final Preferences.Key<Set<String>> providerIds = PreferencesKeys.stringSetKey("list::Providers");

    private ProviderKeys() {
    }
}
