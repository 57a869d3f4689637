package zendesk.support;

import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

import zendesk.core.Zendesk;

/**
 * Stand-in for the Zendesk Support module (a support service, not rebuilt): no provider before
 * init; the request provider counts the polls and answers with no requests.
 */
public enum Support {
    INSTANCE;

    private ProviderStore providerStore;

    public void init(Zendesk zendesk) {
        providerStore = new ProviderStore();
    }

    public ProviderStore provider() {
        return providerStore;
    }

    public static class ProviderStore {
        private final RequestProvider requestProvider = new RequestProvider();

        public RequestProvider requestProvider() {
            return requestProvider;
        }
    }

    public static class RequestProvider {
        public int polls;

        public void getAllRequests(ZendeskCallback<List<Request>> callback) {
            polls++;
            callback.onSuccess(new ArrayList<>());
        }
    }
}
