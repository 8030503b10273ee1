package flipboard.service;

import flipboard.model.FLObject;

/**
 * Receives a posted status.
 */
public interface ComposeCallback extends FlapCallback<FLObject> {
}
