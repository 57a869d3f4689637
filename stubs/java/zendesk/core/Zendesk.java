package zendesk.core;

import android.content.Context;

/**
 * Stand-in for the Zendesk support service's core (a support service, not rebuilt): keeps what it
 * is given, so that the SDK's code runs and a test can see it.
 */
public enum Zendesk {
    INSTANCE;

    public String url;
    public String applicationId;
    public String clientId;
    public AnonymousIdentity identity;

    public boolean isInitialized() {
        return url != null;
    }

    public void init(Context context, String url, String applicationId, String clientId) {
        this.url = url;
        this.applicationId = applicationId;
        this.clientId = clientId;
    }

    public void setIdentity(AnonymousIdentity identity) {
        this.identity = identity;
    }
}
