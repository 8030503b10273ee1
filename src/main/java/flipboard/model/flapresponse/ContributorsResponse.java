/*
 * Flap response whose items give each contributor's name; items start as null.
 */
package flipboard.model.flapresponse;

import java.util.List;

/**
 * The contributors of a magazine.
 */
public class ContributorsResponse extends FlipboardBaseResponse {
    public List<Contributor> items;

    public static class Contributor {
        public String name;
    }
}
