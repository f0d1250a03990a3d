package app.ui;

@Deprecated
public interface UpdateTaskHost extends Callback {

    /**
     * Deprecated; implementers still expose their UpdateTask through this accessor.
     */
    UpdateTask getUpdateTask();
}
