/*
 * Sorts assets by whether they still need downloading, and turns the ones that do not into a
 * message for the user. needsDownload is called for each asset first and fills the expired and
 * downloaded lists, and callers add links directly. buildMessage then appends a section to
 * messageBuilder for each group that was collected.
 */
package app.ui;

import android.content.Context;

import com.evleno.R;
import com.evleno.content.asset.model.Asset;
import com.evleno.model.SPChannelNode;
import com.evleno.storage.PathManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects expired, already downloaded and non-downloadable items and builds a status message for them.
 */
public final class DownloadStatusReport {

  public String message;

  public Context context;

  public StringBuilder messageBuilder;

  private List<Asset> expiredAssets;

  private List<Asset> downloadedAssets;

  public List<SPChannelNode> links;

  public DownloadStatusReport(Context context) {
    this.context = context;
    messageBuilder = new StringBuilder();

    expiredAssets = new ArrayList<>();
    downloadedAssets = new ArrayList<>();
    links = new ArrayList<>();
  }

  /**
   * Generates download status report for the {@code asset}, and adds the asset to list of expired
   * ones, or to downloaded ones
   *
   * @param asset Asset to analyse
   * @return {@code true} if the asset needs to be downloaded
   */
  public final boolean needsDownload(Asset asset) {
    // Needs an active session, because getSession and getPathManager are both used without a null
    // check; the local path comes from the asset's id, its name, the name's extension and the
    // personal flag.
    PathManager pathManager = SessionManager.getSession().getPathManager();
    String path = pathManager.buildPath(asset.getId(), asset.getName(),
        FileInfo.getFileExtension(asset.getName()), asset.isPersonal());
    boolean needsDownload = false;

    if (asset.isExpired()) {
      expiredAssets.add(asset);
    } else {
      File file = new File(path);
      // A zero-length file counts as missing, so the asset is requested again.
      boolean downloaded = file.exists() && file.length() > 0L;

      // if exists, add to downloaded list, and needsDownload will be false
      if (!downloaded) {
        // Assets that need a download are not kept in any list and do not appear in the message.
        needsDownload = true;
      } else {
        downloadedAssets.add(asset);
      }
    }
    return needsDownload;
  }

  public final boolean buildMessage() {
    // Set as soon as any section is appended, and it also decides how downloaded assets are shown;
    // sections are appended to messageBuilder, so a second call adds them again.
    boolean complete = false;

    if (!expiredAssets.isEmpty()) {

      complete = true;

      messageBuilder
          .append('\n')
          .append(context.getString(R.string.collection_error_expired_message))
          .append('\n');
      for (Asset expiredAsset : expiredAssets) {
        messageBuilder.append('\n').append("   • ").append(expiredAsset.getDisplayName());
      }
    }

    if (!downloadedAssets.isEmpty()) {

      // Without an expired section, downloaded assets get only a count: one asset uses the single
      // message, and otherwise {count} is filled in, so 3 assets give the several message with 3.
      // After an expired section, they are listed by name under their own heading instead.
      if (!complete) {

        int downloadedCount = downloadedAssets.size();

        messageBuilder.append('\n');
        switch (downloadedCount) {
          case 1:
            messageBuilder
                .append(context.getString(R.string.collection_download_single_already_downloaded));
            break;
          default:
            String multipleMessage =
                context.getString(R.string.collection_download_several_already_downloaded)
                    .replace("{count}", String.valueOf(downloadedCount));
            messageBuilder.append(multipleMessage).append('\n');
            break;
        }

        complete = true;
      } else {

        messageBuilder
            .append('\n')
            .append('\n')
            .append(context.getString(R.string.collection_download_already))
            .append('\n');
        for (Asset alreadyDownloadedAsset : downloadedAssets) {
          messageBuilder.append('\n').append("   • ").append(alreadyDownloadedAsset.getDisplayName());
        }
      }
    }

    if (!links.isEmpty()) {
      complete = true;
      messageBuilder
          .append('\n')
          .append(context.getString(R.string.collection_download_links_cannot_be_downloaded))
          .append('\n');
      for (SPChannelNode link : links) {
        messageBuilder.append('\n').append("   • ").append(link.getDisplayName());
      }
    }
    return complete;
  }
}
