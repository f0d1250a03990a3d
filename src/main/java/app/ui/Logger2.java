package app.ui;

/**
 * There is a single method, so a lambda can implement it.
 */
public interface Logger2 {
    void log(int paramInt, String paramString1, String paramString2, Throwable paramThrowable);
}
