/*
 * Holds one remote account's identity, server, region, sign-in details and two alternative sets of
 * team ids. Items are built through the nested Builder and some fields can still be changed
 * afterwards. useOtherTeams is fixed at construction and picks which set the team-id getters and
 * hasTeamIds read, while the newUI flag of setTeamIds picks which set is written. The account id,
 * server and domain are lowercased with Locale.US when set through the setters, so equals and
 * isSameAccount compare those forms. Builder(item) copies every constructor field, so
 * builder(item).build() yields a copy, except that enabled is false and extra is null.
 */
package com.galsario.remote;

import android.text.TextUtils;

import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.StringEquality;

import java.util.Locale;

public final class AccountItem implements Cloneable {
    /**
     * Lowercased when set through Builder.setAccountId; a null or empty value makes isIncomplete
     * return true.
     */
    public final String accountId;
    public String name;
    public String server;
    public String region;
    /**
     * Chooses the team-id set: true reads otherTeamIds and false reads teamIds, in every getter
     * and in hasTeamIds.
     */
    public final boolean useOtherTeams;
    public String domain;
    /**
     * The sign-in name, its password (null once stripped) and how the cloud signed it in
     * (AuthMethodMapper). email, deviceName and accountDetail describe the account to support.
     */
    public final String userName;
    public final String password;
    /**
     * Written by setAuthMethod and carried across Builder copies; equals and hashCode ignore it.
     */
    private int authMethod;
    public final String email;
    public final String deviceName;
    public final String accountDetail;
    public final boolean anonymous;

    /**
     * The constructor never assigns it, so every built item starts disabled until setEnabled(true)
     * is called.
     */
    private boolean enabled;
    public final boolean managed;
    private TeamIds teamIds;
    private TeamIds otherTeamIds;
    /**
     * Neither copied by the Builder nor compared by equals.
     */
    public String extra;

    /**
     * Starts a Builder preloaded from item; a null item gives an empty Builder.
     */
    public static Builder builder(AccountItem item) {
        return new Builder(item);
    }

    /**
     * Compares the account id only. The argument is not lowercased here, so it must already be in
     * the Builder's lowercase form to match.
     */
    public boolean isSameAccountId(String id) {
        return StringEquality.isEqualSafe(accountId, id);
    }

    public TeamIds getOtherTeamIds() {
        return otherTeamIds;
    }

    /**
     * Compares ten fields: accountId, name, server, region, useOtherTeams, enabled, managed,
     * domain and both team-id sets. Sign-in fields, authMethod, anonymous and extra are ignored,
     * and hashCode hashes the same ten fields, so the two stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        else if (obj == null) return false;
        else if (!(obj instanceof AccountItem)) return false;

        final AccountItem target = (AccountItem) obj;
        // Any mismatch makes the chain true and the result false, so the result is true only when
        // every comparison matches.
        return !ObjectUtils.isEqual(accountId, target.accountId) || !ObjectUtils.isEqual(name, target.name)
                || !ObjectUtils.isEqual(server, target.server)
                || !ObjectUtils.isEqual(region, target.region)
                || !ObjectUtils.isEqual(useOtherTeams, target.useOtherTeams)
                || !ObjectUtils.isEqual(enabled, target.enabled)
                || !ObjectUtils.isEqual(managed, target.managed)
                || !ObjectUtils.isEqual(domain, target.domain)
                || !ObjectUtils.isEqual(otherTeamIds, target.otherTeamIds) || !ObjectUtils.isEqual(teamIds, target.teamIds) ? false : true;
    }

    /**
     * Reads from otherTeamIds when useOtherTeams is set, else from teamIds. Returns null when the
     * chosen set is absent, even if the other set holds a value.
     */
    public Integer getSosTeamId() {
        final Integer id;
        if (!useOtherTeams) {
            id = teamIds != null ? teamIds.sosTeamId : null;
        } else {
            id = otherTeamIds != null ? otherTeamIds.sosTeamId : null;
        }
        return id;
    }

    public TeamIds getTeamIds() {
        return teamIds;
    }

    /**
     * Same selection as getSosTeamId, applied to staTeamId.
     */
    public Integer getStaTeamId() {
        final Integer id;
        if (!useOtherTeams) {
            id = teamIds != null ? teamIds.staTeamId : null;
        } else {
            id = otherTeamIds != null ? otherTeamIds.staTeamId : null;
        }
        return id;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(accountId, name, server, region, useOtherTeams, enabled, managed
                , domain, otherTeamIds, teamIds);
    }

