// Stand-in of Zendesk's com.zendesk.service.ErrorResponse (the Zendesk SDK is not served by any
// registry): what a failed Zendesk call reports.
package com.zendesk.service;

public interface ErrorResponse {
    String getReason();
}
