/*
 * Declares an empty class with no fields or methods.
 */
package jaltalix.io.ms3d;

public class Ms3dLoader {
}
