/*
 * Immutable authentication request holding an account, an integer type, an optional ErrorInfo and
 * an optional certificate array, built only through its Builder. The static factories fill common
 * combinations: createWithAccount fixes type 1 and createWithType2 fixes type 2, while the others
 * take the type from the caller. Construction fails for a null account, so every request has one.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.task.ErrorInfo;

import java.security.cert.X509Certificate;

// Authentication Request
public class AuthRequest {
    /**
     * Set by every factory; a Builder used directly without setType gives 0.
     */
    final private int type;
    final private AccountItem account;
    final
    @Nullable
    private ErrorInfo task;
    final
    @Nullable
    private X509Certificate[] certificates;

    /**
     * The certificate array reference is stored as given, so getCertificates returns the same
     * array the caller passed and later changes to it show through.
     */
    private AuthRequest(Builder builder) {
        task = builder.task;
        type = builder.type;
        account = builder.account;
        certificates = builder.certificates;

        // Rejects a request without an account, which covers both a null argument and a Builder on
        // which setAccount was never called.
        if (account == null) {
            throw new IllegalArgumentException("IllegalArgumentException, account should not null");
        }
    }

    public static AuthRequest createWithAccount(@NonNull AccountItem account) {
        return new Builder().setAccount(account).setType(1).build();
    }

    /**
     * Sets the task to null explicitly, which matches the Builder's default.
     */
    public static AuthRequest createWithCertificates(@NonNull AccountItem account, int type, @Nullable X509Certificate[] certificates) {
        return new Builder().setAccount(account)
                .setTask(null)
                .setType(type)
                .setCertificates(certificates)
                .build();
    }

    public static AuthRequest createWithTask(@NonNull AccountItem account, @Nullable ErrorInfo task, int type) {
        return new Builder().setAccount(account)
                .setTask(task)
                .setType(type)
                .build();
    }

    public static AuthRequest createWithTaskAndCertificates(@NonNull AccountItem account, @Nullable ErrorInfo task, int type, @Nullable X509Certificate[] certificates) {
        return new Builder().setAccount(account)
                .setTask(task)
                .setType(type)
                .setCertificates(certificates)
                .build();
    }

    public static AuthRequest createWithType2(@NonNull AccountItem account) {
        return new Builder().setAccount(account).setType(2).build();
    }

    public AccountItem getAccount() {
        return account;
    }

    public X509Certificate[] getCertificates() {
        return certificates;
    }

    public ErrorInfo getTask() {
        return task;
    }

    public int getType() {
        return type;
    }

    public static class Builder {
        private ErrorInfo task;
        private int type = 0;
        private AccountItem account;
        private X509Certificate[] certificates;

        public Builder() {
        }

        public Builder setAccount(AccountItem account) {
            this.account = account;
            return this;
        }

        /**
         * Each call makes a new request from the current values, so one Builder can produce
         * several requests that share the same certificate array.
         */
        public AuthRequest build() {
            return new AuthRequest(this);
        }

        public Builder setCertificates(X509Certificate[] certificates) {
            this.certificates = certificates;
            return this;
        }

        public Builder setTask(ErrorInfo task) {
            this.task = task;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }
    }
}
