// Stand-in of Zendesk's zendesk.support.Request (the Zendesk SDK is not served by any registry): one
// support request of the user.
package zendesk.support;

import java.util.List;

public class Request {
    private final String id;
    private final String subject;
    private final List<String> tags;

    public Request(String id, String subject, List<String> tags) {
        this.id = id;
        this.subject = subject;
        this.tags = tags;
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public List<String> getTags() {
        return tags;
    }
}
