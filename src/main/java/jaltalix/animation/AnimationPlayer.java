/*
 * Runs a background loop that animates a shared pool of render objects. Each pass sets every
 * object's bones and face morphs from its keyframes, applies IK and refreshes bone world vectors.
 * It then steps physics when Config.phys is on, and either skins vertices on the CPU or only marks
 * the objects updated. Start launches the worker thread plus a timer task that interrupts it every
 * 100 ms. Stop sets the loop state to 3 and cancels both timers. Timings are published to Config
 * as Calc_ms, Physics_ms, SoftVT and FPS.
 */
package jaltalix.animation;

import jaltalix.CSmanager;
import jaltalix.Config;
import jaltalix.ModContainer;
import jaltalix.entity.CSplayer;
import jaltalix.io.pmd.PmdFileInfo;
import jaltalix.math.Quaternion;
import jaltalix.math.Vector3f;
import jaltalix.model.Bone;
import jaltalix.model.Face;
import jaltalix.model.Vertex;
import jaltalix.networkpacket.P201_AnimationStatus;
import jaltalix.render.RenderObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;

public class AnimationPlayer {

    /**
     * Target length of one pass in milliseconds; the constructor replaces it with rate, so 33
     * gives roughly 30 passes per second.
     */
    private int delay = 33;
    /**
     * Read by the worker thread while other threads add, replace or remove entries; a
     * copy-on-write list lets each for-loop run over a snapshot without concurrent-modification
     * errors.
     */
    public List<RenderObject> renderObjectPool = new CopyOnWriteArrayList<RenderObject>();

    /**
     * Start treats a null timer0 as "not started"; timer1 runs the Checker that interrupts the
     * worker.
     */
    private Timer timer0, timer1;
    private Checker checker;

    /**
     * Set by nextReloadPhys and consumed by the next physicsUpdate, which rebuilds the physics
     * world and then clears it.
     */
    private boolean reloadPhys;

    public AnimationPlayer(int rate) {
        timer0 = null;
        timer1 = null;
        checker = null;
        reloadPhys = false;
        delay = rate;
    }


    /**
     * Body of the worker thread; it keeps looping while state is 0 to 2 and leaves the loop once
     * state becomes 3.
     */
    private class Processor implements Runnable {

        private AnimationPlayer ap;
        private int FramePerSec = 0, alltime = 0;
        /**
         * Volatile, because Checker.Stop writes it from another thread and the loop condition must
         * see the change.
         */
        private volatile int state;

        public Processor(AnimationPlayer ap) {
            state = 0;
            this.ap = ap;
        }


        public void run() {
            while (state <= 2) {// state 3 ends the loop

                // StartTime spans the whole pass, including physics, skinning and sleep; CalcTime
                // spans only the keyframe updates.
                long StartTime = System.nanoTime();

                long CalcTime = System.nanoTime();

                for (RenderObject ro : ap.renderObjectPool) {

                    ap.animationUpdate(ro);

                }

                // Nanoseconds are scaled to milliseconds and rounded half up, so 12.6 ms is stored
                // as 13.
                Config.Calc_ms = new BigDecimal((System.nanoTime() - CalcTime) * 0.000001).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
                if (Config.phys) {
                    ap.physicsUpdate();
                }
                // With softCALC the vertices are skinned here on the CPU; otherwise
                // animationUpdate has already filled the bone buffers, and the objects only need
                // their updated flag.
                if (Config.softCALC) {
                    ap.vertexUpdate();
                } else {
                    for (RenderObject ro : ap.renderObjectPool) {
                        ro.updated = true;
                    }
                }
                try {
                    long calc_ms = new BigDecimal((System.nanoTime() - StartTime) * 0.000001).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
                    // Sleeps for whatever is left of the budget: 20 ms of work with a 33 ms delay
                    // sleeps 13 ms, and a pass that overran still sleeps 1 ms.
                    long delay_ms = ap.delay - calc_ms;
                    if (delay_ms < 1) {
                        delay_ms = 1;
                    }
                    Thread.sleep(delay_ms);
                } catch (InterruptedException e) {
                    // Checker's periodic interrupt can end the sleep early; interrupted() clears
                    // the flag so the next sleep is not cut short straight away.
                    Thread.interrupted();
                }
                // nowtime includes the sleep, so alltime sums wall time until it reaches one
                // second.
                long nowtime = new BigDecimal((System.nanoTime() - StartTime) * 0.000001).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
                alltime += nowtime;
                FramePerSec++;
                if (alltime >= 1000) {
                    // Overshoot past one second is subtracted as passes of delay ms, e.g. 31
                    // passes in 1023 ms at 33 ms gives 31 - 23/33, about 30.3.
                    Config.FPS = (float) FramePerSec - (float) (alltime - 1000) / (float) ap.delay;
                    alltime = FramePerSec = 0;
                }

            }
        }

