package permission;

/**
 * Receives the outcome of a runtime permission request.
 */
public interface PermissionCallback {
    void onResult(boolean granted);
}
