/*
 * Declares an empty class with no fields or methods.
 */
package jaltalix.io.cs;

public class CSloader
{
}
