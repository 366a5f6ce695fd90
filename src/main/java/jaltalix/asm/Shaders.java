/*
 * Rewrites each method named loadShaderPack so that, right after its first ALOAD, the loaded
 * reference is duplicated and the copy passed to ShaderProgram.onShadersmodReload(String). The
 * original stays on the stack for the code that follows. The bytes are parsed into a tree, edited
 * in place, then written back.
 */
package jaltalix.asm;

import jaltalix.glsl.ShaderProgram;

import java.util.Iterator;
import java.util.ListIterator;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

class Shaders
implements IClassTransformer
{
	@Override
	public byte[] transform(boolean obf, String className, Names names, byte[] bytes)
	{
		ClassNode classNode = new ClassNode();
		ClassReader classReader = new ClassReader(bytes);
		classReader.accept(classNode, 0);

		{
			Iterator<MethodNode> methods = classNode.methods.iterator();
			while (methods.hasNext()) {
				MethodNode m = methods.next();

				if (m.name.equals("loadShaderPack")) {
					AbstractInsnNode insn = null;

					// If no ALOAD is found, insn stays on the last instruction visited.
					ListIterator<AbstractInsnNode> iterator = m.instructions.iterator();
					while (iterator.hasNext()) {
						insn = iterator.next();
						if (insn.getOpcode() == Opcodes.ALOAD) {
							break;
						}
					}
			        
			        // after the first ALOAD: duplicate the loaded value and pass the copy to onShadersmodReload
			        m.instructions.insert(insn, new MethodInsnNode(Opcodes.INVOKESTATIC, ShaderProgram.class.getName().replace('.', '/'), "onShadersmodReload", "(Ljava/lang/String;)V", false));
			        // Inserting at the same anchor puts this DUP before the call inserted above,
			        // giving ALOAD, DUP, INVOKESTATIC.
			        m.instructions.insert(insn, new InsnNode(Opcodes.DUP));
			    }
			}
		}
		

		// finish
		{
			// COMPUTE_MAXS is needed because DUP raises the stack depth by one. Stack map frames
			// are not recomputed.
			ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
			classNode.accept(writer);
			return writer.toByteArray();
		}
	}
}
