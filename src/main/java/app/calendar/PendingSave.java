/*
 * Bundles a byte array, a file name and a result holder into one immutable record.
 */
package app.calendar;

import java.util.Arrays;
import java.util.Objects;

public final class PendingSave {
    public final byte[] bytes;
    public final String fileName;
    public final common.SuspendResultHolder result;

    /**
     * The array is stored by reference and not copied, so later writes to it by the caller show
     * through this object.
     */
    public PendingSave(byte[] bytes, String fileName, common.SuspendResultHolder suspendResultHolder) {
        this.bytes = bytes;
        this.fileName = fileName;
        this.result = suspendResultHolder;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PendingSave) {
                PendingSave pendingSave = (PendingSave) obj;
                if (!bytes.equals(pendingSave.bytes)) {
                    return false;
                }
                if (!Objects.equals(fileName, pendingSave.fileName)) {
                    return false;
                }
                if (!result.equals(pendingSave.result)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Hashes the array contents with Arrays.hashCode, then folds in fileName and result with
        // multiplier 31. The formula is (arrayHash*31 + nameHash)*31 + resultHash.
        return (Arrays.hashCode(bytes) * 31 + fileName.hashCode()) * 31 + result.hashCode();
    }

    public final String toString() {
        // Prints the full array contents one number per byte, so a large payload produces a very
        // long string.
        return common.DataClassSupport.builderOf("PendingSave(bytes=", Arrays.toString(bytes), ", fileName=", fileName, ", result=")
                .append(result).append(")").toString();
    }
}
