package zendesk.core;

/**
 * Stand-in for Zendesk's anonymous identity: a name and an email.
 */
public class AnonymousIdentity {
    public final String name;
    public final String email;

    private AnonymousIdentity(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public static class Builder {
        private String name;
        private String email;

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public AnonymousIdentity build() {
            return new AnonymousIdentity(name, email);
        }
    }
}
