package jaltalix.event;

public class PlayerUpdateTickHandler {
}
