/*
 * Uploads locally stored device events as URL-encoded form parameters and deletes the uploaded
 * ones from local storage when the upload succeeds. sync prepares the remote repository, reads
 * pending events and passes them to uploadEvents, which flattens each event into events[i][field]
 * pairs through addParam. addParam counts parameters in parameterCount, which sync resets, so the
 * size cap applies per sync call and the count lives on the instance between its methods.
 * TrustedCertificates is a nested helper that loads a BKS key store and indexes its certificates
 * by subject, for lookups of known certificates and issuers.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.evleno.exceptions.TooMuchParametersException;
import com.evleno.session.BasicUserData;
import com.evleno.tracker.deviceevents.DeviceEvent;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class DeviceEventSync {

    static String TAG = "DeviceEventController";
    final UploadStore repository;
    private final Repository remoteRepository;
    private int parameterCount;

    public DeviceEventSync(UploadStore repo, final Repository remoteRepo) {
        Preconditions.checkNotNull(repo, "repo");
        Preconditions.checkNotNull(remoteRepo, "remoteRepo");

        this.repository = repo;
        this.remoteRepository = remoteRepo;
    }

    /**
     * Returns true when nothing is pending or the upload succeeds, and false otherwise. An
     * IllegalStateException or IllegalArgumentException from preparing or reading events is logged
     * and yields false.
     */
    final boolean sync(final Context context, final BasicUserData basicUserData) {
        boolean hasCompleted = false;
        parameterCount = 0;
        try {
            remoteRepository.prepare(AppState.getInstance(), basicUserData);

            final List<DeviceEvent> allPendingEvents = repository.getPendingEvents(context, basicUserData);
            if (allPendingEvents.isEmpty()) {
                return true;
            }

            hasCompleted = uploadEvents(context, allPendingEvents, basicUserData);
        } catch (final IllegalStateException e) {
            Logger.info(TAG, "Unable to prepare the remote repo", e);
        } catch (final IllegalArgumentException e) {
            Logger.info(TAG, "Unable to prepare remote repo", e);
        }
        return hasCompleted;
    }

    /**
     * Collects parameters for all events into one request. An event that would pass the cap is
     * logged and skipped; since its id is never recorded, it stays pending for a later sync. Only
     * ids of events that were fully added are deleted, and only after upload returns true.
     */
    private boolean uploadEvents(final Context context, final List<? extends DeviceEvent> pendingEvents, final BasicUserData basicUserData) {
        try {
            final List<String> syncedEventIds = new LinkedList<>();
            final List<String> uploadData = new LinkedList<>();
            for (int eventIndex = 0, eventCount = pendingEvents.size(); eventIndex < eventCount; eventIndex++) {
                try {
                    final DeviceEvent event = pendingEvents.get(eventIndex);
                    final List<String> buffer = uploadData;

                    // The prefix uses the event's index in the pending list, e.g. "events[3]".
                    final String prefix = new StringBuilder("events").append('[').append(eventIndex).append(']').toString();
                    final long start = event.getTimestampStart();
                    final long end = event.getTimestampEnd();

                    // Each event adds up to 9 parameters; stay below the request limit
                    if (parameterCount + 9 > 990) throw new TooMuchParametersException();

                    // Once the count exceeds 981 it never drops, so every later event fails the
                    // cap too. For example, if the first 110 events each added 9, the count is 990
                    // and the next check, 999, throws.
                    Logger.debug(TAG, new StringBuilder("syncing event: ").append(event.getContext()).append(' ')
                            .append(event.getAction()).append(" duration: ").append((end - start)).toString());

                    String key = new StringBuilder().append(prefix).append("[context]").toString();
                    String value = event.getContext();
                    Preconditions.checkExpressionNotNull(value, "event.context");
                    addParam(buffer, key, value);
                    key = new StringBuilder().append(prefix).append("[action]").toString();
                    value = event.getAction();
                    Preconditions.checkExpressionNotNull(value, "event.action");
                    addParam(buffer, key, value);

                    final String channelId = event.getChannelId();
                    // Events with no channel or the personal channel send collection ids when a
                    // collection id is present; any other channel is sent as profile_id.
                    if (TextUtils.isEmpty(channelId) || Preconditions.areEqual("PersonalChannel", channelId)) {
                        if (!TextHelper.isEmpty(event.getCollectionId())) {
                            key = new StringBuilder().append(prefix).append("[collection_id]").toString();
                            value = event.getCollectionId();
                            Preconditions.checkExpressionNotNull(value, "event.collectionId");
                            addParam(buffer, key, value);
                            key = new StringBuilder().append(prefix).append("[collection_item_id]").toString();
                            value = event.getCollectionItemId();
                            Preconditions.checkExpressionNotNull(value, "event.collectionItemId");
                            addParam(buffer, key, value);
                        }
                    } else {
                        key = new StringBuilder().append(prefix).append("[profile_id]").toString();
                        value = channelId;
                        Preconditions.checkExpressionNotNull(value, "channelId");
                        addParam(buffer, key, value);
                    }

                    // Timestamps go out in whole seconds by integer division, e.g. 12345 ms
                    // becomes 12.
                    addParam(buffer, new StringBuilder().append(prefix).append("[timestamp_begin]").toString(), String.valueOf(start / 1000L));
                    addParam(buffer, new StringBuilder().append(prefix).append("[timestamp_end]").toString(), String.valueOf(end / 1000L));

                    key = new StringBuilder().append(prefix).append("[object_id]").toString();
                    value = event.getObjectId();
                    Preconditions.checkExpressionNotNull(value, "event.objectId");
                    addParam(buffer, key, value);
                    key = new StringBuilder().append(prefix).append("[geo_coords]").toString();
                    value = event.getGeoCoords();
                    Preconditions.checkExpressionNotNull(value, "event.geoCoords");
                    addParam(buffer, key, value);
                    key = new StringBuilder().append(prefix).append("[extra]").toString();
                    value = event.getExtra();
                    Preconditions.checkExpressionNotNull(value, "event.extra");
                    addParam(buffer, key, value);

                    // Only non-negative pages are sent.
                    if (event.getPage() >= 0) {
                        addParam(buffer, new StringBuilder().append(prefix).append("[page]").toString(), String.valueOf(event.getPage()));
                    }

                    // Recorded after all of the event's parameters are in the buffer.
                    syncedEventIds.add(pendingEvents.get(eventIndex).getInternalId());
                } catch (final TooMuchParametersException e) {
                    Logger.error(TAG, e.getMessage(), e);
                    Crashlytics.logException(e);
                }
            }

            // One request carries every collected pair; a false result or an IOException leaves
            // all events pending.
            if (remoteRepository.upload(uploadData)) {
                repository.deleteEvents(context, basicUserData, syncedEventIds);
                return true;
            }

            return false;
        } catch (final IOException e) {
            Logger.debug(TAG, "Syncing failed!", e);
            Crashlytics.logException(e);
            return false;
        } catch (final IllegalStateException e) {
            Logger.error(TAG, "Syncing failed", e);
            return false;
        }
    }

    /**
     * Adds key=value with both parts URL-encoded as UTF-8, so "events[0][context]" becomes
     * "events%5B0%5D%5Bcontext%5D". An empty value adds nothing and does not raise parameterCount.
     */
    private void addParam(List<String> $receiver, String key, String value) {

        Preconditions.checkNotNull($receiver, "$receiver");
        Preconditions.checkNotNull(key, "key");
        Preconditions.checkNotNull(value, "value");

        if (TextUtils.isEmpty(value)) return;

        try {
            $receiver.add(new StringBuilder().append(URLEncoder.encode(key, "UTF-8")).append('=').append
                    (URLEncoder.encode(value, "UTF-8")).toString());
            parameterCount++;
        } catch (final UnsupportedEncodingException e) {

        }
    }

    /**
     * Holds certificates from a BKS key store keyed by subject principal. Any failure while
     * loading or reading aliases is rethrown as an AssertionError.
     */
    public static final class TrustedCertificates {
        public KeyStore keyStore;
        private HashMap<Principal, X509Certificate> certificatesBySubject;

        private TrustedCertificates() {
        }

        public TrustedCertificates(final InputStream inputStream, final String password) {
            KeyStore loadKeyStore = null;
            try {
                final KeyStore instance = KeyStore.getInstance("BKS");
                final BufferedInputStream in = new BufferedInputStream(inputStream);
                try {
                    instance.load(in, password.toCharArray());
                    loadKeyStore = instance;
                } finally {
                    // Closing the buffered wrapper also closes the caller's stream, whether or not
                    // loading succeeded.
                    in.close();
                }
            } catch (KeyStoreException e) {
                throw new AssertionError(e);
            } catch (NoSuchAlgorithmException e) {
                throw new AssertionError(e);
            } catch (CertificateException e) {
                throw new AssertionError(e);
            } catch (IOException e) {
                throw new AssertionError(e);
            }

            HashMap<Principal, X509Certificate> hashMap = null;
            try {
                hashMap = new HashMap<>();
                final Enumeration<String> aliases = loadKeyStore.aliases();
                while (aliases.hasMoreElements()) {
                    final X509Certificate x509Certificate = (X509Certificate) loadKeyStore.getCertificate(aliases.nextElement());
                    // Aliases without a certificate are skipped. When two certificates share a
                    // subject, the later alias replaces the earlier one in the map.
                    if (x509Certificate != null) {
                        hashMap.put(x509Certificate.getSubjectX500Principal(), x509Certificate);
                    }
                }
            } catch (KeyStoreException e) {
                throw new AssertionError(e);
            }
            this.certificatesBySubject = hashMap;
            this.keyStore = loadKeyStore;
        }

        /**
         * Known means a certificate with the same subject is stored and has an equal public key; a
         * matching subject with a different key gives false.
         */
        public final boolean isKnownCertificate(final X509Certificate certificate) {
            final X509Certificate x509Certificate = certificatesBySubject.get(certificate.getSubjectX500Principal());
            return x509Certificate != null && x509Certificate.getPublicKey().equals(certificate.getPublicKey());
        }

        /**
         * Returns the stored certificate named as issuer only if it exists, has a different
         * subject from the input, and its public key verifies the input's signature; otherwise
         * returns null, so a self-issued certificate never finds an issuer here.
         */
        public final X509Certificate findIssuer(final X509Certificate certificate) {
            X509Certificate x509Certificate = certificatesBySubject.get(certificate.getIssuerX500Principal());
            if (x509Certificate == null) {
                x509Certificate = null;
            } else if (x509Certificate.getSubjectX500Principal().equals        (certificate.getSubjectX500Principal())) {
                x509Certificate = null;
            } else {
                try {
                    certificate.verify(x509Certificate.getPublicKey());
                } catch (GeneralSecurityException e) {
                    x509Certificate = null;
                }
            }
            return x509Certificate;
        }
    }
}
