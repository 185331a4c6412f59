/*
 * Delivers the outcome of an alias operation to a pending result when run. On success it replies
 * with null. On failure it replies with an error code chosen by kind and uses the alias field as
 * the error message.
 */
package app.calendar;

public final class AliasResultRunnable implements Runnable {
    public final int kind;
    public final boolean success;
    public final common.SuspendResultHolder result;
    /**
     * On failure this string is sent as the error message text; it is not looked up as an alias.
     */
    public final String alias;

    public AliasResultRunnable(boolean success, common.SuspendResultHolder suspendResultHolder, String alias, int kind) {
        this.kind = kind;
        this.success = success;
        this.result = suspendResultHolder;
        this.alias = alias;
    }

    @Override
    public final void run() {
        // Kind 0 reports a removal and any other kind reports a set. Only the error code differs
        // between the two branches.
        switch (kind) {
            case 0:
                boolean removed = success;
                common.SuspendResultHolder removeResult = result;
                String removeMessage = alias;
                if (removed) {
                    removeResult.success(null);
                    return;
                } else {
                    removeResult.error("UMENG_ALIAS_REMOVE_FAILED", removeMessage, null);
                    return;
                }
            default:
                boolean set = success;
                common.SuspendResultHolder setResult = result;
                String setMessage = alias;
                if (set) {
                    setResult.success(null);
                    return;
                } else {
                    setResult.error("UMENG_ALIAS_FAILED", setMessage, null);
                    return;
                }
        }
    }
}
