package flipboard.service;

import flipboard.model.UserInfo;

/**
 * Receives a created account.
 */
public interface AccountCallback extends FlapCallback<UserInfo> {
}
