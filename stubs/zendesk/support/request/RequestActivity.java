// Stand-in of Zendesk's zendesk.support.request.RequestActivity (the Zendesk SDK is not served by
// any registry): the new-request screen. Opening it files the request with the subject and tags its
// builder was given (in place of the user sending the form) and closes.
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

import zendesk.support.ProviderStore;
import zendesk.support.Support;

public class RequestActivity extends Activity {
    static final String EXTRA_SUBJECT = "zendesk.support.request.SUBJECT";
    static final String EXTRA_TAGS = "zendesk.support.request.TAGS";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProviderStore provider = Support.INSTANCE.provider();
        if (provider != null && savedInstanceState == null) {
            ArrayList<String> tags = getIntent().getStringArrayListExtra(EXTRA_TAGS);
            // The request is filed with only the subject and tags and no message text, while
            // Zendesk files it together with the first message the user types on this screen.
            provider.requestProvider().createRequest(getIntent().getStringExtra(EXTRA_SUBJECT),
                    tags != null ? tags : new ArrayList<String>());
        }
        finish();
    }

    public static class Builder {
        private String subject;
        private final ArrayList<String> tags = new ArrayList<>();

        public Builder withRequestSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withTags(String... tags) {
            this.tags.addAll(Arrays.asList(tags));
            return this;
        }

        public Intent intent(Context context) {
            Intent intent = new Intent(context, RequestActivity.class);
            intent.putExtra(EXTRA_SUBJECT, subject);
            intent.putStringArrayListExtra(EXTRA_TAGS, tags);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }

        public void show(Context context) {
            context.startActivity(intent(context));
        }
    }
}
