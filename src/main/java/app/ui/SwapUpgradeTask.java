/*
 * Upgrade step that merges the newest candidate database into the current app database, then
 * promotes downloaded JSON files and tidies leftovers. The constructor looks up a candidate only
 * for sessions whose isAnonymous is true. shouldRun compares the candidate's timestamp with the
 * last successful swap kept in preferences. run performs the merge, records the new timestamp,
 * moves files, reconciles personal content, and deletes temporary databases and the supplied stale
 * files. A failed merge throws before any file is moved or any timestamp is saved, so shouldRun
 * accepts the same candidate again.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.exceptions.EvlenoException;
import com.evleno.personalcontent.model.structure.MyChannel;
import com.evleno.storage.PathManager;

import java.io.File;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;

/**
 * Task responsible for swapping all data tables from the new database
 */
public final class SwapUpgradeTask extends UpgradeTask
{
    private static final String TAG = "SwapUpgradeTask";
    private static final String SWAP_UPGRADE_PREFERENCES = "SwapUpgrade";
    private static final String PERSONAL_CONTENT_JSON = "JsonPersonalContent.json";

    private final FileSelection staleFiles;
    private final SessionSource session;
    private final boolean includePersonalContent;
    private final DatabaseCandidate newestCandidate;

    public SwapUpgradeTask(final Context context,
                           final SessionSource session,
                           boolean includePersonalContent,
                           FileSelection staleFiles)
    {
        super(context);

        this.session = session;
        this.includePersonalContent = includePersonalContent;
        this.staleFiles = staleFiles;

        // A non-anonymous session gets no candidate, so shouldRun returns false and run throws.
        if (session.isAnonymous())
        {
            newestCandidate = DatabaseManager.findLatestDatabase(context, session);
        }
        else
        {
            newestCandidate = null;
        }
    }

    @Override
    public String getName()
    {
        return null;
    }

    @Override
    public boolean shouldRun(ChannelResultCallback callback)
    {
        if (newestCandidate == null)
        {
            return false;
        }

        final SharedPreferences preferences = session.getPreferences(context,
          SWAP_UPGRADE_PREFERENCES);

        // For example, a stored 1,000 and a candidate timestamp of 1,500 returns true, while equal
        // values return false, so a recorded candidate is not swapped again.
        long lastSwap = preferences.getLong("last_successful_swap", 0L);

        if (lastSwap == 0L)
        {
            return true;
        }

        return lastSwap < newestCandidate.timestamp;
    }

    @Override
    public void run() throws EvlenoException
    {
        if (newestCandidate == null)
        {
            throw new EvlenoException("Newest Swap Candidate is empty");
        }

        final AppDatabaseHelper currentDatabase = DatabaseManager.getHelper(context);
        final AppDatabaseHelper swapDatabase = DatabaseManager.openHelper(context,
          newestCandidate.name);
        final DatabaseMerger merger = new DatabaseMerger(currentDatabase, swapDatabase);

        try
        {
            Logger.info(TAG, "Try to 'swap' database!");

            merger.mergeDatabases();

            Logger.info(TAG, "'Swap' succeeded!");

            swapDatabase.close();

            Logger.info(TAG, "Database deleted!!");

            context.deleteDatabase(newestCandidate.name);

            final SharedPreferences preferences = session.getPreferences(context,
              SWAP_UPGRADE_PREFERENCES);
            // The timestamp is written only after the merge and the deletion succeed, and it is
            // the value shouldRun compares against on later runs.
            preferences
              .edit()
              .putLong("last_successful_swap", newestCandidate.timestamp)
              .apply();

            Logger.info(TAG, "Last successful swap saved to preferences!!");

            // Once the swap is recorded, a post-update is requested through the sync strategy
            // settings of the announcement settings store.
            new GetAnnouncementApiCall.SettingsStore(context, session).getSyncStrategySettings()
              .requestPostUpdate();
        }
        catch (EvlenoException e)
        {
            // The exception is logged and rethrown, so the rest of run is skipped for this
            // failure.
            Logger.warning(TAG, "Could not attach/copy database", e);
            throw e;
        }
        finally
        {
            // This runs on success and on failure alike, so the candidate database is closed and
            // removed even when merging throws.
            swapDatabase.close();
            context.deleteDatabase(newestCandidate.name);
        }

        Logger.info(TAG, "Moving temp files to the main folder");

        final PathManager pathManager = session.getPathManager();
        FileManager.moveFile(pathManager, "JsonAssets.json");
        FileManager.moveFile(pathManager, "JsonProfile.json");
        FileManager.moveFile(pathManager, "JsonOrganisation.json");
        FileManager.moveFile(pathManager, "JsonBasicInfo.json");
        FileManager.moveFile(pathManager, "JsonCrmFields.json");

        // Personal content JSON is promoted, and the update ended, only when requested. Otherwise
        // the downloaded copy in the temp path is deleted.
        if (includePersonalContent)
        {
            FileManager.moveFile(pathManager, PERSONAL_CONTENT_JSON);
            PersonalContentControl.getInstance().endUpdate();
        }
        else
        {
            FileUtils.deleteFile(pathManager.tempPath + File.separatorChar + PERSONAL_CONTENT_JSON);
        }

        // Reads the personal content JSON now in the account folder, builds a MyChannel from it,
        // and removes the personal content entry whose id equals the channel's date.
        try
        {
            JsonParser parser = new JsonParser();
            File personalChannelFile = new File(pathManager.accountPath + File.separatorChar +
              PERSONAL_CONTENT_JSON);
            JsonElement personalChannelJson;
            try (Reader reader = FileManager.openReader(personalChannelFile))
            {
                personalChannelJson = parser.parse(reader);
            }

            MyChannel myChannel = new MyChannel(pathManager);
            myChannel.fromJson(personalChannelJson);

            PersonalContentControl.getInstance().removeById(myChannel.date);
        }
        catch (Exception e)
        {
            // Parsing errors are ignored
        }

        // clearAll runs whether or not the parse above succeeded.
        PersonalContentControl.getInstance().clearAll();

        final List<String> list = Arrays.asList(context.databaseList());

        if (!list.isEmpty())
        {
            final String db = Scene.getDatabasePrefix(session.getUserInfo()) + "-";
            for (String dbName : list)
            {
                // With a prefix P, a name like P-temp1 is deleted, while P-temp1-journal and names
                // without "temp" are kept.
                if (dbName.startsWith(db) && dbName.contains("temp") && !dbName.contains("journal"))
                {
                    context.deleteDatabase(dbName);
                }
            }
        }

        deleteStaleFiles();
    }

    /**
     * Does nothing when no selection was supplied. Otherwise each listed name is resolved to a
     * path through the session from SessionManager.getSession, not the constructor's session. Only
     * entries that exist are deleted, and each outcome is logged at debug.
     */
    private void deleteStaleFiles()
    {
        if (staleFiles == null)
        {
            return;
        }

        Logger.info(TAG, "Removing unnecessary files!!");

        for (String pathToDelete : staleFiles.names)
        {
            String path = SessionManager.getSession().getPathManager().getSubPath(pathToDelete,
              false);
            File fileToDelete = new File(path);
            if (fileToDelete.exists())
            {
                if (FileUtils.deleteRecursively(fileToDelete, false))
                {
                    Logger.debug(TAG, "Removed successfully: " + pathToDelete);
                }
                else
                {
                    Logger.debug(TAG, "Unable to remove " + pathToDelete);
                }
            }
        }
    }
}
