/*
 * Declares one get/set pair for each of the twelve stored announcement fields, under the realmGet$
 * and realmSet$ names the proxy overrides. A caller going through this interface reads and writes
 * the row's values, not plain Java fields.
 */
package app.ui;

/**
 * Field accessors of RealmAnnouncement, which its realm proxy overrides to reach the stored row.
 */
public interface RealmAnnouncementRealmProxyInterface {
    String realmGet$evlenoId();
    void realmSet$evlenoId(String value);
    /**
     * type is a boxed Integer, so it can be null. The long timestamps and the boolean flag always
     * hold a value.
     */
    Integer realmGet$type();
    void realmSet$type(Integer value);
    long realmGet$sentAt();
    void realmSet$sentAt(long value);
    long realmGet$readAt();
    void realmSet$readAt(long value);
    long realmGet$createdAt();
    void realmSet$createdAt(long value);
    String realmGet$content();
    void realmSet$content(String value);
    String realmGet$channelId();
    void realmSet$channelId(String value);
    String realmGet$channelName();
    void realmSet$channelName(String value);
    String realmGet$sendBy();
    void realmSet$sendBy(String value);
    String realmGet$commentMessage();
    void realmSet$commentMessage(String value);
    boolean realmGet$shouldUpdateContent();
    void realmSet$shouldUpdateContent(boolean value);
    String realmGet$subject();
    void realmSet$subject(String value);
}
