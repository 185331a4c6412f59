package logging

/**
 * Where the platform handler's log goes.
 */
interface LogSink
