package flipboard.model.flapresponse;

/**
 * What every flap response holds: whether it succeeded and, if not, why.
 */
public class FlipboardBaseResponse {
    /**
     * A boolean left unset is false, so a response without this flag reads as a failure.
     */
    public boolean success;
    public String errormessage;
}
