package push.huawei.core;

import java.util.List;

/**
 * Holds the API version used when calling the Aidl interface of the server.
 */
public class ApiVersionManager {
    private static ApiVersionManager instance = new ApiVersionManager();

    private int apiVersion = 1;

    public static ApiVersionManager getInstance() {
        return instance;
    }

    /**
     * Selects an API version from the given list of versions.
     *
     * Version 2 is preferred. If the list does not contain it, the last listed version is selected.
     *
     * @param apiVers available versions.
     * @return the selected version.
     */
    public int selectApiVersion(List<Integer> apiVers) {
        // Examples: null or [] gives 1, [1, 3] gives 3, [3, 2, 1] gives 2.
        if ((apiVers == null) || apiVers.isEmpty()) {
            apiVersion = 1;
        } else if (!apiVers.contains(2)) {
            // The last element is taken as listed, without sorting.
            apiVersion = apiVers.get(apiVers.size() - 1);
        } else {
            apiVersion = 2;
        }

        return apiVersion;
    }

    public int getApiVersion() {
        return apiVersion;
    }
}
