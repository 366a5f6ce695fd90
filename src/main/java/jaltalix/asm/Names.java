/*
 * Looks up method names by key: each Call holds a readable name and a second name, and
 * get(boolean, key) picks one of the two. The constant strings give fully dotted class names.
 */
package jaltalix.asm;

public interface Names
{
    /**
    * 获取 Call 类
    * 
    * <p>
    * 根据给定的键返回对应的 Call 对象。
    * 
    * @param key 表示键
    * 
    * @return 返回 Call 类
    */
    public abstract Call get(String key);

    /**
     * 获取名字
     * 
     * @param mapName 是否混淆
     * 
     * @param key 表示键
     * 
     * @return 返回对应的名字
    */
    public abstract String get(boolean mapName, String key);
    
    public class Call
    {
        String fn;
        String cn;
        public Call(String dn, String on)
        {
            fn = dn;
            cn = on;
        }
        
        /**
         * Matches when the argument equals either stored name, so a null argument matches nothing;
         * a null fn throws NullPointerException.
         */
        public boolean equals(String obj)
        {
            if((! fn.equals(obj)) && (! cn.equals(obj)))
                return false;
            return true;
        }
        
        public String getFn()
        {
            return fn;
        }
        
        public String getCn()
        {
            return cn;
        }
    }
    
    /**
     * As interface fields these are implicitly static and final.
     */
    public static String SoundManager = "net.minecraft.client.audio.SoundManager";
    public static String RenderPlayer = "net.minecraft.client.renderer.entity.RenderPlayer";
    public static String EntityPlayer = "net.minecraft.entity.player.EntityPlayer";
    public static String EntityRenderer = "net.minecraft.client.renderer.EntityRenderer";
    public static String RenderGlobal = "net.minecraft.client.renderer.RenderGlobal";
}
