/*
 * Flap response carrying only the inherited success flag and error message.
 */
package flipboard.model;

import flipboard.model.flapresponse.FlipboardBaseResponse;

public class SectionListItem extends FlipboardBaseResponse {
}
