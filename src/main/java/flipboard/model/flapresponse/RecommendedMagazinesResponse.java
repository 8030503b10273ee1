package flipboard.model.flapresponse;

public class RecommendedMagazinesResponse extends FlipboardBaseResponse {
}
