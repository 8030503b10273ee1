/*
 * Unwraps a string-typed server response to its result field; uploadImage uses it as its last
 * step.
 */
package flipboard.service;

import flipboard.model.FlapObjectResult;

import rx.functions.Func1;

final class ExtractStringFunc implements Func1<FlapObjectResult<String>, String> {
    @Override
    public final String call(FlapObjectResult<String> response) {
        return response.result;
    }
}
