package com.zendesk.service;

/**
 * Stand-in for Zendesk's error answer.
 */
public interface ErrorResponse {
    String getReason();
}
