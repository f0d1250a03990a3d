/* Injected by SPWebView after each page load. Lines are joined without newlines, so every statement ends with a semicolon and no line comments are used. */
(function (window) {
  if (window.EvlenoLib) {
    return;
  }
  var bridge = window.EvlenoAndroid;
  var pending = {};
  function expect(method, callback) {
    if (typeof callback === 'function') {
      (pending[method] = pending[method] || []).push(callback);
    }
  }
  function list(values) {
    return Array.isArray(values) ? values.join(',') : String(values);
  }
  window.EvlenoLib = {
    user: {
      id: '${user_id}',
      email: '${user_email}',
      name: '${user_name}',
      contactName: '${user_contact_name}'
    },
    locale: '${locale}',
    _internalCallback: function (method, payload) {
      var callbacks = pending[method] || [];
      delete pending[method];
      for (var i = 0; i < callbacks.length; i++) {
        callbacks[i](payload);
      }
    },
    addAssetsToCollection: function (assets, callback) {
      expect('addAssetsToCollection', callback);
      bridge.addAssetsToCollection(list(assets));
    },
    addAssetsToCollectionWithId: function (collectionId, assets, callback) {
      expect('addAssetsToCollectionWithId', callback);
      bridge.addAssetsToCollectionWithId(String(collectionId), list(assets));
    },
    openCollection: function (collectionId) {
      bridge.openCollection(String(collectionId));
    },
    clearCollection: function (collectionId) {
      bridge.clearCollection(String(collectionId));
    },
    createCollection: function (name, callback) {
      expect('createCollection', callback);
      bridge.createCollection(name);
    },
    getCollections: function (callback) {
      expect('getCollections', callback);
      bridge.getCollections();
    },
    getEvlenoApi: function (callback) {
      expect('getEvlenoApi', callback);
      bridge.getEvlenoApi();
    },
    refreshEvlenoApi: function (callback) {
      expect('refreshEvlenoApi', callback);
      bridge.refreshEvlenoApi();
    },
    getSalesforceApi: function (callback) {
      expect('getSalesforceApi', callback);
      bridge.getSalesforceApi();
    },
    refreshSalesforceApi: function (callback) {
      expect('refreshSalesforceApi', callback);
      bridge.refreshSalesforceApi();
    },
    share: function (targetApp, assets, callback) {
      expect('share', callback);
      bridge.share(String(targetApp), list(assets));
    },
    searchByQuery: function (query, callback) {
      expect('getAssetsByQuery', callback);
      bridge.searchByQuery(query);
    },
    searchByTag: function (tags, callback) {
      expect('getAssetsByTags', callback);
      bridge.searchByTag(list(tags));
    },
    getAssetsInFolder: function (slug, callback) {
      expect('getAssetsInFolder', callback);
      bridge.getAssetsInFolder(slug);
    },
    getAssetPreviewUrl: function (assetId, width, height) {
      return bridge.getAssetPreviewUrl(String(assetId), String(width), String(height));
    },
    getAssetFileUrl: function (assetId, variationId) {
      return bridge.getAssetFileUrl(String(assetId), String(variationId));
    },
    hasFeature: function (featureId) {
      return bridge.hasFeature(featureId);
    }
  };
})(window);
