/*
 * Writes the rigid bodies and constraints of a PmdFileInfo into a binary file. The file holds a
 * 4-byte body count, then one fixed-size record per body, then a 4-byte constraint count and one
 * record per constraint. export opens the shared out stream before any field is written. The
 * private writers then append to that stream in call order: ints and floats take 4 bytes, most
 * significant byte first, and flags take 1 byte. A reader must consume the fields in exactly this
 * order, because no field carries a tag.
 */
package jaltalix.io;

import jaltalix.Config;
import jaltalix.io.pmd.PmdFileInfo;
import jaltalix.math.Quaternion;
import jaltalix.model.Constraint;
import jaltalix.model.RigidBody;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class PhysicsInfoExport {
    PmdFileInfo pfi;
    private BufferedOutputStream out;
    private BufferedWriter outWriter;
    public PhysicsInfoExport(PmdFileInfo pfi){
        this.pfi = pfi;
    }

    /**
     * Any existing target is deleted and recreated first, so the output never keeps bytes from an
     * earlier, longer file.
     */
    public void export(File tar) throws Exception{
        if(!tar.exists()) {
            tar.createNewFile();
        }else{
            tar.delete();
            tar.createNewFile();
        }
        out = new BufferedOutputStream(new FileOutputStream(tar.getAbsolutePath()));
        outWriter = new BufferedWriter(new OutputStreamWriter(out));

        ArrayList<RigidBody> rbs = pfi.rigidbodies;
        ArrayList<Constraint> css = pfi.constraints;


        // Each body record is 69 bytes: shape int 4, size 12, position 12, angles 12, mass 4, four
        // more floats 16, type int 4, one byte, then a final int 4.
        sU(rbs.size());
        for(int i = 0;i < rbs.size();i++) {
            RigidBody rb = rbs.get(i);
            sI(rb.shape);
            sF(rb.width);
            sF(rb.height);
            sF(rb.depth);
            sF(rb.worldPos.x);
            sF(rb.worldPos.y);
            sF(rb.worldPos.z);
            Quaternion q = new Quaternion();
            Config.p("s-rad: "+ rb.rx+" , "+rb.ry + " , "+ rb.rz);
            q.fromAngles(rb.ry , rb.rz , rb.rx);
            q.toRotationMatrix();
            Quaternion cq = new Quaternion(q.getY(),q.getZ(),q.getX(),q.getW());
            cq.toAngles(null);
            // The angles are written as stored, in x, y, z order, not as the quaternion built
            // above.
            sF(rb.rx);
            sF(rb.ry);
            sF(rb.rz);
            sF(rb.mass);
            sF(rb.LDC);
            sF(rb.ADC);
            sF(rb.RC);
            sF(rb.FC);
            sI(rb.type);
            int test = -1;
            sB(rb.CG);
            sI(rb.CGM);
        }
        sU(css.size());
        for(int i = 0;i < css.size();i++){
            Constraint cs = css.get(i);
            // Both body references are narrowed to int and written as 4 bytes each, starting a
            // 108-byte constraint record.
            sI((int)cs.rb1);
            sI((int)cs.rb2);
            sF(cs.x);
            sF(cs.y);
            sF(cs.z);
            Quaternion q = new Quaternion();
            // Unlike a body, a constraint stores its rotation as a normalized quaternion, written
            // in x, y, z, w order.
            q.rotate2(cs.rx, cs.ry, cs.rz).normalizeLocal();
            q.toRotationMatrix();
            sF(q.getX());
            sF(q.getY());
            sF(q.getZ());
            sF(q.getW());
            sF(cs.lx);
            sF(cs.ly);
            sF(cs.lz);
            sF(cs.ux);
            sF(cs.uy);
            sF(cs.uz);

            // These rotation values go out in y, z, x order rather than x, y, z, so a reader must
            // swap them back.
            sF(cs.rly);
            sF(cs.rlz);
            sF(cs.rlx);
            sF(cs.ruy);
            sF(cs.ruz);
            sF(cs.rux);
            sF(cs.sx);
            sF(cs.sy);
            sF(cs.sz);
            sF(cs.rsx);
            sF(cs.rsy);
            sF(cs.rsz);

        }
        // Every helper writes through out, so flushing and closing it completes the file.
        out.flush();
        out.close();

    }

    // writes the float bits big-endian
    private void sF(float f) throws IOException {
        byte[] result = new byte[4];
        int i = Float.floatToIntBits(f);
        result[0] = (byte)((i>>24) & 0xFF);
        result[1] = (byte)((i>>16) & 0xFF);
        result[2] = (byte)((i>>8) & 0xFF);
        result[3] = (byte)(i & 0xFF);
        out.write(result);
    }
    /**
     * This uses the same byte order as sF without the float conversion, so -1 becomes FF FF FF FF.
     */
    private void sI(int i) throws IOException {
        byte[] result = new byte[4];
        result[0] = (byte)((i>>24) & 0xFF);
        result[1] = (byte)((i>>16) & 0xFF);
        result[2] = (byte)((i>>8) & 0xFF);
        result[3] = (byte)(i & 0xFF);
        out.write(result);
    }

    // little-endian, unlike the other writers
    private void sS(short s) throws IOException {
        byte[] result = new byte[2];
        result[1] = (byte)((s>>8) & 0xFF);
        result[0] = (byte)(s & 0xFF);
        out.write(result);
    }

    /**
     * write(int) keeps only the low 8 bits, so a byte of -1 is written as 0xFF.
     */
    private void sB(byte b) throws IOException {
        out.write(b);
    }

    /**
     * Only the low 32 bits survive the cast, so a count of 2^32 + 5 is written as 00 00 00 05.
     */
    private void sU(long l) throws IOException {
        int i = (int)l;
        byte[] result = new byte[4];
        result[0] = (byte)((i>>24) & 0xFF);
        result[1] = (byte)((i>>16) & 0xFF);
        result[2] = (byte)((i>>8) & 0xFF);
        result[3] = (byte)(i & 0xFF);
        out.write(result);
    }


}
