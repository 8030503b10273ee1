package flipboard.model.flapresponse;

public class ContributorsResponse extends FlipboardBaseResponse {
}
