package com.evleno.announcements.model;

import app.ui.ManagedObjectProxy;
import app.ui.RealmAnnouncementAccessors;
import app.ui.RealmObjectHelper;

/**
 * Public getters and setters go through the realmGet/realmSet methods rather than the fields, so a
 * ManagedObjectProxy subclass can override those methods to reach stored data. The plain fields
 * below back only instances that are not proxies.
 */
public class RealmAnnouncement extends RealmObjectHelper implements RealmAnnouncementAccessors {
    public RealmAnnouncement() {
    // Only proxy instances are initialized; a plain instance keeps its fields at their Java
    // defaults.
    if (this instanceof ManagedObjectProxy) {
        ((ManagedObjectProxy)this).initialize();
    }
}
    private String evlenoId;
    /**
     * Boxed, so it can be null; getType returns that null as is, and unboxing it to int throws.
     */
    private Integer type;
    /**
     * Timestamps default to 0 until set.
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

    public String getEvlenoId() {
        return realmGetEvlenoId();
    }

    public void setEvlenoId(String evlenoId) {
        realmSetEvlenoId(evlenoId);
    }

    public Integer getType() {
        return realmGetType();
    }

    public void setType(Integer type) {
        realmSetType(type);
    }

    public long getSentAt() {
        return realmGetSentAt();
    }

    public void setSentAt(long sentAt) {
        realmSetSentAt(sentAt);
    }

    public long getReadAt() {
        return realmGetReadAt();
    }

    public void setReadAt(long readAt) {
        realmSetReadAt(readAt);
    }

    public long getCreatedAt() {
        return realmGetCreatedAt();
    }

    public void setCreatedAt(long createdAt) {
        realmSetCreatedAt(createdAt);
    }

    public String getContent() {
        return realmGetContent();
    }

    public void setContent(String content) {
        realmSetContent(content);
    }

    public String getChannelId() {
        return realmGetChannelId();
    }

    public void setChannelId(String channelId) {
        realmSetChannelId(channelId);
    }

    public String getChannelName() {
        return realmGetChannelName();
    }

    public void setChannelName(String channelName) {
        realmSetChannelName(channelName);
    }

    public String getSendBy() {
        return realmGetSendBy();
    }

    public void setSendBy(String sendBy) {
        realmSetSendBy(sendBy);
    }

    public String getCommentMessage() {
        return realmGetCommentMessage();
    }

    public void setCommentMessage(String commentMessage) {
        realmSetCommentMessage(commentMessage);
    }

    /**
     * There is no public getter for this flag; read it through realmGetShouldUpdateContent.
     */
    public void setShouldUpdateContent(boolean shouldUpdateContent) {
        realmSetShouldUpdateContent(shouldUpdateContent);
    }

    public String getSubject() {
        return realmGetSubject();
    }

    public void setSubject(String subject) {
        realmSetSubject(subject);
    }

    /**
     * Direct field access for instances that are not proxies. A proxy overrides these, so changes
     * here do not reach stored data.
     */
    @Override
    public Integer realmGetType() {
        return type;
    }

    @Override
    public long realmGetReadAt() {
        return readAt;
    }

    @Override
    public String realmGetCommentMessage() {
        return commentMessage;
    }

    @Override
    public String realmGetContent() {
        return content;
    }

    @Override
    public String realmGetSendBy() {
        return sendBy;
    }

    @Override
    public long realmGetSentAt() {
        return sentAt;
    }

    @Override
    public void realmSetCreatedAt(long realmGetCreatedAt) {
        this.createdAt = realmGetCreatedAt;
    }

    @Override
    public void realmSetChannelId(String realmGetChannelId) {
        this.channelId = realmGetChannelId;
    }

    @Override
    public void realmSetShouldUpdateContent(boolean realmGetShouldUpdateContent) {
        this.shouldUpdateContent = realmGetShouldUpdateContent;
    }

    @Override
    public boolean realmGetShouldUpdateContent() {
        return shouldUpdateContent;
    }

    @Override
    public String realmGetEvlenoId() {
        return evlenoId;
    }

    @Override
    public void realmSetContent(String realmGetContent) {
        this.content = realmGetContent;
    }

    @Override
    public void realmSetSentAt(long realmGetSentAt) {
        this.sentAt = realmGetSentAt;
    }

    @Override
    public void realmSetSendBy(String realmGetSendBy) {
        this.sendBy = realmGetSendBy;
    }

    @Override
    public void realmSetReadAt(long realmGetReadAt) {
        this.readAt = realmGetReadAt;
    }

    @Override
    public void realmSetChannelName(String realmGetChannelName) {
        this.channelName = realmGetChannelName;
    }

    @Override
    public String realmGetSubject() {
        return subject;
    }

    @Override
    public long realmGetCreatedAt() {
        return createdAt;
    }

    @Override
    public void realmSetType(Integer realmGetType) {
        this.type = realmGetType;
    }

    @Override
    public void realmSetEvlenoId(String realmGetEvlenoId) {
        this.evlenoId = realmGetEvlenoId;
    }

    @Override
    public String realmGetChannelId() {
        return channelId;
    }

    @Override
    public void realmSetCommentMessage(String realmGetCommentMessage) {
        this.commentMessage = realmGetCommentMessage;
    }

    @Override
    public String realmGetChannelName() {
        return channelName;
    }

    @Override
    public void realmSetSubject(String realmGetSubject) {
        this.subject = realmGetSubject;
    }
}
