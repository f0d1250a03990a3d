package app.ui;

import java.util.ArrayList;

/**
 * Binds an asset row and appends its tag values to a shared list, which DatabaseWriter inserts
 * after all assets.
 */
public final class AssetRowBinder implements RowBinder {
    private DatabaseWriter writer;
    private ArrayList assetTags;

    public AssetRowBinder(DatabaseWriter databaseWriter, ArrayList arrayList) {
        this.writer = databaseWriter;
        this.assetTags = arrayList;
    }

    @Override
    public final void bind(StatementBinder statementBinder, Object obj) {
        Asset asset2 = (Asset) obj;
        AssetsTable.bindAssetValues(statementBinder, asset2.toContentValues());
        // An asset with no tag values adds nothing to the list.
        if (!asset2.tagValues.isEmpty()) {
            this.assetTags.addAll(asset2.tagValues);
        }
    }
}
