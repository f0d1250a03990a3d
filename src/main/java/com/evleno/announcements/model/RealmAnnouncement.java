/*
 * Announcement record shaped for Realm storage. Every public getter and setter goes through a
 * realmGet$ or realmSet$ method from RealmAnnouncementRealmProxyInterface, and those methods read
 * or write the private fields directly. Because access is routed through overridable methods, a
 * subclass that overrides them changes what the getters and setters see without touching the
 * fields. Unlike Announcement, it holds neither an updatedAt time nor a numeric announcement id.
 */
package com.evleno.announcements.model;

import app.ui.ManagedObjectProxy;
import app.ui.RealmAnnouncementRealmProxyInterface;
import app.ui.RealmObjectHelper;

public class RealmAnnouncement extends RealmObjectHelper implements RealmAnnouncementRealmProxyInterface {
    public RealmAnnouncement() {
    // initialize runs only when the runtime object also implements ManagedObjectProxy, so it
    // happens during construction, before any getter or setter can be called.
    if (this instanceof ManagedObjectProxy) {
        ((ManagedObjectProxy)this).initialize();
    }
}
    private String evlenoId;
    /**
     * A boxed Integer, unlike the other numeric fields, so it is null until set and getType can
     * return null; unboxing that result into an int would throw NullPointerException.
     */
    private Integer type;
    /**
     * The time fields are plain longs that read 0 when never set.
     */
    private long sentAt;
    private long readAt;
    private long createdAt;
    private String channelId;
    private String channelName;
    private String sendBy;
    private String commentMessage;
    private boolean shouldUpdateContent;
    private String subject;
    private String content;

    /**
     * Each getter returns whatever the matching realmGet$ returns, which is null for a string
     * field that was never set.
     */
    public String getEvlenoId() {
        return realmGet$evlenoId();
    }

    /**
     * Setters store the given value as it is, with no null check or validation.
     */
    public void setEvlenoId(String evlenoId) {
        realmSet$evlenoId(evlenoId);
    }

    public Integer getType() {
        return realmGet$type();
    }

    public void setType(Integer type) {
        realmSet$type(type);
    }

    public long getSentAt() {
        return realmGet$sentAt();
    }

    public void setSentAt(long sentAt) {
        realmSet$sentAt(sentAt);
    }

    public long getReadAt() {
        return realmGet$readAt();
    }

    public void setReadAt(long readAt) {
        realmSet$readAt(readAt);
    }

    public long getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(long createdAt) {
        realmSet$createdAt(createdAt);
    }

    public String getContent() {
        return realmGet$content();
    }

    public void setContent(String content) {
        realmSet$content(content);
    }

    public String getChannelId() {
        return realmGet$channelId();
    }

    public void setChannelId(String channelId) {
        realmSet$channelId(channelId);
    }

    public String getChannelName() {
        return realmGet$channelName();
    }

    public void setChannelName(String channelName) {
        realmSet$channelName(channelName);
    }

    public String getSendBy() {
        return realmGet$sendBy();
    }

    public void setSendBy(String sendBy) {
        realmSet$sendBy(sendBy);
    }

    public String getCommentMessage() {
        return realmGet$commentMessage();
    }

    public void setCommentMessage(String commentMessage) {
        realmSet$commentMessage(commentMessage);
    }

    /**
     * There is no public getter for this flag; read it through realmGet$shouldUpdateContent.
     */
    public void setShouldUpdateContent(boolean shouldUpdateContent) {
        realmSet$shouldUpdateContent(shouldUpdateContent);
    }

    public String getSubject() {
        return realmGet$subject();
    }

    public void setSubject(String subject) {
        realmSet$subject(subject);
    }

    /**
     * The realmGet$ and realmSet$ methods below are the only code that touches the fields, so a
     * new field needs both methods for the public accessors to delegate to.
     */
    @Override
    public Integer realmGet$type() {
        return type;
    }

    @Override
    public long realmGet$readAt() {
        return readAt;
    }

    @Override
    public String realmGet$commentMessage() {
        return commentMessage;
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public String realmGet$sendBy() {
        return sendBy;
    }

    @Override
    public long realmGet$sentAt() {
        return sentAt;
    }

    @Override
    public void realmSet$createdAt(long realmGetCreatedAt) {
        this.createdAt = realmGetCreatedAt;
    }

    @Override
    public void realmSet$channelId(String realmGetChannelId) {
        this.channelId = realmGetChannelId;
    }

    @Override
    public void realmSet$shouldUpdateContent(boolean realmGetShouldUpdateContent) {
        this.shouldUpdateContent = realmGetShouldUpdateContent;
    }

    @Override
    public boolean realmGet$shouldUpdateContent() {
        return shouldUpdateContent;
    }

    @Override
    public String realmGet$evlenoId() {
        return evlenoId;
    }

    @Override
    public void realmSet$content(String realmGetContent) {
        this.content = realmGetContent;
    }

    @Override
    public void realmSet$sentAt(long realmGetSentAt) {
        this.sentAt = realmGetSentAt;
    }

    @Override
    public void realmSet$sendBy(String realmGetSendBy) {
        this.sendBy = realmGetSendBy;
    }

    @Override
    public void realmSet$readAt(long realmGetReadAt) {
        this.readAt = realmGetReadAt;
    }

    @Override
    public void realmSet$channelName(String realmGetChannelName) {
        this.channelName = realmGetChannelName;
    }

    @Override
    public String realmGet$subject() {
        return subject;
    }

    @Override
    public long realmGet$createdAt() {
        return createdAt;
    }

    /**
     * Accepts null, which clears the type; the setters for the other numeric fields take
     * primitives and cannot clear a value.
     */
    @Override
    public void realmSet$type(Integer realmGetType) {
        this.type = realmGetType;
    }

    @Override
    public void realmSet$evlenoId(String realmGetEvlenoId) {
        this.evlenoId = realmGetEvlenoId;
    }

    @Override
    public String realmGet$channelId() {
        return channelId;
    }

    @Override
    public void realmSet$commentMessage(String realmGetCommentMessage) {
        this.commentMessage = realmGetCommentMessage;
    }

    @Override
    public String realmGet$channelName() {
        return channelName;
    }

    @Override
    public void realmSet$subject(String realmGetSubject) {
        this.subject = realmGetSubject;
    }
}
