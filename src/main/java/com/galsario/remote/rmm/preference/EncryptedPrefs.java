/*
 * Wraps a private SharedPreferences file so that each value written through its editor is stored
 * as a Base64 string of ciphertext, while keys stay in plain text. Each put method on the nested
 * editor packs a four-byte type code and the value's bytes into a ByteBuffer, encrypts the bytes
 * with the owner's encrypt cipher and stages the Base64 text on the delegate editor. Each getter
 * goes through readValue, which decrypts the text, reads the type code and rebuilds the boxed
 * value. The builder needs a filename, key, cipher algorithm and parameter spec before build, and
 * the constructor initialises both ciphers once for all reads and writes.
 */
package com.galsario.remote.rmm.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.collection.ArraySet;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * A {@link SharedPreferences} implementation that stores encrypted data
 * in another {@link SharedPreferences} instance using the specified secretKey and cipher algorithm.
 * Values are serialized to byte arrays and encrypted before storing.
 */

public final class EncryptedPrefs implements SharedPreferences {
    /**
     * The same charset encodes strings in the editor and decodes them in readValue, so both sides
     * agree on the bytes.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Marker stored in place of a null string or a null set, so that a null value can be told
     * apart from an absent key; a real string equal to this marker also reads back as null.
     */
    private static final String NULL_VALUE = "__NULL__";

    /**
     * Underlying file that holds the Base64 ciphertext under each plain key; contains and the
     * listener methods use it directly, without decrypting.
     */
    private final SharedPreferences prefs;
    /**
     * Both ciphers are built from the same algorithm, key and parameter spec, so decryptCipher
     * reverses what encryptCipher produces; each doFinal call handles one whole value.
     */
    private final Cipher encryptCipher;
    private final Cipher decryptCipher;
    private final String filename;

    /**
     * Reverses encryptBytes: the single-line Base64 text is decoded and then run through the
     * decrypt cipher in one doFinal call, and any cipher failure reaches readValue as a
     * GeneralSecurityException.
     */
    private byte[] decryptString(@NonNull String value) throws GeneralSecurityException {
        if (value == null) { // invalid input
            return null;
        }
        byte[] encrypted = Base64.decode(value, Base64.NO_WRAP);
        return this.decryptCipher.doFinal(encrypted);
    }

