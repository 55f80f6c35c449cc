// Stand-in of Zendesk's zendesk.support.Support (the Zendesk SDK is not served by any registry):
// gives its providers once it is initialised with an initialised Zendesk, null before.
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private ProviderStore providerStore;

    public void init(Zendesk zendesk) {
        if (zendesk.isInitialized() && providerStore == null) {
            providerStore = new ProviderStore();
        }
    }

    public ProviderStore provider() {
        return providerStore;
    }
}
