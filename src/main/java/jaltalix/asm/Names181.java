package jaltalix.asm;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's method names that the transformers look for: the readable name, then the one the
 * game runs with.
 */
public class Names181 implements Names
{
    private final Map<String, Call> calls = new HashMap<String, Call>();

    public Names181()
    {
        calls.put("RenderPlayer.doRender", new Call("doRender", "func_76986_a"));
        calls.put("EntityRenderer.setupCameraTransform", new Call("setupCameraTransform", "func_78479_a"));
    }

    public Call get(String key)
    {
        return calls.get(key);
    }

    public String get(boolean mapName, String key)
    {
        Call c = get(key);
        return mapName ? c.getCn() : c.getFn();
    }
}
