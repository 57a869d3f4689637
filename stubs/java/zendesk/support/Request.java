package zendesk.support;

/**
 * Stand-in for a Zendesk support request.
 */
public class Request {
}
