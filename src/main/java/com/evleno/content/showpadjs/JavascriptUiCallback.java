/*
 * Declares the callbacks a host implements to receive picked content, a newly created collection,
 * loaded collection items, and a generic call made of a method name and an argument string. The
 * nested Companion holds a fixed set of method-name strings behind static getters. Nothing inside
 * Companion reassigns them after initialization. The single Companion object is reachable through
 * COMPANION.
 */
package com.evleno.content.showpadjs;

import android.support.annotation.Keep;

import com.evleno.content.collections.model.Collection;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.content.picker.model.ContentPickerItem;

import java.util.List;

public interface JavascriptUiCallback {
    /**
     * Interface fields are implicitly public, static and final, so this exposes the one Companion
     * object to implementers, although every getter on it is static and callable without it.
     */
    Companion COMPANION = Companion.instance;

    void onContentPicked(List<ContentPickerItem> items);

    void onCollectionCreated(Collection collection);

    void onCollectionItemsLoaded(List<CollectionItem> items);

    /**
     * Both values arrive as raw strings; this interface does no parsing or checking of either.
     */
    void onJavascriptCall(String method, String argument);

    /**
     * Keep asks the Android build's code shrinker not to remove or rename this class, so its
     * getters stay reachable by name.
     */
    @Keep
    final class Companion {
        /**
         * Created once when the class loads; the private constructor below stops any other
         * instance from being made.
         */
        static final Companion instance = new Companion();
        /**
         * Private and only read through the getters below, so callers cannot change these names.
         */
        private static String shareMethod = "share";
        private static String addAssetsToCollectionMethod = "addAssetsToCollection";
        private static String addAssetsToCollectionWithIdMethod = "addAssetsToCollectionWithId";
        private static String createCollectionMethod = "createCollection";
        private static String getCollectionsMethod = "getCollections";
        private static String getEvlenoApiMethod = "getEvlenoApi";
        private static String refreshEvlenoApiMethod = "refreshEvlenoApi";
        private static String getSalesforceApiMethod = "getSalesforceApi";
        private static String refreshSalesforceApiMethod = "refreshSalesforceApi";
        private static String getAssetsByQueryMethod = "getAssetsByQuery";
        private static String getAssetsByTagsMethod = "getAssetsByTags";
        private static String getAssetsInFolderMethod = "getAssetsInFolder";

        private Companion() {
        }

        public static String getShareMethod() {

            return shareMethod;
        }

        public static String getAddAssetsToCollectionMethod() {

            return addAssetsToCollectionMethod;
        }

        public static String getAddAssetsToCollectionWithIdMethod() {

            return addAssetsToCollectionWithIdMethod;
        }

        public static String getCreateCollectionMethod() {

            return createCollectionMethod;
        }

        public static String getGetCollectionsMethod() {

            return getCollectionsMethod;
        }

        public static String getGetEvlenoApiMethod() {

            return getEvlenoApiMethod;
        }

        public static String getRefreshEvlenoApiMethod() {

            return refreshEvlenoApiMethod;
        }

        public static String getGetSalesforceApiMethod() {

            return getSalesforceApiMethod;
        }

        public static String getRefreshSalesforceApiMethod() {

            return refreshSalesforceApiMethod;
        }

        public static String getGetAssetsByQueryMethod() {

            return getAssetsByQueryMethod;
        }

        public static String getGetAssetsByTagsMethod() {

            return getAssetsByTagsMethod;
        }

        public static String getGetAssetsInFolderMethod() {

            return getAssetsInFolderMethod;
        }
    }
}
