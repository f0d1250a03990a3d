package app.ui;

import com.evleno.model.SPUserInfo;

/**
 * Names a user's files, so that each environment, organisation and user has its own: the prefix
 * of the user's databases, the first database, the content folder, and the account folder.
 */
public final class Scene {
    private Scene() {
    }

    /**
     * Databases are named "<prefix>-<version>.db".
     */
    public static String getDatabasePrefix(SPUserInfo userInfo) {
        return userInfo.environment.getKey() + "-" + userInfo.organisationId + "-" + userInfo.userId;
    }

    /**
     * The database a new user starts with, version 0.
     */
    public static String getDatabaseName(SPUserInfo userInfo) {
        return getDatabasePrefix(userInfo) + "-0";
    }

    public static String getFolderName(SPUserInfo userInfo) {
        return "Content-" + getDatabasePrefix(userInfo);
    }

    /**
     * The name of the user's account folder, as PathManager creates it.
     */
    public static String buildUserKey(SPUserInfo userInfo) {
        return "AccountData-" + userInfo.environment.getKey() + '-' + userInfo.organisationId + '-' + userInfo.userId;
    }
}
