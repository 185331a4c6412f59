package testing;

import common.SuspendResultHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the answers a method call gets; a second answer is a fault, as with the real Flutter.
 */
public final class RecordingResult implements SuspendResultHolder {
    public final List<String> answers = new ArrayList<>();
    public Object value;
    public String code;
    public String message;
    /** The thread of the last answer. */
    public Thread thread;

    @Override
    public void success(Object result) {
        answers.add("success");
        thread = Thread.currentThread();
        value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        answers.add("error");
        thread = Thread.currentThread();
        code = errorCode;
        message = errorMessage;
    }

    @Override
    public void notImplemented() {
        answers.add("notImplemented");
    }

    /** The one answer given, or null while there is none. */
    public String answer() {
        if (answers.size() > 1) {
            throw new AssertionError("answered more than once: " + answers);
        }
        return answers.isEmpty() ? null : answers.get(0);
    }
}