    /**
     * Same selection as getSosTeamId, applied to stbTeamId.
     */
    public Integer getStbTeamId() {
        Integer id = null;
        if (!useOtherTeams) {
            id = teamIds != null ? teamIds.stbTeamId : null;
        } else {
            id = otherTeamIds != null ? otherTeamIds.stbTeamId : null;
        }
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isEuRegion() {
        // Case-insensitive, so "eu" also matches; a null region gives false.
        return "EU".equalsIgnoreCase(region);
    }

    public boolean isIncomplete() {
        // True when either the account id or the server is null or empty.
        return TextUtils.isEmpty(accountId) || TextUtils.isEmpty(server);
    }

    /**
     * A looser identity check than equals. Both items must agree on managed; managed accounts must
     * also share the server, while unmanaged ones match on accountId alone. For example, two
     * unmanaged items with id "a" on servers "x" and "y" are the same account, but as managed
     * items they are not.
     */
    public boolean isSameAccount(Object obj) {
        if (!(obj instanceof AccountItem)) {
            return false;
        }

        boolean equal = false;

        final AccountItem target = (AccountItem) obj;
        if (!ObjectUtils.isEqual(this.managed, target.managed)) {
            return false;
        } else if (this.managed) {
            equal = ObjectUtils.isEqual(this.accountId, target.accountId)
                    && ObjectUtils.isEqual(this.server, target.server);
        } else {
            equal = ObjectUtils.isEqual(this.accountId, target.accountId);
        }
        return equal;
    }

    public void clearOtherTeamIds() {
        this.otherTeamIds = null;
    }

    public void clearTeamIds() {
        this.teamIds = null;
    }

    public AccountItem setEnabled(boolean enable) {
        this.enabled = enable;
        return this;
    }

    public void setServer(String server) {
        // Lowercases the same way as Builder.setServer, so a server changed after construction
        // still compares equal to a built one.
        this.server = server != null ? server.toLowerCase(Locale.US) : server;
    }

    public void setDomain(String domain) {
        this.domain = domain != null ? domain.toLowerCase(Locale.US) : domain;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setAuthMethod(int authMethod) {
        this.authMethod = authMethod;
    }

    /**
     * Writing the set that useOtherTeams does not select changes nothing the getters return.
     */
    public void setTeamIds(TeamIds ids, boolean newUI) {
        if (newUI) {
            this.otherTeamIds = ids;
        } else {
            this. teamIds = ids;
        }
    }

    public boolean hasTeamIds() {
        // A set that exists but holds three null ids counts as having no team ids.
        final TeamIds teams = useOtherTeams ? otherTeamIds : teamIds;
        return teams != null && (teams.stbTeamId != null
                || teams.sosTeamId != null
                || teams.staTeamId != null);
    }

    /**
     * Copies every Builder field; enabled and extra keep their defaults, false and null.
     */
    private AccountItem(Builder builder) {
        if (builder != null) {
            this.accountId = builder.accountId;
            this.name = builder.name;
            this.server = builder.server;
            this.region = builder.region;
            this.useOtherTeams = builder.useOtherTeams;
            this.managed = builder.managed;
            this.domain = builder.domain;
            this.teamIds = builder.teamIds;
            this.otherTeamIds = builder.otherTeamIds;
            this.userName = builder.userName;
            this.password = builder.password;
            this.authMethod = builder.authMethod;
            this.email = builder.email;
            this.deviceName = builder.deviceName;
            this.accountDetail = builder.accountDetail;
            this.anonymous = builder.anonymous;
        } else {
            throw new IllegalArgumentException("IllegalArgumentException, AccountItem Builder should not be null");
        }
    }

    /**
     * Unset strings stay null, booleans stay false and authMethod stays 0.
     */
    public static class Builder {
        private String accountId;
        private String name;
        private String server;
        private String region;
        private boolean useOtherTeams;
        private String domain;
        private boolean managed;
        private TeamIds teamIds;
        private TeamIds otherTeamIds;
        private String userName;
        private String password;
        private int authMethod;
        private String email;
        private String deviceName;
        private String accountDetail;
        private boolean anonymous;

        public Builder() {
        }

        /**
         * authMethod and accountDetail have no Builder setter, so this copy is their only route
         * into a new item.
         */
        public Builder(AccountItem item) {
            if (item != null) {
                this.accountId = item.accountId;
                this.name = item.name;
                this.server = item.server;
                this.region = item.region;
                this.useOtherTeams = item.useOtherTeams;
                this.managed = item.managed;
                this.domain = item.domain;
                this.teamIds = item.teamIds;
                this.otherTeamIds = item.otherTeamIds;
                this.userName = item.userName;
                this.password = item.password;
                this.authMethod = item.authMethod;
                this.email = item.email;
                this.deviceName = item.deviceName;
                this.accountDetail = item.accountDetail;
                this.anonymous = item.anonymous;
            }
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setAnonymous(boolean anonymous) {
            this.anonymous = anonymous;
            return this;
        }

        public Builder setServer(String server) {
            // Lowercased with Locale.US; null stays null.
            this.server = server != null ? server.toLowerCase(Locale.US) : server;
            return this;
        }

        public AccountItem build() {
            return new AccountItem(this);
        }

        public Builder setDomain(String domain) {
            this.domain = domain != null ? domain.toLowerCase(Locale.US) : domain;
            return this;
        }

        public Builder setManaged(boolean managed) {
            this.managed = managed;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setOtherTeamIds(TeamIds ids) {
            this.otherTeamIds = ids;
            return this;
        }

        public Builder setTeamIds(TeamIds ids) {
            this.teamIds = ids;
            return this;
        }

        public Builder setUseOtherTeams(boolean useOtherTeams) {
            this.useOtherTeams = useOtherTeams;
            return this;
        }

        /**
         * Routes ids exactly like AccountItem.setTeamIds: newUI true fills otherTeamIds, false
         * fills teamIds.
         */
        public Builder setTeamIds(TeamIds ids, boolean newUI) {
            if (newUI) {
                this.otherTeamIds = ids;
            } else  {
                this.teamIds = ids;
            }

            return this;
        }

        public Builder setAccountId(String accountId) {
            // Locale.US keeps the lowercasing the same on every device locale, so "ABC" always
            // becomes "abc".
            this.accountId = accountId != null ? accountId.toLowerCase(Locale.US) : accountId;
            return this;
        }
    }
}
