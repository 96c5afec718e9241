/*
 * Decides whether a candidate ServerBean is kept, given the candidate and one previously kept
 * bean. Single-bean checks ignore the second argument, while the duplicate checks compare against
 * it. CompositeFilter chains filters in array order and stops at the first rejection. Its
 * filterList runs that chain over a list, testing each candidate against every bean already kept,
 * so the result keeps input order.
 */
package com.galsario.remote.bean;

import androidx.annotation.Nullable;

import com.galsario.remote.session.builder.CandidateKind;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerBeanFilters {

    private static final Logger log = LoggerFactory.getLogger("ST-Main");

    public interface ServerBeanFilter {
        /**
         * filtered is the candidate; before is a bean already kept, or null when nothing is kept
         * yet. Returning false drops the candidate.
         */
        boolean accept(ServerBean filtered, ServerBean before);
    }

    public static class InvalidAddressFilter implements ServerBeanFilter {

        @Override
        public boolean accept(ServerBean filtered, ServerBean before) {
            if (filtered == null) return false;
            String ip = filtered.getMacIP();
            String host = filtered.getMacAddr();
            // Rejects only when both IP and host address are empty; either one alone keeps the
            // bean.
            if (StringUtils.isEmpty(ip) && StringUtils.isEmpty(host)) {
                log.warn("[ServerBeanFilter] --> Skip invalid IP or Host");
                return false;
            }
            return true;
        }
    }


    public static class DuplicateBeanFilter implements ServerBeanFilter {

        @Override
        public boolean accept(ServerBean filtered, ServerBean before) {
            // Compares whole beans through ServerBean's own equality, unlike
            // DuplicateAddressFilter, which looks at five endpoint fields.
            boolean duplicated = ObjectUtils.nullSafeEquals(filtered, before);
            if (duplicated) {
                log.warn("[ServerBeanFilter] --> Skip the duplicated equal serverBean");
            }
            return !duplicated;
        }
    }

    public static class DuplicateAddressFilter implements ServerBeanFilter {

        @Override
        public boolean accept(ServerBean filtered, ServerBean before) {
            if (filtered == null) return false;
            if (before == null) return true;
            boolean duplicated;

            // A duplicate needs all five fields to match, so two beans with the same IP and port
            // but different relay keys are both kept.
            duplicated =
                    ObjectUtils.nullSafeEquals(filtered.getMacIP(), before.getMacIP())
                            && ObjectUtils.nullSafeEquals(filtered.getMacPort(), before.getMacPort())
                            && ObjectUtils.nullSafeEquals(filtered.getMacAddr(), before.getMacAddr())
                            && ObjectUtils.nullSafeEquals(filtered.getMacWorkType(), before.getMacWorkType())
                            && ObjectUtils.nullSafeEquals(filtered.getMacRelayKey(), before.getMacRelayKey());

            if (duplicated) {
                log.warn("[ServerBeanFilter] --> Skip the duplicated ip:port- [[{}][{}] : {}]", filtered.getMacIP(), filtered.getMacAddr(), filtered.getMacPort());
            }
            return !duplicated;
        }
    }

    public static class DirectConnectionFilter implements ServerBeanFilter {

        @Override
        public boolean accept(ServerBean filtered, ServerBean before) {
            if (filtered == null) return false;
            boolean accepted = false;
            String kind = filtered.getKind();

            // Keeps only relay and local relay kinds and rejects every other kind value, so
            // relayed servers pass and direct ones are dropped.
            if (ObjectUtils.nullSafeEquals(CandidateKind.RELAY.name(), kind)
                    || ObjectUtils.nullSafeEquals(CandidateKind.LOCALRELAY.name(), kind)) {
                accepted = true;
            } else {
                log.trace("[ServerBeanFilter] --> Filter out the direct connection server");
            }
            return accepted;
        }
    }

    public static class NonRelayFilter implements ServerBeanFilter {

        @Override
        public boolean accept(ServerBean filtered, ServerBean before) {
            if (filtered == null) return false;
            boolean accepted = true;
            String kind = filtered.getKind();

            // The inverse of DirectConnectionFilter: the same two relay kinds are rejected and
            // everything else passes.
            if (ObjectUtils.nullSafeEquals(CandidateKind.RELAY.name(), kind)
                    || ObjectUtils.nullSafeEquals(CandidateKind.LOCALRELAY.name(), kind)) {
                accepted = false;
                log.trace("[ServerBeanFilter] --> Filter out the relay connection server");
            }
            return accepted;
        }
    }

    public static class LocalRelayFilter implements ServerBeanFilter {

        @Override
        public boolean accept(ServerBean filtered, ServerBean before) {
            if (filtered == null) return false;
            boolean accepted = true;
            String kind = filtered.getKind();

            // Only local relay is dropped; plain relay and direct kinds pass.
            if (ObjectUtils.nullSafeEquals(CandidateKind.LOCALRELAY.name(), kind)) {
                accepted = false;
                log.warn("[ServerBeanFilter] --> Skip the local relay ip:port- [[{}][{}] : {}]", filtered.getMacIP(), filtered.getMacAddr(), filtered.getMacPort());
            }
            return accepted;
        }
    }

    public static class CompositeFilter implements ServerBeanFilter {

        private final ServerBeanFilter[] filters;

        /**
         * Stores the array reference as given; a null or empty array makes accept pass every bean.
         */
        public CompositeFilter(ServerBeanFilter[] filters) {
            this.filters = filters;
        }

        @Override
        public boolean accept(ServerBean filtered, ServerBean before) {
            boolean result = true;
            if (this.filters != null && this.filters.length != 0) {
                for (ServerBeanFilter filter : filters) {
                    // The first rejecting filter ends the check, so later filters neither run nor
                    // log.
                    result = filter.accept(filtered, before);
                    if (result == false) return result;
                }
            }
            return result;
        }

        // A candidate is kept only if it is accepted against every bean kept so far
        public List<ServerBean> filterList(@Nullable List<ServerBean> list) {
            // Null or empty input gives null rather than an empty list, so callers must check for
            // null.
            if (list == null || list.size() == 0) {
                log.warn("[ServerBeanFilter] --> empty candidates");
                return null;
            }

            List<ServerBean> result = new ArrayList<>();
            boolean accepted = false;

            for (ServerBean source : list) {
                // The candidate must pass against each kept bean, and the first rejection breaks
                // out with accepted false. With DuplicateAddressFilter and inputs A, B, C, where C
                // matches A's endpoint fields: A passes against null, B passes against A, and C
                // fails against A and is dropped.
                if (result.size() != 0) {
                    for (ServerBean kept : result) {
                        accepted = accept(source, kept);
                        if (accepted == false) break;
                    }
                } else {
                    // The first candidate is tested against null, so every filter in the chain
                    // must handle a null before.
                    accepted = accept(source, null);
                }

                if (accepted) result.add(source);

            }
            return result;
        }
    }

}
