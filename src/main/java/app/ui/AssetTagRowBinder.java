/*
 * Binds one ContentValues row, as gathered by AssetRowBinder from asset tag values, through
 * AssetTagsMigration for the assettags insert.
 */
package app.ui;

import android.content.ContentValues;

public final class AssetTagRowBinder implements RowBinder {
    private DatabaseWriter writer;

    public AssetTagRowBinder(DatabaseWriter databaseWriter) {
        this.writer = databaseWriter;
    }

    @Override
    public final void bind(StatementBinder statementBinder, Object value) {
        AssetTagsMigration.bindValues(statementBinder, (ContentValues) value);
    }
}
