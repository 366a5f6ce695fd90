// Stand-in for FML's event base class.
package cpw.mods.fml.common.eventhandler;

public class Event {
}