        /**
         * Returns whichever thread calls it, which is the worker only when the call is made from
         * inside run.
         */
        public Thread getThread() {
            return Thread.currentThread();
        }

        public int getState() {
            return state;
        }

        public void setState(int i) {
            state = i;
        }

    }


    /**
     * Chooses the lower-body frame lp and the upper-body frame up. It then writes those keyframes
     * into the bones, sets the face frames and applies freemode rotations. Three world-vector
     * passes around IK follow, and the bone buffers are filled when CPU skinning is off.
     */
    private void animationUpdate(RenderObject ro) {
        ro.startPointerUpdateThread(ro);
        int lp = 0;
        int up = 0;

        // In sync mode the lower-body frame comes from the shared CSmanager pointer and up stays
        // 0.
        if (ro.aniStatus.sync) {
            lp = CSmanager.instance.syncPtr;
            // Sends a single SyncPlay/End packet once the shared pointer passes the last
            // lower-body key. This only happens while online, when this client is sync master and
            // the object is the local player. syncSending is set first so later passes skip the
            // send while it stays true.
            if (!Config.syncSending && CSmanager.instance.syncPtr > ro.pfi.lowerBodyMaxK && Config.online && CSmanager.instance.syncMaster.equals(ModContainer.myConfig.name) && ro.csp.username.equals(ModContainer.myConfig.name)) {
                P201_AnimationStatus packet = new P201_AnimationStatus(ModContainer.myConfig.name, "", "", P201_AnimationStatus.Operation.SyncPlay.getValue());
                packet.syncOper = P201_AnimationStatus.SyncOperation.End.getValue();

                Config.syncSending = true;
                ModContainer.packetPipeline.sendToServer(Minecraft.func_71410_x().field_71439_g.field_71174_a.func_147298_b(), packet);
            }

        } else {

            // A freshly loaded lower-body motion restarts at frame 0; clearing the flag makes this
            // reset happen only once.
            if (ro.aniStatus.lowerBodyVmdLoaded) {//sync to frame 0
                lp = 0;
                ro.aniStatus.lowerBodyPointer = 0;
                ro.aniStatus.lowerBodyVmdLoaded = false;
                ro.resetLostFrame();

            } else {
                if (ro.aniStatus.loop) {
                    // Looping wraps past the last key back to the begin pointer: with
                    // lowerBodyMaxK 120 and lowerBodyBeginPointer 10, a pointer of 121 becomes 10.
                    if (ro.aniStatus.lowerBodyPointer > ro.pfi.lowerBodyMaxK) {
                        ro.aniStatus.lowerBodyPointer = ro.aniStatus.lowerBodyBeginPointer;
                        ro.resetLostFrame();
                    }

                }
                lp = ro.aniStatus.lowerBodyPointer;
            }

            if (ro.aniStatus.upperBodyVmdLoaded) {//sync to frame 0
                up = 0;
                ro.aniStatus.upperBodyPointer = 0;
                ro.aniStatus.upperBodyVmdLoaded = false;

            } else {
                up = ro.aniStatus.upperBodyPointer;
            }

        }

        // The pointer bookkeeping above still runs while a model is loading; only the pose work
        // below is skipped.
        if (ro.aniStatus.loading) {
            return;
        }

        final PmdFileInfo pfi = ro.getPmdFileInfo();
        if (pfi == null) {
            return;
        }

        for (int j = 0; j < pfi.Bones.size(); j++) {
            Bone b = pfi.Bones.get(j);
            if (b == null) {
                continue;
            }
            //1.frame all bones
            if (!ro.csp.onSwing && ro.aniStatus.upperBodyPointer == 0) {
                b.transformRot_HP = new Quaternion();
                b.transformPos_HP = new Vector3f();
                b.useHPT = false;
            }

            // lp must be a valid index into the keyframe list. Bones with isPhys 2 keep their
            // physics pose, and type 4 bones take only rotation.
            if (b.lowerBodyKeyFrames != null && b.lowerBodyKeyFrames.size() > lp) {// lower
                jaltalix.model.KeyFrame f = b.lowerBodyKeyFrames.get(lp);
                if (f != null && b.isPhys != 2) {
                    b.transformRot.set(f.rot);
                    b.lastTransformRot.set(f.rot);
                    if (b.type != 4) {
                        // The position is the bone's rest localPos plus the keyframe translation;
                        // the last* copies keep the unmodified keyframe for freemode to build on.
                        b.transformPos.set(b.localPos.add(f.trans));
                        b.lastTransformPos.set(b.localPos.add(f.trans));
                    }
                }
            }
            // A clean request strips the upper-body track from every bone during this pass; the
            // request flags themselves are reset after the loop.
            if (ro.csp.cleanUpperBodyAni) {
                b.useHPT = false;
                b.upperBodyKeyFrames = null;
                b.transformRot_SS = null;
            } else if (b.upperBodyKeyFrames != null && b.upperBodyKeyFrames.size() > (ro.aniStatus.upperBodyPointer)) {
                jaltalix.model.KeyFrame f = b.upperBodyKeyFrames.get(ro.aniStatus.upperBodyPointer);
                if (f == null) {
                    continue;
                }

                if (b.isPhys == 2) {
                    continue;
                }
                // Upper-body keyframes go into the _HP fields, and useHPT marks the bone as using
                // them.
                b.transformRot_HP.set(f.rot);
                b.lastTransformRot_HP.set(f.rot);
                if (b.type != 4) {
                    b.transformPos_HP.set(b.localPos.add(f.trans));
                    b.lastTransformPos_HP.set(b.localPos.add(f.trans));
                }
                b.useHPT = true;
            }


        }
        // Reset only after the loop, so that every bone has seen the clean request in the same
        // pass.
        if (ro.csp.cleanUpperBodyAni) {
            ro.csp.cleanUpperBodyAni = false;
            ro.csp.nowUpperBodyAni = null;
            ro.csp.lastUpperBodyAnimation = null;
            ro.csp.onBack = true;
        }

        for (int j = 0; j < pfi.Faces.size(); j++) {
            Face f = pfi.Faces.get(j);
            if (f == null || f.keyFrame == null) {
                continue;
            }
            // A face follows the upper-body frame while an upper-body animation is set and that
            // frame exists. Otherwise it follows the lower-body frame, and if neither fits it
            // keeps its previous nowFrame.
            if (ro.csp.nowUpperBodyAni!=null && f.keyFrame.size() > up) {
                f.nowFrame = up;
            } else
            if (f.keyFrame.size() > lp) {
                f.nowFrame = lp;
            }
        }

        // Freemode applies extra rotations on top of the stored keyframe rotation. The head gets
        // last × headRot and the upper body gets upperBodyRot × last. While the head uses the
        // overlay, the arm overrides and the lower body are also set.
        if (ro.aniStatus.freemode) {
            if (pfi.Head != null && pfi.ub != null) {
                if (!pfi.Head.useHPT) {
                    pfi.Head.transformRot.set(pfi.Head.lastTransformRot.mult(pfi.headRot));
                    pfi.ub.transformRot.set(pfi.upperBodyRot.mult(pfi.ub.lastTransformRot));

                } else {
                    // transformRot_SS can be nulled by a clean request, so it is recreated before
                    // being written.
                    if (pfi.armL.transformRot_SS == null) {
                        pfi.armL.transformRot_SS = new Quaternion();
                    }
                    if (pfi.armR.transformRot_SS == null) {
                        pfi.armR.transformRot_SS = new Quaternion();
                    }
                    pfi.armL.transformRot_SS.set(pfi.armRotL);
                    pfi.armR.transformRot_SS.set(pfi.armRotR);
                    pfi.Head.transformRot_HP.set(pfi.Head.lastTransformRot_HP.mult(pfi.headRot));
                    pfi.ub.transformRot_HP.set(pfi.upperBodyRot.mult(pfi.ub.lastTransformRot_HP));

                    pfi.lb.transformRot.set(pfi.lowerBodyRot.mult(pfi.lb.lastTransformRot));
                }
            }
        }


        //2.sync all world vector

        ArrayList doneFather = new ArrayList();


        for (int j = 0; j < pfi.Bones.size(); j++) {
            pfi.Bones.get(j).updateWorldVectors(pfi, doneFather);
        }


        //3.frame IK
        for (int j = 0; j < pfi.IKs.size(); j++) {
            try {
                // An exception thrown by one IK chain is printed and the remaining chains still
                // run.
                pfi.IKs.get(j).IKgo(pfi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //4.sync IK's all bone world vector
        doneFather = new ArrayList();

        // World vectors are recomputed because IK has changed bone rotations after the first pass.
        for (int j = 0; j < pfi.Bones.size(); j++) {
            pfi.Bones.get(j).updateWorldVectors(pfi, doneFather);

        }


        //5.sync all bones skin matrix
        doneFather = new ArrayList();

        for (int j = 0; j < pfi.Bones.size(); j++) {
            pfi.Bones.get(j).updateWorldVectors(pfi, doneFather);

        }

        // Without CPU skinning, the bone buffers are created on first use and filled for the
        // current lower-body frame.
        if (!Config.softCALC) {
            if (ro.firstBoneBuffer == null) {
                ro.firstBoneBuffer = new ArrayList<>();
            }
            if (ro.secondBoneBuffer == null) {
                ro.secondBoneBuffer = new ArrayList<>();
            }
            ro.updateBoneBuffer(ro.aniStatus.lowerBodyPointer);

        }


    }


    /**
     * When a reload is requested, the world is rebuilt and every object with errorCode -1 is
     * loaded into it. Objects flagged with initPhys are then loaded, and the world is stepped
     * once.
     */
    public void physicsUpdate() {
        long PhysicsTime = System.nanoTime();

        //1.load initialize rigidbody
        if (reloadPhys) {
            CSmanager.instance.clearPhysWorld();
            CSmanager.instance.phys.initWorld();
            for (RenderObject ro : renderObjectPool) {
                if (ro.errorCode == -1) {
                    CSmanager.instance.phys.loadModel(ro.pfi, ro.csp.loc);
                }
            }
            reloadPhys = false;
        }
        for (RenderObject ro : renderObjectPool) {
            CSplayer csp = ro.csp;

            // Objects that are still loading keep their initPhys flag, so they are picked up on a
            // later pass.
            if (!csp.initPhys || csp.aniStatus.loading) {
                continue;
            }
            if (csp.pfi == null) {
                continue;
            }
            // The flag is cleared before the phys and errorCode checks, so an object skipped by
            // those checks is not retried unless it is flagged again.
            csp.initPhys = false;

            if (!Config.phys) {
                continue;

            }

            if (csp.errorCode != -1) {
                continue;
            }

            CSmanager.instance.phys.loadModel(csp.pfi, csp.loc);

        }

        //2.update the physics world
        CSmanager.instance.updatePhysWorld();

        Config.Physics_ms = new BigDecimal((System.nanoTime() - PhysicsTime) * 0.000001).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();

    }

    /**
     * For each object the first call only allocates two Vertex arrays, sized from the first
     * geometry, and sets up triangle faces. Later calls refill the buffers. Objects without
     * geometry are still marked updated.
     */
    public void vertexUpdate() {
        long softCALCtime = System.nanoTime();
        for (RenderObject ro : renderObjectPool) {
            if (ro.csp.aniStatus.loading) {
                continue;
            }

            if (ro.pfi == null) {
                continue;
            }

            if (ro.pfi.Geometrys.size() > 0) {
                if (ro.pfi.firstVertexBuffer == null && ro.pfi.secondVertexBuffer == null){
                    ro.pfi.firstVertexBuffer = new Vertex[ro.pfi.Geometrys.get(0).Vertices.length];
                    ro.pfi.secondVertexBuffer = new Vertex[ro.pfi.Geometrys.get(0).Vertices.length];
                    ro.initTriangleFaces();
                } else {
                    ro.updateVertexBuffer(true);
                }
            }

            ro.updated = true;

        }
        Config.SoftVT = new BigDecimal((System.nanoTime() - softCALCtime) * 0.000001).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();

    }


    /**
     * Runs on timer1 every 100 ms and interrupts the worker thread; its Stop method sets the loop
     * state to 3.
     */
    private class Checker extends TimerTask {

        private Processor processor;

        private java.lang.Thread t = null;

        public Checker(Processor o, java.lang.Thread t) {
            processor = o;
            this.t = t;
        }

        public void Stop() {
            this.processor.setState(3);
        }

        public void run() {
            t.interrupt();
        }

    }

    public void Start() {
        // Once timer0 exists, further Start calls do nothing.
        if (timer0 == null) {
            timer0 = new Timer();
            Processor processor = new Processor(this);
            java.lang.Thread t = new java.lang.Thread(processor);
            t.setName("CSmod AP-Thread");
            t.start();

            if (timer1 == null) {
                timer1 = new Timer();
            }
            checker = new Checker(processor, t);
            // The first interrupt fires immediately and then repeats every 100 ms.
            timer1.schedule(checker, 0, 100);
        }
    }

    public void Stop() {
        if (timer0 == null) {
            return;
        }

        timer0.cancel();
        timer0.purge();

        // The pool is emptied, and state 3 ends the loop only after the worker finishes its
        // current pass.
        renderObjectPool.clear();
        if (timer1 == null) {
            return;
        }

        checker.Stop();
        timer1.cancel();
        timer1.purge();

    }

    public boolean setRenderObject(RenderObject oldro, RenderObject ro) {
        boolean r = true;

        try {
            // Replaces oldro at its own index. If oldro isn't in the pool, indexOf gives -1, set
            // throws, the trace is printed and the method still returns true.
            renderObjectPool.set(renderObjectPool.indexOf(oldro), ro);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;

    }


    public boolean addRenderObject(RenderObject ro) {
        boolean r = true;
        try {
            renderObjectPool.add(ro);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;


    }

    public boolean removeRenderObject(RenderObject ro) {
        boolean r = false;
        try {
            // Removes the first matching entry and reports whether one was found.
            r = renderObjectPool.remove(ro);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;

    }


    /**
     * Takes effect on the next physicsUpdate, which the loop calls only while Config.phys is on.
     */
    public void nextReloadPhys() {
        reloadPhys = true;
    }


    public int getDelay() {
        return delay;
    }


    /**
     * The loop picks up the new delay in its next sleep and FPS calculation; the method always
     * returns true.
     */
    public boolean setDelay(int i) {
        delay = i;
        return true;
    }
}
