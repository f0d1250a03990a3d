/*
 * Writes a downloaded UpdateSnapshot into a fresh SQLite database in one transaction. write
 * inserts tags, then assets, then the asset tags gathered while binding assets, then profile rows
 * and channel structure rows, checking the cancel flag between steps. Each table goes through
 * insertAll, which reuses one prepared statement per table and lets a RowBinder fill its bindings
 * per item; the class is itself the binder for tag rows.
 */
package app.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evleno.exceptions.EvlenoException;
import com.evleno.model.SPChannel;
import com.evleno.personalcontent.model.structure.MyChannel;
import com.evleno.sync.updater.SyncCanceledException;
import com.evleno.updater.model.SPUpdateChannel;
import com.evleno.utils.OrderedHashMap;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;

public final class DatabaseWriter implements RowBinder {
    public final AppDatabaseHelper myChannel;
    public final CancelFlag sink;
    public final UpdateSnapshot channels;

    public DatabaseWriter(UpdateSnapshot channels, AppDatabaseHelper db, CancelFlag sink) {
        this.channels = channels;
        this.myChannel = db;
        this.sink = sink;
    }

    public final void write() throws EvlenoException, SyncCanceledException {
        SQLiteDatabase db = this.myChannel.getWritableDatabase();
        try {
            // insertAll opens nested transactions inside this one; on Android a nested transaction
            // ended without success marks the outer one failed, so a failure or cancellation at
            // any step rolls back every table.
            db.beginTransaction();
            this.sink.throwIfCancelled();
            insertAll(db, "tags", this.channels.items, this);
            this.sink.throwIfCancelled();
            ArrayList assetTags = new ArrayList<>();
            // assetTags is filled while assets are bound, so the assettags insert must come after
            // this one.
            insertAll(db, "assets", this.channels.assets.values(), new AssetRowBinder(this, assetTags));
            insertAll(db, "assettags", assetTags, new AssetTagRowBinder(this));
            this.sink.throwIfCancelled();
            writeProfile(db);
            this.sink.throwIfCancelled();
            writeStructure(db);
            this.sink.throwIfCancelled();
            db.setTransactionSuccessful();
        } catch (SyncCanceledException e) {
            // Cancellation passes through unchanged; any other exception is wrapped in
            // EvlenoException.
            throw e;
        } catch (Exception e) {
            throw new EvlenoException(e);
        } finally {
            db.endTransaction();
        }
    }

    public final void writeProfile(SQLiteDatabase database) {
        AbstractCollection<ContentValues> profileValues = new ArrayList<>();
        // One profile row per channel, then one for the personal channel when the snapshot has
        // one.
        for (SPChannel channel : this.channels.channels) {
            profileValues.add(channel.toContentValues());
        }
        if (this.channels.channel != null) {
            profileValues.add(this.channels.channel.toContentValues());
        }
        insertAll(database, "profile", profileValues, new RowBinder() {
            @Override
            public final void bind(StatementBinder statementBinder, Object value) {
                ProfileTable.bindProfileValues(statementBinder, (ContentValues) value);
            }
        });
    }

    public final void writeStructure(SQLiteDatabase database) {
        ArrayList<ContentValues> structureRows = new ArrayList<>();
        for (SPChannel channel : this.channels.channels) {
            // Only SPUpdateChannel entries contribute structure rows; other channel types are
            // skipped.
            if (channel instanceof SPUpdateChannel) {
                addChannelTree(structureRows, ((SPUpdateChannel) channel).channelConfig);
            }
        }
        if (this.channels.channel != null) {
            MyChannel personalChannel = this.channels.channel;
            ArrayList<ContentValues> personalRows = new ArrayList<>();
            // Personal channel rows are collected from its root node and appended after all
            // organisation channel rows.
            personalChannel.collectContentValues(personalChannel.rootNode, personalRows);
            structureRows.addAll(personalRows);
        }
        RowBinder structureBinder = new RowBinder() {
            @Override
            public final void bind(StatementBinder statementBinder, Object value) {
                StructureTable.bindValues(statementBinder, (ContentValues) value);
            }
        };
        insertAll(database, "structure", structureRows, structureBinder);
    }

    private void addChannelTree(ArrayList<ContentValues> oValues, ChannelContainer container) {
        // Depth-first, parent before children: each node gets its index among its siblings, so a
        // container at index 2 is written with 2 and its first child with 0.
        OrderedHashMap<ChannelNode> children = container.getChildren();
        for (int i = 0; i < children.size(); i++) {
            ChannelNode node = children.getByIndex(i);
            oValues.add(node.toContentValues(i));
            if (node instanceof ChannelContainer) {
                addChannelTree(oValues, (ChannelContainer) node);
            }
        }
    }

    public static <T> void insertAll(SQLiteDatabase database, String table, Collection<T> collection, RowBinder<T> binder) {
        StatementBinder statementBinder = new StatementBinder(database, table);
        database.beginTransaction();
        try {
            for (T item : collection) {
                // Each item re-fetches the statement and clears the previous bindings, so values
                // from the last item do not carry into this row.
                statementBinder.statement = statementBinder.getStatement(true);
                statementBinder.statement.clearBindings();
                binder.bind(statementBinder, item);
                statementBinder.execute();
            }
            // An empty collection executes nothing but still commits, leaving the table empty.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs on success and failure; the statement binder is closed after the transaction
            // ends.
            database.endTransaction();
            statementBinder.close();
        }
    }

    @Override
    public final void bind(StatementBinder statementBinder, Object value) {
        // Tag items arrive as ThumbnailIcons; itemId and itemName become the tag_id and tag_name
        // columns.
        ThumbnailIcons thumbnailIcons = (ThumbnailIcons) value;
        ContentValues contentValues = new ContentValues();
        contentValues.put("tag_id", thumbnailIcons.itemId);
        contentValues.put("tag_name", thumbnailIcons.itemName);
        TagsTable.bindValues(statementBinder, contentValues);
    }
}
