// Stand-in of the host SDK org.botoco.sdk (not served by any registry): a protocol request, its id and
// the parameters SDK.java puts into it.
package org.botoco.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class SDKProtocol {
    private final String id;
    private final Map<String, String> params = new LinkedHashMap<>();

    public SDKProtocol(String id) {
        this.id = id;
    }

    public void put(String key, String value) {
        this.params.put(key, value);
    }

    public String getId() {
        return this.id;
    }

    public Map<String, String> getParams() {
        return this.params;
    }
}
