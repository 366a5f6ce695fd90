package jaltalix.event;

public class NetWorkHandler {
}
