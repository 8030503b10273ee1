package flipboard.service;

import flipboard.model.flapresponse.ShortenURLResponse;

import rx.functions.Func1;

/**
 * Keeps the answers that hold a short URL.
 */
public final class ShortUrlFilter implements Func1<ShortenURLResponse, Boolean> {
    @Override
    public Boolean call(ShortenURLResponse response) {
        return response.success && response.result != null;
    }
}
