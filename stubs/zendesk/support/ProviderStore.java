// Stand-in of Zendesk's zendesk.support.ProviderStore (the Zendesk SDK is not served by any
// registry): the providers of an initialised Support.
package zendesk.support;

public class ProviderStore {
    private final RequestProvider requestProvider = new RequestProvider();

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}
