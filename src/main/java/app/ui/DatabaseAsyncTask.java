/*
 * Base for background tasks that do database work inside one transaction on the writable database.
 * doInBackground opens the transaction, delegates to runInTransaction and ends the transaction in
 * every case. Any exception is logged and the task yields null.
 */
package app.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

public abstract class DatabaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected Context context;

    protected DatabaseAsyncTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract Result runInTransaction(SQLiteDatabase database, Params... params);

    @Override
    protected Result doInBackground(Params... params) {
        final SQLiteDatabase database = DatabaseManager.getHelper(this.context).getWritableDatabase();

        try {
            database.beginTransaction();

            return this.runInTransaction(database, params);
        } catch (Exception e) {
            Logger.warning(this.getClass().getSimpleName(), e.getMessage(), e);
        } finally {
            // Unless runInTransaction calls setTransactionSuccessful, ending the transaction here
            // rolls back all its changes.
            database.endTransaction();
        }

        return null;
    }
}
