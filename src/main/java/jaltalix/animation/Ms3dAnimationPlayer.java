/*
 * Declares an empty public class in the animation package, with no members.
 */
package jaltalix.animation;

public class Ms3dAnimationPlayer {

}
