// Stand-in of Zendesk's zendesk.support.requestlist.RequestListActivity (the Zendesk SDK is not
// served by any registry): the screen listing the user's requests, one subject a line.
package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

import zendesk.support.ProviderStore;
import zendesk.support.Request;
import zendesk.support.Support;

public class RequestListActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView list = new TextView(this);
        setContentView(list);
        ProviderStore provider = Support.INSTANCE.provider();
        if (provider == null) return;
        // This stub's provider calls back at once on this thread, so the text is set before
        // onCreate returns; Zendesk's provider fetches the requests over the network and answers
        // later.
        provider.requestProvider().getAllRequests(new ZendeskCallback<List<Request>>() {
            @Override
            public void onSuccess(List<Request> requests) {
                StringBuilder sb = new StringBuilder();
                for (Request request : requests) sb.append(request.getSubject()).append('\n');
                list.setText(sb);
            }

            @Override
            public void onError(ErrorResponse error) {
            }
        });
    }

    public static class Builder {
        public Intent intent(Context context) {
            Intent intent = new Intent(context, RequestListActivity.class);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }

        public void show(Context context) {
            context.startActivity(intent(context));
        }
    }
}
