/*
 * Derives byte keys for connecting to a server, in two families built from ServerBean fields and
 * caller-supplied strings. ProbeKeys produces a probe key: ProbeKeyBuilder.create picks a
 * ProbeType and its input from the server's category, and build() turns that into one of the
 * ProbeKey classes, whose get() hashes with SHA-1 or hex-decodes. AuthKey produces a SHA-1 key
 * with an optional salt. AuthKeyBuilder.create fills token, credential and session password from
 * the ServerBean, and the caller adds spid, pwd or salt; build() then picks the KeySource by
 * AuthType and feature flags. Every key class checks its inputs when constructed, so bad input
 * fails in build() rather than later in get().
 */
package com.galsario.remote.utils;

import com.galsario.remote.bean.ServerBean;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AuthKeyUtils {
    /**
     * Shared by all key classes below; hashing failures they catch are logged here rather than
     * rethrown.
     */
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Byte size of a SHA-1 digest; each probe key starts as a zero-filled array of this size, and
     * get() returns that array when hashing fails.
     */
    public static final int SHA1_LENGTH = 20;

    public interface ProbeKeys {
        /**
         * Selects which ProbeKey class build() creates; create() never picks PROBE_TYPE_SC_SRS, so
         * that type is reached only by calling setType directly.
         */
        enum ProbeType {
            PROBE_TYPE_SPID,
            PROBE_TYPE_SC_SRS,
            PROBE_TYPE_RELAY_KEY,
            PROBE_TYPE_SESSION_CODE
        }

        /**
         * Implementations compute the key afresh on every get() call and do not cache it.
         */
        interface ProbeKey {
            byte[] get();
        }

        /**
         * Keys on the SHA-1 of the spid, lowercased first, so spids that differ only in letter
         * case give the same key.
         */
        class ProbeKeySpid implements ProbeKey {
            private final String spid;

            /**
             * Private, so only code within AuthKeyUtils can construct it; an empty spid fails here
             * instead of producing a key later.
             */
            private ProbeKeySpid(String spid) {
                this.spid = spid;
                if (StringUtils.isEmpty(spid)) {
                    throw new IllegalArgumentException("ProbeKeySpid: spid should not be null or zero length");
                }
            }

            @Override
            public byte[] get() {
                byte[] sha1 = new byte[SHA1_LENGTH];
                if (StringUtils.isEmpty(spid)) {
                    return sha1;
                }
                try {
                    MessageDigest digest = MessageDigest.getInstance("SHA-1");
                    // Locale.US keeps the lowercasing independent of the device locale; getBytes()
                    // encodes with the platform default charset.
                    sha1 = digest.digest(spid.toLowerCase(Locale.US).getBytes());
                } catch (NoSuchAlgorithmException e) {
                    LOG.error("hash failed", e);
                }
                return sha1;
            }
        }

        /**
         * Keys on the SHA-1 of the session code exactly as given, with no case folding, unlike
         * ProbeKeySpid.
         */
        class ProbeKeySessionCode implements ProbeKey {
            private final String sessionCode;

            private ProbeKeySessionCode(String sessionCode) {
                this.sessionCode = sessionCode;
                if (StringUtils.isEmpty(sessionCode)) {
                    throw new IllegalArgumentException("ProbeKeySessionCode: session code should not be null or zero length");
                }
            }

            @Override
            public byte[] get() {
                byte[] sha1 = new byte[SHA1_LENGTH];
                if (StringUtils.isEmpty(sessionCode)) {
                    return sha1;
                }

                try {
                    MessageDigest digest = MessageDigest.getInstance("SHA-1");
                    sha1 = digest.digest(sessionCode.getBytes());
                } catch (NoSuchAlgorithmException e) {
                    LOG.error("hash failed", e);
                }

                return sha1;
            }

        }

        /**
         * Keys on one SHA-1 over the SC uuid's string bytes followed by the SRS uuid decoded by
         * HexUtils2.hexToBytes, so input order matters and the SRS uuid must be in the form that
         * decoder accepts.
         */
        class ProbeKeyGroup implements ProbeKey {
            private final String srsUuid;
            private final String scUuid;

            /**
             * The parameter order (scUuid, srsUuid) differs from the field declaration order;
             * build() passes them in this parameter order.
             */
            private ProbeKeyGroup(String scUuid, String srsUuid) {
                this.scUuid = scUuid;
                this.srsUuid = srsUuid;
                if (StringUtils.isEmpty(scUuid)) {
                    throw new IllegalArgumentException("ProbeKeyGroup: STE group SC uuid should not be null or zero length");
                }
                if (StringUtils.isEmpty(srsUuid)) {
                    throw new IllegalArgumentException("ProbeKeyGroup: STE group SRS uuid should not be null or zero length");
                }
            }

            @Override
            public byte[] get() {
                byte[] sha1 = new byte[SHA1_LENGTH];
                if (StringUtils.isEmpty(scUuid) || StringUtils.isEmpty(srsUuid)) {
                    return sha1;
                }
                try {
                    byte[] scUuidBytes = scUuid.getBytes();
                    // The SC uuid is hashed as text but the SRS uuid as decoded bytes; if decoding
                    // throws, the broad catch below logs it and the zero-filled array is returned.
                    byte[] srsUuidBytes = HexUtils2.hexToBytes(srsUuid);

                    MessageDigest digest = MessageDigest.getInstance("SHA-1");
                    if (scUuidBytes != null) {
                        digest.update(scUuidBytes);
                    }
                    if (srsUuidBytes != null) {
                        digest.update(srsUuidBytes);
                    }
                    sha1 = digest.digest();
                } catch (Exception e) {
                    LOG.error("hash failed", e);
                }
                return sha1;
            }

        }

        /**
         * Uses the relay key itself when it is present, otherwise the SHA-1 of the relay id; at
         * least one of the two must be non-empty.
         */
        class ProbeKeyRelay implements ProbeKey {
            private final String relayKey;
            private final String relayId;

            private ProbeKeyRelay(String relayId, String relayKey) {
                this.relayId = relayId;
                this.relayKey = relayKey;
                // Construction fails only when both are empty, so a relay id alone or a relay key
                // alone is accepted; build() always passes a null relay id, so there the relay key
                // alone decides.
                if (StringUtils.isEmpty(relayId) && StringUtils.isEmpty(relayKey)) {
                    throw new IllegalArgumentException("ProbeKeyRelay: SRS relaykey should not be null or zero length");
                }
            }

            @Override
            public byte[] get() {
                byte[] sha1 = new byte[SHA1_LENGTH];

                // 1.Use the relay key if available
                if (!StringUtils.isEmpty(relayKey)) {
                    try {
                        // The decoded bytes become the key as they are, so its length is whatever
                        // the hex string encodes rather than SHA1_LENGTH; a decode exception
                        // leaves the zero-filled array.
                        sha1 = HexUtils2.hexToBytes(relayKey);
                    } catch (Exception e) {
                        LOG.error("hash failed", e);
                    }
                    return sha1;
                }
                // 2.Otherwise hash the relay id
                if (!StringUtils.isEmpty(relayId)) {
                    try {
                        MessageDigest digest = MessageDigest.getInstance("SHA-1");
                        sha1 = digest.digest(relayId.getBytes());
                    } catch (NoSuchAlgorithmException e) {
                        LOG.error("hash failed", e);
                    }
                    return sha1;
                }

                return sha1;
            }
        }

        /**
         * Collects a type plus the one input that type needs; build() ignores the fields that
         * belong to other types.
         */
        class ProbeKeyBuilder {
            private ProbeType type;
            private String spid;
            private String relayKey;
            private String scUuid;
            private String sessionCode;
            private String srsUuid;

            /**
             * Tests the category in this order: relay uses the alias as relay key; RMM link, SOS
             * code and session code use the hostname as session code; anything else is a spid,
             * read from the note when the category says so and from the spid argument otherwise.
             */
            public static ProbeKeyBuilder create(@NonNull ServerBean serverBean, String spid) {
                ProbeKeyBuilder builder = new ProbeKeyBuilder();
                int category = serverBean.getCategory();

                if (CategoryUtils.isRelay(category)) {
                    builder.setType(ProbeType.PROBE_TYPE_RELAY_KEY)
                            .setRelayKey(serverBean.getAlias());
                } else if (CategoryUtils.isRmmLink(category) ||
                        CategoryUtils.isSosCode(category) ||
                        CategoryUtils.isSessionCode(category)) {
                    builder.setType(ProbeType.PROBE_TYPE_SESSION_CODE)
                            .setSessionCode(serverBean.getHostname());
                } else {
                    if (CategoryUtils.isNoteSpid(category)) {
                        builder.setType(ProbeType.PROBE_TYPE_SPID)
                                .setSpid(serverBean.getNote());
                    } else {
                        builder.setType(ProbeType.PROBE_TYPE_SPID)
                                .setSpid(spid);
                    }
                }
                return builder;
            }

            /**
             * Creates a new key object on each call; an unset type, or an empty input for the
             * chosen type, raises IllegalArgumentException here or in the key constructor.
             */
            public ProbeKey build() throws IllegalArgumentException {
                if (type == null) {
                    throw new IllegalArgumentException("probeKeyFactory: Probe builder type should not be null");
                }
                switch (type) {
                    case PROBE_TYPE_SPID:
                        return new ProbeKeySpid(spid);
                    case PROBE_TYPE_SESSION_CODE:
                        return new ProbeKeySessionCode(sessionCode);
                    case PROBE_TYPE_SC_SRS:
                        return new ProbeKeyGroup(scUuid, srsUuid);
                    case PROBE_TYPE_RELAY_KEY:
                        // The relay id goes in as null, so this relay key must be non-empty or
                        // ProbeKeyRelay throws.
                        return new ProbeKeyRelay(null, relayKey);
                }
                // Reached only for an enum constant without a case above, since the switch returns
                // for all four current ones.
                throw new IllegalArgumentException("probeKeyFactory: Probe builder unknown type");

            }

            public ProbeKeyBuilder setType(ProbeType type) {
                this.type = type;
                return this;
            }

            public ProbeKeyBuilder setSpid(String spid) {
                this.spid = spid;
                return this;
            }

            public ProbeKeyBuilder setScUuid(String scUuid) {
                this.scUuid = scUuid;
                return this;
            }

            public ProbeKeyBuilder setSessionCode(String sessionCode) {
                this.sessionCode = sessionCode;
                return this;
            }

            public ProbeKeyBuilder setRelayKey(String relayKey) {
                this.relayKey = relayKey;
                return this;
            }

            public ProbeKeyBuilder setSrsUuid(String srsUuid) {
                this.srsUuid = srsUuid;
                return this;
            }
        }
    }

    /**
     * get() returns a SHA-1 over the key's inputs with the salt appended last, or null when the
     * inputs are empty or hashing fails.
     */
    public interface AuthKey {
        enum AuthType {
            AUTH_SHARE,
            AUTH_RMM,
            AUTH_SPID

        }

        /**
         * Callers must handle a null result.
         */
        interface KeySource {
            @Nullable
            byte[] get();
        }

        /**
         * Holds the salt for all auth keys; a non-null salt is fed to the digest after the other
         * inputs, and a null salt leaves the key unsalted.
         */
        abstract class BaseAuthKey implements KeySource {
            protected byte[] salt;

            public BaseAuthKey setSalt(byte[] salt) {
                this.salt = salt;
                return this;
            }
        }

        class AuthKeyRmm extends BaseAuthKey {
            private final String sessionPwd;
            private final String credential;

            /**
             * Inputs are checked before any field is assigned, so a failed call yields no object.
             */
            private AuthKeyRmm(String sessionPwd, String credential) throws IllegalArgumentException {
                if (StringUtils.isEmpty(sessionPwd)) {
                    throw new IllegalArgumentException("AuthKeyRmm: sessionPwd should not be null or zero length");
                }
                if (StringUtils.isEmpty(credential)) {
                    throw new IllegalArgumentException("AuthKeyRmm: credential should not be null or zero length");
                }
                this.sessionPwd = sessionPwd;
                this.credential = credential;
            }

            @Override
            @Nullable
            public byte[] get() {
                if (StringUtils.isEmpty(sessionPwd)) {
                    return null;
                }
                if (StringUtils.isEmpty(credential)) {
                    return null;
                }
                byte[] sha1 = null;
                try {
                    MessageDigest hash = MessageDigest.getInstance("SHA-1");
                    hash.update(sessionPwd.getBytes());
                    // The session password is hashed as text but the credential as hex-decoded
                    // bytes; a decode exception falls to the generic catch below and get() returns
                    // null.
                    hash.update(HexUtils2.hexToBytes(credential));
                    if (salt != null) {
                        hash.update(salt);
                    }
                    sha1 = hash.digest();
                } catch (NoSuchAlgorithmException e) {
                    LOG.error("AuthKeyRmm hash failed:\n", e);
                } catch (Exception e) {
                    LOG.error("AuthKeyRmm hash failed:\n", e);
                }
                return sha1;
            }
        }

        /**
         * Same scheme as AuthKeyRmm with the token in place of the session password: SHA-1 over
         * the token text, the hex-decoded credential, then the salt.
         */
        class AuthKeyShared extends BaseAuthKey {
            private final String token;
            private final String credential;

            private AuthKeyShared(String token, String credential) throws IllegalArgumentException {
                if (StringUtils.isEmpty(token)) {
                    throw new IllegalArgumentException("AuthKeyShared: token should not be null or zero length");
                }
                if (StringUtils.isEmpty(credential)) {
                    throw new IllegalArgumentException("AuthKeyShared: credential should not be null or zero length");
                }
                this.token = token;
                this.credential = credential;
            }

            @Override
            @Nullable
            public byte[] get() {
                if (StringUtils.isEmpty(token)) {
                    return null;
                }
                if (StringUtils.isEmpty(credential)) {
                    return null;
                }
                byte[] sha1 = null;
                try {
                    MessageDigest hash = MessageDigest.getInstance("SHA-1");
                    hash.update(token.getBytes());
                    hash.update(HexUtils2.hexToBytes(credential));
                    if (salt != null) {
                        hash.update(salt);
                    }
                    sha1 = hash.digest();
                } catch (NoSuchAlgorithmException e) {
                    LOG.error("AuthKeyShared hash failed:\n", e);
                } catch (Exception e) {
                    LOG.error("AuthKeyShared hash failed:\n", e);
                }
                return sha1;
            }
        }

        /**
         * Same scheme with the normalized spid as the text part; build() chooses it when flag 64
         * is on and a credential exists, so no password is needed.
         */
        class AuthKeySpidNoPwd extends BaseAuthKey {
            private final String spid;
            private final String credential;

            private AuthKeySpidNoPwd(String spid, String credential) throws IllegalArgumentException {
                if (StringUtils.isEmpty(spid)) {
                    throw new IllegalArgumentException("AuthKeySpidNoPwd: spid should not be null or zero length");
                }
                if (StringUtils.isEmpty(credential)) {
                    throw new IllegalArgumentException("AuthKeySpidNoPwd: credential should not be null or zero length");
                }
                // Trimming and lowercasing here make " Abc " and "abc" give the same key.
                this.spid = spid.trim().toLowerCase(Locale.US);
                this.credential = credential;
            }

            @Override
            @Nullable
            public byte[] get() {
                if (StringUtils.isEmpty(spid)) {
                    return null;
                }
                if (StringUtils.isEmpty(credential)) {
                    return null;
                }
                byte[] sha1 = null;
                try {
                    MessageDigest hash = MessageDigest.getInstance("SHA-1");
                    hash.update(spid.getBytes());
                    hash.update(HexUtils2.hexToBytes(credential));
                    if (salt != null) {
                        hash.update(salt);
                    }
                    sha1 = hash.digest();
                } catch (NoSuchAlgorithmException e) {
                    LOG.error("AuthKeySpidNoPwd hash failed:\n", e);
                } catch (Exception e) {
                    LOG.error("AuthKeySpidNoPwd hash failed:\n", e);
                }
                return sha1;
            }
        }

        /**
         * Hashes spid and password as one concatenated string, then the salt; unlike the other
         * auth keys, nothing is hex-decoded.
         */
        class AuthKeySpid extends BaseAuthKey {
            private final String spid;
            private final String pwd;

            private AuthKeySpid(String spid, String pwd) throws IllegalArgumentException {
                if (StringUtils.isEmpty(spid)) {
                    throw new IllegalArgumentException("AuthKeySpid: spid should not be null or zero length");
                }
                if (StringUtils.isEmpty(pwd)) {
                    throw new IllegalArgumentException("AuthKeySpid: pwd should not be null or zero length");
                }
                this.spid = spid.trim().toLowerCase(Locale.US);
                this.pwd = pwd;
            }

            @Override
            @Nullable
            public byte[] get() {
                if (StringUtils.isEmpty(spid)) {
                    return null;
                }
                if (StringUtils.isEmpty(pwd)) {
                    return null;
                }
                byte[] sha1 = null;
                try {
                    MessageDigest hash = MessageDigest.getInstance("SHA-1");
                    // Example: spid "abc" with pwd "xyz" hashes the bytes of "abcxyz", the same
                    // input as spid "ab" with pwd "cxyz".
                    hash.update((spid + pwd).getBytes());
                    if (salt != null) {
                        hash.update(salt);
                    }
                    sha1 = hash.digest();
                } catch (NoSuchAlgorithmException e) {
                    LOG.error("AuthKeySpid hash failed:\n", e);
                } catch (Exception e) {
                    LOG.error("AuthKeySpid hash failed:\n", e);
                }
                return sha1;
            }
        }


        /**
         * Gathers every possible input; build() reads only those its AuthType needs, and reads the
         * salt only when flag 4 is on.
         */
        class AuthKeyBuilder {
            private final int features;
            private final AuthType authType;
            private String token;
            private String credential;
            private String sessionPwd;
            private String spid;
            private String pwd;
            private byte[] salt;

            public AuthKeyBuilder(AuthType authType, int features) {
                this.authType = authType;
                this.features = features;
            }

            /**
             * Takes features from getMacForceAuth, the token from the hostname, the credential
             * from the alias and the session password from the relay code; spid, pwd and salt must
             * still be set by the caller for AUTH_SPID or for salting.
             */
            public static AuthKeyBuilder create(AuthType authType, @NonNull ServerBean serverBean) {
                return new AuthKeyBuilder(authType, serverBean.getMacForceAuth())
                        .setToken(serverBean.getHostname())
                        .setCredential(serverBean.getAlias())
                        .setSessionPwd(serverBean.getRelayCode());
            }

            /**
             * Returns a new key object on each call; an empty required input makes the chosen
             * constructor throw IllegalArgumentException, and a null authType makes the switch
             * throw NullPointerException.
             */
            public KeySource build() throws IllegalArgumentException {
                KeySource keySource;
                FeatureFlags featureFlags = FeatureFlags.of(features);
                AuthKey.BaseAuthKey baseAuthKey;
                switch (authType) {
                    case AUTH_SHARE:
                        baseAuthKey = new AuthKey.AuthKeyShared(token, credential);
                        break;
                    case AUTH_RMM:
                        baseAuthKey = new AuthKey.AuthKeyRmm(sessionPwd, credential);
                        break;
                    case AUTH_SPID:
                        // With flag 64 on and a non-empty credential, the password-free variant is
                        // used; in every other case control falls through to AuthKeySpid, which
                        // then requires pwd.
                        if (featureFlags.isEnabled(64)) {
                            if (!StringUtils.isEmpty(credential)) {
                                baseAuthKey = new AuthKey.AuthKeySpidNoPwd(spid, credential);
                                break;
                            }
                        }
                        baseAuthKey = new AuthKey.AuthKeySpid(spid, pwd);
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported auth type!");
                }
                // The salt is attached only under flag 4 and may still be null there, in which
                // case get() skips it.
                if (featureFlags.isEnabled(4)) {
                    baseAuthKey.setSalt(salt);
                }
                keySource = baseAuthKey;
                return keySource;
            }

            public AuthKeyBuilder setToken(String token) {
                this.token = token;
                return this;
            }

            public AuthKeyBuilder setCredential(String credential) {
                this.credential = credential;
                return this;
            }

            public AuthKeyBuilder setSessionPwd(String sessionPwd) {
                this.sessionPwd = sessionPwd;
                return this;
            }

            public AuthKeyBuilder setSpid(String spid) {
                this.spid = spid;
                return this;
            }

            public AuthKeyBuilder setPwd(String pwd) {
                this.pwd = pwd;
                return this;
            }

            /**
             * Takes effect only when build() finds flag 4 enabled.
             */
            public AuthKeyBuilder setSalt(byte[] salt) {
                this.salt = salt;
                return this;
            }
        }
    }
}
