/*
 * Static helpers used by navigation: they pop the support fragment back stack, load channel nodes
 * and assets through content providers or the local database, and start an email app. Each lookup
 * closes its cursor in a finally block and turns failures into null or, for child nodes, an empty
 * list, so callers test the result instead of catching.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.evleno.R;
import com.evleno.content.asset.model.Asset;
import com.evleno.enums.SPChannelNodeType;
import com.evleno.model.SPChannelNode;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class NavUtils
{
    public int count = 0;
    public boolean enabled = true;

    /**
     * A negative index clears the whole stack; an index in range pops down to that entry but keeps
     * it (flag 0); any larger index does nothing. E.g. with 3 entries, index 1 leaves entries 0
     * and 1.
     */
    public static void popBackStackTo(final android.support.v4.app.FragmentManager fm, final int index)
    {
        if (index < 0)
        {
            fm.popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        else if (index < fm.getBackStackEntryCount())
        {
            fm.popBackStack(fm.getBackStackEntryAt(index).getId(), 0);
        }
    }

    /**
     * Returns the node only when the query yields exactly one row, the node has an asset or is a
     * uri-type link, and its asset's expiry is 0 or not yet passed; anything else, including an
     * exception, gives null.
     */
    public static SPChannelNode findChannelNode(Context context, String profileId)
    {
        Cursor cursor = null;
        SPChannelNode spChannelNode = null;
        try
        {
            ContentResolver resolver = context.getContentResolver();
            final String selection = null;
            final String[] selectionArgs = null;
            final String sortOrder = null;
            final String projection[] = null;

            final String profileUri = ContentRouter.buildProfileUri(profileId).toString();

            // The encoded profile URI becomes one path segment of the collection URI.
            final Uri contentUri = Uri.withAppendedPath(StructureProvider.COLLECTION_URI,
                                                        URLEncoder.encode(profileUri, "UTF-8"));

            cursor = resolver.query(contentUri, projection, selection, selectionArgs, sortOrder);

            if (cursor.getCount() == 1 && cursor.moveToFirst())
            {
                spChannelNode = new SPChannelNode(cursor, null);

                // Check if asset is expired.
                boolean expired = spChannelNode.getAsset().getExpiresAt() > 0 &&
                                  System.currentTimeMillis() > spChannelNode.getAsset().getExpiresAt();

                if ( !spChannelNode.hasAsset() &&
                     !SPChannelNodeType.uri.name().equals(spChannelNode.getType()))
                {
                    return null;
                }
                else if (expired)
                {
                    return null;
                }
            }
        }
        catch (Exception ex)
        {
            return null;
        }
        finally
        {
            CursorUtils.closeQuietly(cursor);
        }
        return spChannelNode;
    }

    /**
     * Binds the single row found under the asset ID into a new Asset; zero or several rows give
     * null, and exceptions are logged and give null.
     */
    public static Asset findAsset(Context context, String assetId)
    {
        Asset asset = null;
        Cursor cursor = null;

        try
        {
            ContentResolver contentResolver = context.getContentResolver();

            // Get asset
            Uri contentUri = Uri.withAppendedPath(AssetProvider.contentUri, assetId);

            cursor = contentResolver.query(contentUri, null, null, null, null);

            if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst())
            {
                asset = new Asset();
                AssetCursorBinder.bind(asset, cursor, null);
            }
        }
        catch (Exception ex)
        {
            Logger.warning("SPNavUtils", "Unable to fetch asset with ID " + assetId, ex);
            return null;
        }
        finally
        {
            CursorUtils.closeQuietly(cursor);
        }

        return asset;
    }

    /**
     * Queries the assets-structure join directly and returns one node per matching row; no match
     * or an error is logged and yields an empty list.
     */
    public static List<SPChannelNode> findChildNodes(Context context, Uri uri)
    {
        List<SPChannelNode> nodes = new ArrayList<SPChannelNode>();

        Cursor cursor = null;

        try {
            String where = "s_uri LIKE ? ESCAPE '\\' OR s_uri LIKE ? ESCAPE '\\'";
            String escaped = escapeLike(uri.toString());
            String[] args = {escaped,escaped+"/%"};
            cursor = DatabaseManager.getHelper(context).getWritableDatabase()
                    .query("assets a JOIN structure ON ( s_asset_id=asset_id ) ", null, where, args, null, null, null);

            CollectionCursorModel cursorInfo = new CollectionCursorModel(cursor);

            int count = cursor.getCount();

            if(count <= 0)
            {
                Logger.error("SPNavUtils","Item not found.");
            }
            else
            {

                while (cursor.moveToNext()) {

                    SPChannelNode node = new SPChannelNode(cursor, cursorInfo);
                    nodes.add(node);
                }
            }
        }
        catch (Exception e)
        {
            Logger.error("SPNavUtils",e.getMessage(),e);
        }
        finally
        {
            CursorUtils.closeQuietly(cursor);
        }

        return nodes;
    }

    static String escapeLike(String value)
    {
        // The backslash is doubled first so the escapes added for % and _ are not doubled again;
        // e.g. a_b%c becomes a\_b\%c, which matches literally under ESCAPE '\'.
        return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    public static void sendEmail(Context context, String email)
    {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + email));

        // Checking for a handler first avoids ActivityNotFoundException on devices with no mail
        // app; the toast is shown instead.
        if (emailIntent.resolveActivity(context.getPackageManager()) != null)
        {
            context.startActivity(emailIntent);
        }
        else
        {
            Toast.makeText(context, R.string.notsupported_no_email, Toast.LENGTH_LONG).show();
        }
    }
}
