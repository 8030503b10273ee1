/*
 * Copies a shortened URL into a bundle under the reference-link extra, but only when the response
 * succeeded and the bundle field is non-null.
 */
package flipboard.service;

import android.os.Bundle;

import flipboard.model.flapresponse.ShortenURLResponse;

import rx.functions.Action1;

public final class ShortUrlMapper implements Action1<ShortenURLResponse> {
    final Bundle bundle = null;

    @Override
    public final void call(ShortenURLResponse response) {
        if (response.success && bundle != null) {
            bundle.putString("flipboard.extra.reference.link", response.result);
        }
    }
}
