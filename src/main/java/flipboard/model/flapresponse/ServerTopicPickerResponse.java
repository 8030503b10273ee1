package flipboard.model.flapresponse;

public class ServerTopicPickerResponse extends FlipboardBaseResponse {
}
