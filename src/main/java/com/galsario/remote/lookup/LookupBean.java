package com.galsario.remote.lookup;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The lookup's answer: the lookup server that answered, its infrastructure generation, and the
 * regions it knows with the one it recommends.
 */
public class LookupBean {
    @SerializedName("server")
    private String server;

    @SerializedName("infra_gen")
    private int infraGen;

    @SerializedName("recommended")
    private String recommended;

    @SerializedName("fqdns")
    private List<FqdnBean> fqdns;

    public String getServer() {
        return server;
    }

    public int getInfraGen() {
        return infraGen;
    }

    public FqdnBean getRecommendedFqdnBean() {
        return getFqdnBean(recommended);
    }

    /**
     * The region with this code, or null.
     */
    public FqdnBean getFqdnBean(String regionCode) {
        if (fqdns != null && regionCode != null) {
            for (FqdnBean fqdn : fqdns) {
                if (regionCode.equalsIgnoreCase(fqdn.getRegionCode())) {
                    return fqdn;
                }
            }
        }
        return null;
    }
}
