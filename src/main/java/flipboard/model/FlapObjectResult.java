/*
 * Flap response whose payload, of any type, is held in result.
 */
package flipboard.model;

import flipboard.model.flapresponse.FlipboardBaseResponse;

public class FlapObjectResult<T> extends FlipboardBaseResponse {
    public T result;
}
