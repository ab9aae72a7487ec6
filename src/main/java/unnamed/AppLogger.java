/*
 * Logging contract with four levels; error and warning also carry a cause.
 */
package unnamed;

public interface AppLogger {
    void logError(String message, Throwable reason);

    void logInfo(String message);

    void logWarning(String message, Throwable reason);

    void logDebug(String message);
}
