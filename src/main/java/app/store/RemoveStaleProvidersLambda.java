/*
 * Suspend transform over a Preferences snapshot that prunes provider ids missing from a given set
 * of live ids. invoke builds a fresh copy through create, which parks the snapshot in L$0, and
 * runs invokeSuspend on that copy. Each stale id is dropped from the stored id set, and its
 * "provider:<id>" string entry is removed. The same snapshot comes back untouched when the id set
 * is absent or nothing is stale.
 */
package app.store;

import androidx.datastore.preferences.core.PreferencesKeys;

import androidx.datastore.preferences.core.Preferences;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class RemoveStaleProvidersLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public Object L$0;
    /**
     * Ids counted as live; any stored id outside this set is stale.
     */
    public final Set<String> $providerInstanceIds;

    public RemoveStaleProvidersLambda(Set<String> set, Continuation continuation) {
        super(2, continuation);
        this.$providerInstanceIds = set;
    }

    @Override
    public final Object invoke(Object preferences, Object continuation) {
        Preferences mutablePreferences = (Preferences) preferences;
        return ((RemoveStaleProvidersLambda) create(mutablePreferences, (Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        RemoveStaleProvidersLambda removeStaleProvidersLambda = new RemoveStaleProvidersLambda(this.$providerInstanceIds, continuation);
        removeStaleProvidersLambda.L$0 = obj;
        return removeStaleProvidersLambda;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        Preferences preferences = (Preferences) this.L$0;
        // A missing id set means there is nothing to prune.
        Set set = (Set) preferences.get(ProviderKeys.providerIds);
        if (set != null) {
            Iterable<String> iterable = set;
            Collection staleIds = new ArrayList();
            for (String str : iterable) {
                if (!this.$providerInstanceIds.contains(str)) {
                    staleIds.add(str);
                }
            }
            // A mutable copy is made only when at least one id is stale.
            if (!staleIds.isEmpty()) {
                androidx.datastore.preferences.core.MutablePreferences updated = preferences.toMutablePreferences();
                Preferences.Key idsKey = ProviderKeys.providerIds;
                Collection remainingIds;
                // staleIds is an ArrayList, so the last branch runs: e.g. stored {a, b, c} with
                // live {a} gives stale [b, c] and remaining {a}, kept in stored order by the
                // LinkedHashSet.
                if (staleIds.isEmpty()) {
                    remainingIds = kotlin.collections.CollectionsKt.toSet(set);
                } else if (staleIds instanceof Set) {
                    remainingIds = new LinkedHashSet();
                    for (Object obj2 : set) {
                        if (!((Set) staleIds).contains(obj2)) {
                            remainingIds.add(obj2);
                        }
                    }
                } else {
                    remainingIds = new LinkedHashSet(set);
                    remainingIds.removeAll(staleIds);
                }
                updated.set(idsKey, remainingIds);
                // drop the stored entry of every provider that is no longer known
                Iterator it = staleIds.iterator();
                while (it.hasNext()) {
                    String str2 = (String) it.next();
                    ProviderKeys.instance.getClass();
                    // For stale id b the removed key is "provider:b".
                    Preferences.Key providerKey = PreferencesKeys.stringKey("provider:" + str2);
                    updated.remove(providerKey);
                }
                // Returns an immutable snapshot of the edited copy.
                return updated.toPreferences();
            }
        }
        return preferences;
    }
}
