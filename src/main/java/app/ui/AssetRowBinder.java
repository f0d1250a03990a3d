/*
 * Row binder for the assets table: binds each Asset's content values to the statement and appends
 * its tag values to the caller-owned list, which DatabaseWriter later inserts into assettags.
 */
package app.ui;

import java.util.ArrayList;

public final class AssetRowBinder implements RowBinder {
    private DatabaseWriter writer;
    private ArrayList assetTags;

    public AssetRowBinder(DatabaseWriter writer, ArrayList assetTags) {
        this.writer = writer;
        this.assetTags = assetTags;
    }

    @Override
    public final void bind(StatementBinder statementBinder, Object value) {
        Asset asset = (Asset) value;
        AssetsTable.bindAssetValues(statementBinder, asset.toContentValues());
        if (!asset.tagValues.isEmpty()) {
            this.assetTags.addAll(asset.tagValues);
        }
    }
}
