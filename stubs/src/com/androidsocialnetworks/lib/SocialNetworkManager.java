// Stand-in for the social sign-in library's SocialNetworkManager, which is not served here. It
// only holds plain SocialNetwork stand-ins; none of them ever reaches a real service.
package com.androidsocialnetworks.lib;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class SocialNetworkManager {

    private final Map<Integer, SocialNetwork> mNetworks = new LinkedHashMap<>();

    public SocialNetworkManager(int... ids) {
        for (int id : ids) {
            mNetworks.put(id, new SocialNetwork(id));
        }
    }

    public SocialNetwork getSocialNetwork(int id) {
        return mNetworks.get(id);
    }

    public Collection<SocialNetwork> getInitializedSocialNetworks() {
        return mNetworks.values();
    }
}
