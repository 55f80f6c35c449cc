// Stand-in of Zendesk's zendesk.support.RequestProvider (the Zendesk SDK is not served by any
// registry): keeps the user's support requests in memory, for as long as the process lives.
package zendesk.support;

import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestProvider {
    private final List<Request> requests = new ArrayList<>();

    public synchronized void getAllRequests(ZendeskCallback<? super List<Request>> callback) {
        callback.onSuccess(new ArrayList<>(requests));
    }

    /**
     * Files a new request; the request screen calls this when the user sends it.
     */
    public synchronized Request createRequest(String subject, List<String> tags) {
        Request request = new Request(UUID.randomUUID().toString(), subject, tags);
        requests.add(request);
        return request;
    }
}
