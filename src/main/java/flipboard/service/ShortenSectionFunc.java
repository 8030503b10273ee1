/*
 * Turns a shorten-section response into a pair of section id and permalink, and throws on failure
 * so the error travels down the observable.
 */
package flipboard.service;

import android.util.Pair;

import flipboard.model.flapresponse.ShortenSectionResponse;

import rx.functions.Func1;

final class ShortenSectionFunc implements Func1<ShortenSectionResponse, Pair<String, String>> {
    @Override
    public final Pair<String, String> call(ShortenSectionResponse response) {
        if (!response.success) {
            // The server's error message becomes the exception message.
            throw new RuntimeException(response.errormessage);
        }

        String sectionId = FlipboardManager.extractSectionId(response.result);
        String referenceLink = response.getPermalink();

        return new Pair<>(sectionId, referenceLink);
    }
}
