package jaltalix.event;

public class KeyHandler {
}
