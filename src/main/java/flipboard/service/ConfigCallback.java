package flipboard.service;

import flipboard.model.FLObject;

/**
 * Receives a service's sections.
 */
public interface ConfigCallback extends FlapCallback<FLObject> {
}
