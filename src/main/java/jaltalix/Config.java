/*
 * Holds global settings as public static fields that other code reads and changes directly, with
 * no accessors except the two camera getters. It also has debug printing helpers gated by DeBug.
 * The camera getters consult the running client's view mode each time they are called.
 */
package jaltalix;

import jaltalix.math.Vector3f;

import net.minecraft.client.Minecraft;

public class Config
{

    /**
     * DeBug gates both p() overloads, and when it is false they print nothing.
     */
    public static boolean DeBug = true, phys = false, savePhys = false,autoReload = false, softCALC = false,
    isGuest   = false, online   = false;
    public static Vector3f lightPos = new Vector3f(5.0F, 10F, -5F);
    

    public static boolean syncSending = false;
    public static boolean aniSending  = false;
    /**
     * A chained assignment clears both sending flags in one statement.
     */
    public static void resetSendingStatus() { syncSending = aniSending = false; }
    
    public static boolean enableBGM   = false;
    public static boolean canStopBGM = false;
    public static boolean EnableMod   = true;
    
    public static boolean MultiThread         = false;
    public static boolean ShowRigidBody       = false;
    public static boolean ConvertCoordinateSystem = true;
    public static boolean advRendering        = false;
    
    public static int MaxThread  = 4;
    
    public static String BGM = "";
    
    public static Vector3f scale = new Vector3f(1,1,1);
  
    public static float speed = 1F, FPS = 0;
    public static long Calc_ms = 0, Physics_ms = 0, SoftVT = 0;
    public static float edgeScale = 0.5f;
    
    /**
     * The default 1.0 lies between Min 0.3 and Max 2.0, but these fields do not enforce those
     * bounds themselves.
     */
    public static float CameraDistance = 1.0f;
    public static float CameraDistanceMax = 2.0f;
    public static float CameraDistanceMin = 0.3f;
    public static float CameraRotation = 0.0f;
    public static float CameraRotationMax = 60.0f;

    public static void p()
    {
        if(DeBug) System.out.println("------------------------------");
    }
    
    public static void p(Object message)
    {
        // String.valueOf prints "null" for a null message instead of throwing.
        if(DeBug) System.out.println(String.valueOf(message));
    }
    
    // Only the third-person view (mode 1) uses the configured distance
    public static float getCameraDistance()
    {
        return Minecraft.func_71410_x().field_71474_y.field_74320_O != 1 ? 1.0f :CameraDistance;
    }
    
    // Only the third-person view (mode 1) uses the configured rotation
    public static float getCameraRotation()
    {
        // The stored rotation is returned as is and is not checked against CameraRotationMax.
        return Minecraft.func_71410_x().field_71474_y.field_74320_O != 1 ? 0.0f :CameraRotation;
    }
}
