package com.torrino.network;

import REST.RESTResponse;

/**
 * Callbacks of the network layer itself: they get the whole response.
 */
public interface NetworkCallbacks extends Callbacks<RESTResponse> {
}
