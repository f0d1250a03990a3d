/*
 * Receives one log event made of an int, two strings and a Throwable.
 */
package app.ui;

public interface LogWriter {
    void log(int paramInt, String paramString1, String paramString2, Throwable paramThrowable);
}
