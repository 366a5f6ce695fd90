package jaltalix.asm;

import java.util.ListIterator;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * The class transformer the loading plugin names: it hands each host class that the mod hooks to
 * the transformer written for it, and every other class back unchanged.
 */
public class ClassTransformer implements net.minecraft.launchwrapper.IClassTransformer
{
    /**
     * The name table handed to every transformer to find host members.
     */
    private final Names names = new Names181();

    public byte[] transform(String name, String transformedName, byte[] bytes)
    {
        // A class with no bytes passes through as null.
        if (bytes == null)
        {
            return null;
        }
        IClassTransformer transformer = null;
        if (transformedName.equals(Names.RenderPlayer))
        {
            transformer = new RenderPlayer();
        }
        else if (transformedName.equals(Names.EntityRenderer))
        {
            transformer = new EntityRenderer();
        }
        else if (transformedName.equals("shadersmodcore.client.Shaders"))
        {
            transformer = new Shaders();
        }
        // obf is true when the runtime name differs from the transformed one.
        return transformer == null ? bytes : transformer.transform(!name.equals(transformedName), transformedName, names, bytes);
    }

    /**
     * Puts at the head of the method a call to InjectedCalls.hook with the method's arguments
     * from the given slots; when it returns true, the method returns at once.
     */
    static byte[] guardHead(byte[] bytes, Names.Call method, String hook, String hookDesc, int... slots)
    {
        ClassNode classNode = new ClassNode();
        new ClassReader(bytes).accept(classNode, 0);
        for (MethodNode m : classNode.methods)
        {
            // Every method that the call matches is guarded, overloads included.
            if (!method.equals(m.name))
            {
                continue;
            }
            InsnList head = new InsnList();
            Type[] args = Type.getArgumentTypes(hookDesc);
            // slots pairs with the descriptor's arguments in order. It needs at least as many
            // entries as there are arguments.
            for (int i = 0; i < args.length; i++)
            {
                // The type chooses the load. For "(FI)Z" with slots 1 and 2 this gives FLOAD 1,
                // then ILOAD 2.
                head.add(new VarInsnNode(args[i].getOpcode(Opcodes.ILOAD), slots[i]));
            }
            head.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "jaltalix/asm/InjectedCalls", hook, hookDesc, false));
            LabelNode host = new LabelNode();
            // A false (0) result jumps into the host code; true falls through to the return.
            head.add(new JumpInsnNode(Opcodes.IFEQ, host));
            // A plain RETURN, so only void methods can be guarded this way.
            head.add(new InsnNode(Opcodes.RETURN));
            head.add(host);
            // the locals and the stack there are those the method starts with
            head.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
            ListIterator<AbstractInsnNode> first = m.instructions.iterator();
            // A method with no instructions is left as it is.
            if (first.hasNext())
            {
                m.instructions.insertBefore(first.next(), head);
            }
        }
        // COMPUTE_MAXS raises the stack limit for the pushed arguments. Frames are not recomputed,
        // which is why the F_SAME frame is written explicitly.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        classNode.accept(writer);
        return writer.toByteArray();
    }
}
