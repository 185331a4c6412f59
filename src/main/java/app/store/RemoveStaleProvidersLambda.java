package app.store;

import common.CoroutineDispatch;

import P3.v_2;

import S3.f_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Preference edit that removes provider ids missing from $providerInstanceIds, together with each
 * one's "provider:" entry.
 */
public final class RemoveStaleProvidersLambda extends U3.i_2 implements a4.e_2 {
    public Object L$0;
    public final Set<String> $providerInstanceIds;

    public RemoveStaleProvidersLambda(Set<String> set, f_2 continuation) {
        super(2, continuation);
        this.$providerInstanceIds = set;
    }

    @Override
    public final Object e(Object preferences, Object continuation) {
        R.b_2 mutablePreferences = (R.b_2) preferences;
        return ((RemoveStaleProvidersLambda) j((f_2) continuation, mutablePreferences)).n(O3.m_2.a);
    }

    @Override
    public final f_2 j(f_2 continuation, Object obj) {
        // Each call makes a fresh instance bound to its own preferences in L$0.
        RemoveStaleProvidersLambda removeStaleProvidersLambda = new RemoveStaleProvidersLambda(this.$providerInstanceIds, continuation);
        removeStaleProvidersLambda.L$0 = obj;
        return removeStaleProvidersLambda;
    }

    @Override
    public final Object n(Object obj) {
        p2.b_2.v(obj);
        R.b_2 preferences = (R.b_2) this.L$0;
        // When no id set is stored, the input preferences come back unchanged.
        Set set = (Set) preferences.c(ProviderKeys.providerIds);
        if (set != null) {
            Iterable<String> iterable = set;
            Collection staleIds = new ArrayList();
            // Example: stored {a, b, c} and known {a, c} give stale [b].
            for (String str : iterable) {
                if (!this.$providerInstanceIds.contains(str)) {
                    staleIds.add(str);
                }
            }
            if (!staleIds.isEmpty()) {
                // Edits go to a copy, so the input preferences are never modified.
                R.b_2 updated = new R.b_2(v_2.B(preferences.a()), false);
                R.e_2 idsKey = ProviderKeys.providerIds;
                Collection remainingIds;
                if (staleIds.isEmpty()) {
                    remainingIds = P3.k_2.n0(set);
                } else if (staleIds instanceof Set) {
                    remainingIds = new LinkedHashSet();
                    for (Object obj2 : set) {
                        if (!((Set) staleIds).contains(obj2)) {
                            remainingIds.add(obj2);
                        }
                    }
                } else {
                    // LinkedHashSet keeps the stored order of the remaining ids, e.g. {a, c}.
                    remainingIds = new LinkedHashSet(set);
                    remainingIds.removeAll(staleIds);
                }
                updated.d(idsKey, remainingIds);
                // drop the stored entry of every provider that is no longer known
                Iterator it = staleIds.iterator();
                while (it.hasNext()) {
                    String str2 = (String) it.next();
                    ProviderKeys.instance.getClass();
                    // The entry key is "provider:" plus the id, e.g. "provider:b".
                    R.e_2 providerKey = CoroutineDispatch.preferenceKey("provider:" + str2);
                    updated.b();
                    updated.a.remove(providerKey);
                }
                // The result is a new copy of the edited map. When nothing is stale, the input
                // instance itself is returned.
                return new R.b_2(v_2.B(updated.a()), true);
            }
        }
        return preferences;
    }
}
