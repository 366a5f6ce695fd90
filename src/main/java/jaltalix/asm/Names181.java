package jaltalix.asm;

/**
 * Declares no members and does not implement Names.
 */
public class Names181
{
}
