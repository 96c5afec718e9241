/*
 * Holds gateway settings parsed by Gson from the JSON object in the class comment: a gateway
 * address, a ping_pong value and a list of subscribable names. copyFrom replaces all three fields
 * from another policy, the setters chain, and equals and hashCode cover the same three fields.
 */
package com.galsario.remote.service.policy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.galsario.remote.utils.ObjectUtils;

import java.util.List;

/**
 * <pre>
 *      {
 *           "api_gateway":                     string / gateway address
 *           "ping_pong":                       integer
 *           "subscribable": [
 *               string
 *           ]
 *       }
 * </pre>
 */
public class GatewayPolicy implements Cloneable {
    public GatewayPolicy() {
    }

    @SerializedName("api_gateway")
    public String apiGateway;

    /**
     * Boxed, so it stays null when the JSON has no ping_pong key.
     */
    @SerializedName("ping_pong")
    public Long pingPong;

    @SerializedName("subscribable")
    public List<String> subscribable;

    public void copyFrom(@Nullable GatewayPolicy from) {
        if (from == null) {
            return;
        }
        this.apiGateway = from.apiGateway;
        this.pingPong = from.pingPong;
        // Assigns the list reference, so both policies share one list and a change made through
        // either is seen by the other.
        this.subscribable = from.subscribable;
    }

    public GatewayPolicy setApiGateway(String apiGateway) {
        this.apiGateway = apiGateway;
        return this;
    }

    public GatewayPolicy setPingPong(Long pingPong) {
        this.pingPong = pingPong;
        return this;
    }

    /**
     * Shallow copy: the clone shares the subscribable list with this instance.
     */
    @Override
    @NonNull
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public GatewayPolicy setSubscribable(List<String> subscribable) {
        this.subscribable = subscribable;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GatewayPolicy that = (GatewayPolicy) o;
        return ObjectUtils.equals(apiGateway, that.apiGateway)
                && ObjectUtils.equals(pingPong, that.pingPong)
                && ObjectUtils.equals(subscribable, that.subscribable);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(apiGateway, pingPong, subscribable);
    }
}