    /**
     * The whole serialized value is encrypted in one doFinal call and Base64-encoded with NO_WRAP,
     * so the result is one line of text that putString can store.
     */
    private String encryptBytes(@NonNull byte[] raw) throws GeneralSecurityException {
        if (raw == null) {
            return null;
        }
        byte[] encrypted = this.encryptCipher.doFinal(raw);
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Shared decoder for every getter and for getAll: a null key or an absent entry gives null,
     * otherwise the stored text is decrypted and the leading type code selects how the rest of the
     * bytes are read. A decryption failure is rethrown as an unchecked SecurityException and an
     * unknown code as a RuntimeException, so in those cases callers get an exception rather than
     * their default value.
     */
    @Nullable
    private Object readValue(final String key) {
        if (key == null) {
            return null;
        }
        try {
            String encoded = prefs.getString(key, null);
            if (encoded != null) {
                byte[] data = decryptString(encoded);
                ByteBuffer buffer = ByteBuffer.wrap(data);
                // The type code is the first four bytes, read in ByteBuffer's default big-endian
                // order, which matches how the editor wrote it.
                buffer.position(0);
                int type = buffer.getInt();
                EncryptedType encryptedType = EncryptedType.fromCode(type);
                if (encryptedType == null) {
                    throw new RuntimeException("Could not get encrypted type from id:" + type);
                }
                int strlen = 0;
                ByteBuffer slice;
                String value;
                switch (encryptedType) {
                    case INT:
                        return buffer.getInt();
                    case FLOAT:
                        return buffer.getFloat();
                    case BOOLEAN:
                        // A boolean is one byte, and any non-zero byte reads as true.
                        return buffer.get() != 0;
                    case LONG:
                        return buffer.getLong();
                    case STRING:
                        // A string is a four-byte length followed by its UTF-8 bytes; for example
                        // "hi" is stored as code 0, length 2 and two bytes, ten bytes in all. The
                        // slice starts just after the length field, and because the editor sizes
                        // the buffer exactly it holds only the string bytes.
                        strlen = buffer.getInt();
                        slice = buffer.slice();
                        buffer.limit(strlen);
                        value = EncryptedPrefs.UTF8.decode(slice).toString();
                        return NULL_VALUE.equals(value) ? null : value;
                    case STRING_SET:
                        ArraySet<String> set = new ArraySet<>();
                        // Each element is its own length-prefixed UTF-8 run, and runs are read
                        // until the buffer is used up; a stored empty set is the type code alone
                        // and gives an empty set. Each slice is limited to one element and the
                        // outer position is moved past it, so the next read lands on the next
                        // length field.
                        while (buffer.hasRemaining()) {
                            strlen = buffer.getInt();
                            slice = buffer.slice();
                            slice.limit(strlen);
                            buffer.position(buffer.position() + strlen);
                            set.add(EncryptedPrefs.UTF8.decode(slice).toString());
                        }
                        // A set holding only the marker is how putStringSet stores a null set, so
                        // it reads back as null.
                        if (set.size() == 1 && NULL_VALUE.equals(set.valueAt(0))) {
                            return null;
                        } else {
                            return set;
                        }
                    default:
                        return null;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new SecurityException("Could not decrypt value. "
                    + e.getMessage(), e);
        }
        // Reached only when the file has no entry for the key.
        return null;
    }

    /**
     * Only the plain key is checked and nothing is decrypted, so an entry counts as present even
     * if it could not be decrypted.
     */
    @Override
    public boolean contains(String key) {
        return this.prefs.contains(key);
    }

    @Override
    public EncryptedEditor edit() {
        return new EncryptedEditor(this, this.prefs.edit());
    }

    @VisibleForTesting
    public SharedPreferences getDelegate() {
        return this.prefs;
    }

    @Override
    @NonNull
    public Map<String, ?> getAll() {
        Map<String, Object> decryptedEntries = new HashMap<>();
        for (Map.Entry<String, ?> entry : this.prefs.getAll().entrySet()) {
            String decryptedKeyString = entry.getKey();
            Object value = readValue(decryptedKeyString);
            decryptedEntries.put(decryptedKeyString, value);
        }
        return decryptedEntries;
    }

    @Override
    public boolean getBoolean(@Nullable String key, boolean defValue) {
        // A missing key, or a value stored under another type, returns defValue rather than being
        // converted; for example a value written with putInt and read with getLong gives defValue.
        Object v = readValue(key);
        return v == null || !(v instanceof Boolean) ? defValue : ((Boolean) v).booleanValue();
    }

    @Override
    public float getFloat(@Nullable String key, float defValue) {
        Object v = readValue(key);
        return v == null || !(v instanceof Float) ? defValue : ((Float) v).floatValue();
    }

    @Override
    public int getInt(@Nullable String key, int defValue) {
        Object v = readValue(key);
        return v == null || !(v instanceof Integer) ? defValue : ((Integer) v).intValue();
    }

    @Override
    public long getLong(@Nullable String key, long defValue) {
        Object v = readValue(key);
        return v == null || !(v instanceof Long) ? defValue : ((Long) v).longValue();
    }

    @Override
    @Nullable
    public String getString(@Nullable String key, @Nullable String defValue) {
        Object v = readValue(key);
        // A string that was stored as null comes back from readValue as null and so also yields
        // defValue.
        return v == null || !(v instanceof String) ? defValue : (String) v;
    }

    @Override
    @Nullable
    public Set<String> getStringSet(@Nullable String key, @Nullable Set<String> defValues) {
        Object v = readValue(key);
        // Anything that is not a set, and also a stored empty set, ends up as an empty set here
        // and therefore returns defValues.
        Set<String> set = v instanceof Set ? (Set<String>) v : new ArraySet<>();
        return set.size() > 0 ? set : defValues;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Listeners are registered on the underlying file, so they get plain keys, and the
        // preferences instance handed to them returns the stored ciphertext rather than decrypted
        // values.
        this.prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        this.prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Every builder field is checked before the file or the ciphers are touched. An empty filename
     * or algorithm, or a null key or spec, throws IllegalArgumentException, while algorithm,
     * padding, key or parameter problems from Cipher surface as the declared checked exceptions.
     */
    private EncryptedPrefs(@NonNull Context context, @NonNull EncryptedPrefsBuilder builder) throws
            NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException {

        // Using the application context stops this object from holding on to an activity.
        Context applicationContext = context.getApplicationContext();
        if (TextUtils.isEmpty(builder.filename)) {
            throw new IllegalArgumentException("Empty filename for SharedPreference");
        } else if (builder.secretKey == null) {
            throw new IllegalArgumentException("SecretKeySpec for SharedPreference should not be null");
        } else if (TextUtils.isEmpty(builder.cipherAlgorithm)) {
            throw new IllegalArgumentException("Empty cipherAlgorithm for SharedPreference");
        } else if (builder.parameterSpec == null) {
            throw new IllegalArgumentException("AlgorithmParameterSpec for SharedPreference should not be null");
        }
        this.filename = builder.filename;

        // Private mode limits access to the file to this app.
        this.prefs = applicationContext.getSharedPreferences(builder.filename, Context.MODE_PRIVATE);
        // Two separate Cipher instances are kept because a Cipher is initialised for one mode at a
        // time.
        decryptCipher = Cipher.getInstance(builder.cipherAlgorithm);
        decryptCipher.init(Cipher.DECRYPT_MODE, builder.secretKey, builder.parameterSpec);

        encryptCipher = Cipher.getInstance(builder.cipherAlgorithm);
        encryptCipher.init(Cipher.ENCRYPT_MODE, builder.secretKey, builder.parameterSpec);
    }

    /**
     * Collects the four required settings. The setters can be chained in any order, and build
     * rejects any setting that is still missing.
     */
    public static class EncryptedPrefsBuilder {
        private String filename;
        private SecretKeySpec secretKey;
        private String cipherAlgorithm;
        private AlgorithmParameterSpec parameterSpec;

        public SharedPreferences build(@NonNull Context context)
                throws InvalidAlgorithmParameterException, NoSuchAlgorithmException,
                InvalidKeyException, NoSuchPaddingException {
            return new EncryptedPrefs(context, this);
        }

        public EncryptedPrefsBuilder setCipherAlgorithm(String cipherAlgorithm) {
            this.cipherAlgorithm = cipherAlgorithm;
            return this;
        }

        public EncryptedPrefsBuilder setFilename(String filename) {
            this.filename = filename;
            return this;
        }

        public EncryptedPrefsBuilder setSecretKey(SecretKeySpec secretKey) {
            this.secretKey = secretKey;
            return this;
        }

        public EncryptedPrefsBuilder setParameterSpec(AlgorithmParameterSpec parameterSpec) {
            this.parameterSpec = parameterSpec;
            return this;
        }
    }

    /**
     * Serializes each value into its typed byte layout and stages the ciphertext on the delegate
     * editor; clear, remove, apply and commit pass straight through to it.
     */
    private static class EncryptedEditor implements SharedPreferences.Editor {
        private final SharedPreferences.Editor delegate;
        private final EncryptedPrefs owner;

        private EncryptedEditor(EncryptedPrefs owner, SharedPreferences.Editor delegate) {
            this.owner = owner;
            this.delegate = delegate;
        }

        @Override
        public EncryptedEditor clear() {
            this.delegate.clear();
            return this;
        }

        @Override
        public void apply() {
            this.delegate.apply();
        }

        @Override
        @NonNull
        public EncryptedEditor putBoolean(String key, boolean value) {
            // Layout: the four-byte type code, then one byte that is 1 for true and 0 for false.
            ByteBuffer buffer = ByteBuffer.allocate(4 + 1);
            buffer.putInt(EncryptedType.BOOLEAN.getCode());
            buffer.put((byte) (value ? 1 : 0));
            this.putEncrypted(key, buffer.array());
            return this;
        }

        @Override
        public boolean commit() {
            return this.delegate.commit();
        }

        @Override
        public EncryptedEditor remove(String key) {
            this.delegate.remove(key);
            return this;
        }

        @Override
        @NonNull
        public Editor putFloat(@Nullable String key, float value) {
            // Layout: the four-byte type code, then the four-byte float.
            ByteBuffer buffer = ByteBuffer.allocate(4 + 4);
            buffer.putInt(EncryptedType.FLOAT.getCode());
            buffer.putFloat(value);
            this.putEncrypted(key, buffer.array());
            return this;
        }

        @Override
        @NonNull
        public Editor putInt(@Nullable String key, int value) {
            ByteBuffer buffer = ByteBuffer.allocate(4 + 4);
            buffer.putInt(EncryptedType.INT.getCode());
            buffer.putInt(value);
            this.putEncrypted(key, buffer.array());
            return this;
        }

        @Override
        @NonNull
        public Editor putLong(@Nullable String key, long value) {
            // Layout: the four-byte type code, then the eight-byte long.
            ByteBuffer buffer = ByteBuffer.allocate(4 + 8);
            buffer.putInt(EncryptedType.LONG.getCode());
            buffer.putLong(value);
            this.putEncrypted(key, buffer.array());
            return this;
        }

        @Override
        @NonNull
        public Editor putString(@Nullable String key, @Nullable String value) {
            String inputValue = value == null ? NULL_VALUE : value;
            byte[] stringData = inputValue.getBytes(EncryptedPrefs.UTF8);
            // The size is exact: the code, the length field and the UTF-8 bytes, which can be more
            // than the character count for non-ASCII text.
            ByteBuffer buffer = ByteBuffer.allocate(4 + 4 + stringData.length);
            buffer.putInt(EncryptedType.STRING.getCode());
            buffer.putInt(stringData.length);
            buffer.put(stringData);
            this.putEncrypted(key, buffer.array());
            return this;
        }

        @Override
        @NonNull
        public Editor putStringSet(@Nullable String key, @Nullable Set<String> values) {
            // A null set becomes a one-element set holding the marker, and readValue maps that
            // back to null.
            if (values == null) {
                values = new ArraySet<>();
                values.add(NULL_VALUE);
            }

            List<byte[]> encodedSet = new ArrayList<>(values.size());
            // The size is counted while the elements are encoded: four bytes for each element's
            // length field plus its UTF-8 bytes, then four more for the type code. For example
            // {"a","bc"} gives 2*4 + 1 + 2 + 4 = 15 bytes.
            int totalSize = values.size() * 4;
            for (String str : values) {
                byte[] data = str.getBytes(EncryptedPrefs.UTF8);
                encodedSet.add(data);
                totalSize += data.length;
            }
            totalSize += 4;
            ByteBuffer buffer = ByteBuffer.allocate(totalSize);
            buffer.putInt(EncryptedType.STRING_SET.getCode());
            for (byte[] data : encodedSet) {
                buffer.putInt(data.length);
                buffer.put(data);
            }
            this.putEncrypted(key, buffer.array());
            return this;
        }

        /**
         * Editor methods cannot declare checked exceptions, so encryption failures become an
         * unchecked SecurityException, and the value is staged on the delegate only if encryption
         * succeeds.
         */
        private void putEncrypted(String key, byte[] raw) {
            try {
                String encrypted = this.owner.encryptBytes(raw);
                this.delegate.putString(key, encrypted);
            } catch (GeneralSecurityException e) {
                throw new SecurityException("Could not encrypt data: "
                        + e.getMessage(), e);
            }

        }
    }

    /**
     * Codes written as the first four bytes of every stored value; values already stored decode
     * only while each constant keeps its number.
     */
    private enum EncryptedType {
        STRING(0x00000000),
        STRING_SET(0x00000001),
        INT(0x00000002),
        LONG(0x00000003),
        FLOAT(0x00000004),
        BOOLEAN(0x00000005);

        private final int code;

        EncryptedType(int code) {
            this.code = code;
        }

        /**
         * Maps a stored code back to its constant and returns null for any code outside 0 to 5,
         * which readValue turns into an exception.
         */
        public static EncryptedPrefs.EncryptedType fromCode(int code) {
            EncryptedPrefs.EncryptedType result = null;
            switch (code) {
                case 0:
                    result = STRING;
                    break;
                case 1:
                    result = STRING_SET;
                    break;
                case 2:
                    result = INT;
                    break;
                case 3:
                    result = LONG;
                    break;
                case 4:
                    result = FLOAT;
                    break;
                case 5:
                    result = BOOLEAN;
                    break;
                default:
                    break;
            }
            return result;
        }

        public int getCode() {
            return this.code;
        }
    }
}
