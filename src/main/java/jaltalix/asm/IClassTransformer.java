package jaltalix.asm;

/**
 * 
 * This class defines the interface to a transformer.
 * 
 */
public interface IClassTransformer
{
     /**
      * Transform the class
      */
     public byte[] transform(boolean obf, String className, Names names, byte[] existingClass);
}
