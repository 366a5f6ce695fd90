package jaltalix.animation;

/**
 * Declares no fields or methods.
 */
public class KeyFrame {

}
