/*
 * One constant array of ten locale tags, of which only Chinese carries a region.
 */
package app.ui;

/**
* Supported language locale codes.
*/
public final class LocaleCodes {

  public static final String[] SUPPORTED_LOCALES = new String[]{
          "en","cs","de","es","fr","it","ja","pt","tr","zh-CN"
  };
}
