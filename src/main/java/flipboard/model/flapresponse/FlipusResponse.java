/*
 * Flap response carrying only the inherited success flag and error message.
 */
package flipboard.model.flapresponse;

public class FlipusResponse extends FlipboardBaseResponse {
}
