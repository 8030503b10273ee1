package flipboard.model;

/**
 * A service the user can browse, as the server describes it.
 */
public class ConfigService {
    /**
     * Sent as the service parameter when the service's sections are fetched.
     */
    public String id;
    /** The flap method that lists a section's subsections. */
    public String subsectionMethodName;
}
