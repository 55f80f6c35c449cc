// Stand-in of Zendesk's zendesk.core.Identity (the Zendesk SDK is not served by any registry): the
// user the support requests are filed for.
package zendesk.core;

public interface Identity {
}
