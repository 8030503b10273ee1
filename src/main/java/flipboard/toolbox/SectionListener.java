package flipboard.toolbox;

/**
 * Told of a section's events: the section, the message and its argument.
 */
public interface SectionListener {
    /**
     * From a Section, the object is the section, the message a Section.Message, and the argument
     * null.
     */
    void onEvent(Object object, Object message, Object argument);
}
