package app.ui;

/**
 * An object holding native memory; NativeRefFinalizer frees it once its NativeObjectReference is enqueued.
 */
public interface NativeResource {
}
