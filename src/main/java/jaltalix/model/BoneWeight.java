/*
 * Declares an empty class; it holds no fields or methods.
 */
package jaltalix.model;

public class BoneWeight {	
}
