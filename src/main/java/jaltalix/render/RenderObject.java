/*
 * Keeps a model's skinned state in two alternating buffers. updateBoneBuffer and
 * updateVertexBuffer each rewrite the buffer the pointer does not select, then flip the pointer.
 * For bones the flip always holds bufferLock's write lock, and for vertices only when sync is
 * true. The buffer the pointer selects is therefore always one whose rewrite has finished. Vertex
 * skinning runs either inline or split across reusable worker threads. A separate thread advances
 * the upper and lower body playback positions about every 35 ms, and StopPointerUpdateThread ends
 * both kinds of thread.
 */
package jaltalix.render;

import jaltalix.Config;
import jaltalix.animation.VmdHelper;
import jaltalix.entity.CSplayer;
import jaltalix.io.pmd.PmdFileInfo;
import jaltalix.math.Matrix4f;
import jaltalix.model.Bone;
import jaltalix.model.TriangleFace;
import jaltalix.model.Vertex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class RenderObject {
	private int aniDelay = 33;
	private int physDelay = 33;
	
	// モデルの固有情報
	public PmdFileInfo pfi;
	
	// ボーン、頂点などの情報を格納したバッファとポインタ
	public ArrayList<Matrix4f> firstBoneBuffer = null;
	/**
	 * Index 1 of getBoneBuffer selects firstBoneBuffer and any other index selects
	 * secondBoneBuffer. Both lists must be set before updateBoneBuffer runs, because it clears and
	 * refills one of them.
	 */
	public ArrayList<Matrix4f> secondBoneBuffer = null;
	
	public ReadWriteLock bufferLock = new ReentrantReadWriteLock();
	
	/**
	 * 1 means the first buffers hold the newest data and 0 means the second ones do, matching
	 * getBoneBuffer and getVertexBuffer.
	 */
	private int boneBufferPointer = 0;
	private int vertexBufferPointer = 0;
	
	// 再生位置の更新スレッドを管理するタイマー
	private Timer timer0  = null;
	private Timer timer1 = null;
	
	private ThreadChecker checker = null;
	
	// 最後に指定されたポインタと、最後にRenderされたフレーム
	private int lastCurrentPointer = 0;
	public int lastRenderFrame = 0;
	public int lostFrame = 0;
	
	public boolean updated = false;
	
	public AnimationStatus aniStatus = new AnimationStatus();	// アニメーションの状態
	
	ArrayList<CalcThread> ctList=null;
	ArrayList<Thread> tList=null;
	
	public CSplayer csp;
	
	public int errorCode = -1;
	
	public class AnimationStatus{
		public boolean loop = false;	// ループするかしないか
		public boolean freemode = true;

		public int lowerBodyPointer = 0;				// 現在の下半身の再生位置
		public int lowerBodyBeginPointer = 0;			// 下半身の再生の開始の再生位置
		public int upperBodyPointer = 0;				// 現在の上半身の再生位置
		public int upperBodyBeginPointer = 0;			// 上半身の再生の開始の再生位置
		
		public boolean updated = true;

		public SyncStatus syncStatus = SyncStatus.NONE;
		public boolean sync = false;
		public boolean loading = true;				// 読み込み中
		public boolean lowerBodyVmdLoaded = false;	// 下半身vmdのロード完了
		public boolean upperBodyVmdLoaded = false;	// 上半身vmdのロード完了
		public boolean playing = false;
	}
	
	/**
	 * Sync states with fixed integer codes 0 to 4, returned by getValue.
	 */
	public enum SyncStatus{
		NONE(0),
		Master(1),
		WaitJoin(2),
		Joined(3),
		Playing(4);
		
		private final int value;
		private SyncStatus(int v){
			this.value = v;
		}
		public int getValue(){
			return this.value;
		}
	}
	
	/**
	 * Two calls fill both vertex buffers. From pointer 0, the first call fills firstVertexBuffer
	 * and flips to 1, and the second fills secondVertexBuffer and flips back to 0. Only then are
	 * faces bound to both arrays.
	 */
	public void initTriangleFaces(){
		updateVertexBuffer(false);
		updateVertexBuffer(false);
		
		for(int i=0;i<csp.pfi.Geometrys.get(0).Faces.size();i++){
			TriangleFace f = csp.pfi.Geometrys.get(0).Faces.get(i);
			f.init(pfi.firstVertexBuffer, pfi.secondVertexBuffer);
		}
	}
	
	// 頂点バッファを更新する処理（メインループ内で動作、メインを重くしないように注意
	public void updateVertexBuffer(boolean sync){
		int point = 0;
		Vertex[] older;
		
		// The buffer opposite the current pointer becomes the back buffer, and point becomes the
		// index that selects it.
		if(getVertexBufferPointer() == 0){
			point = 1;
			
			// 1つ古いバッファ
			getVertexBuffer(0);
			
			// さらに1つ古いバッファ
			older = getVertexBuffer(1);
		}else{
			getVertexBuffer(1);
			older = getVertexBuffer(0);
		}
		
		// 頂点変換器
		VmdHelper vh = new VmdHelper(pfi.Bones, pfi.Faces);
		
		if(Config.MultiThread && Config.MaxThread > 1){
			int avg = 0;
			int rem = 0;
			int last = 0;
			
			// Splits the vertices into MaxThread contiguous ranges, with the last range taking the
			// remainder: 10 vertices over 3 threads give [0,3), [3,6) and [6,10).
			avg = pfi.Geometrys.get(0).Vertices.length/Config.MaxThread;
			rem = pfi.Geometrys.get(0).Vertices.length%Config.MaxThread;
			
			if(avg > 0){
				
				for(int i=0;i<Config.MaxThread;i++){
					// 最後のループのときに余りを処理する
					if(i+1==Config.MaxThread){
						avg += rem;
					}
					
					// Workers are created on the first call and reused on later calls through
					// CalcThread.start, which hands each one a new range.
					if(tList==null && ctList==null){
						ctList = new ArrayList<CalcThread>();
						tList = new ArrayList<Thread>();
					}
					if(ctList.size()<Config.MaxThread){
						CalcThread ct = new CalcThread(pfi.Geometrys.get(0).Vertices_s, pfi.Geometrys.get(0).Vertices, last, last+avg);
						Thread t = new Thread(ct);
						t.setName("CSmod CT-Thread-"+i);
						t.start();
						ctList.add(ct);
						tList.add(t);
					}else{
						ctList.get(i).start(pfi.Geometrys.get(0).Vertices_s, pfi.Geometrys.get(0).Vertices, last, last+avg);
					}
					last += avg;
				}
				
				boolean wait = true;
				
				// すべての計算スレッドが終わるまで待つ
				while(wait){
					wait = false;
					for(int i=0;i<ctList.size();i++){
						if(!ctList.get(i).isEnd() && tList.get(i).isAlive()){
							wait=true;
						}
					}
				}
			}
		}else{
		
			// すべての頂点に変換をかけて新しい頂点座標を算出する
			for(int i=0;i<pfi.Geometrys.get(0).Vertices.length;i++){
				Vertex v = pfi.Geometrys.get(0).Vertices[i];
				vh.UpdateVertex(pfi.Geometrys.get(0).Vertices_s[i], v, i);
			}
		}
		
		//新しいバッファ
		for(int i=0;i<pfi.Geometrys.get(0).Vertices.length;i++){
			Vertex[] vertices = pfi.Geometrys.get(0).Vertices;
			if(older[i] == null){
				// 初回はnull
				older[i] = new Vertex(vertices[i]);
			}else{
				Vertex vertex = older[i];
				Vertex sv = vertices[i];
				// nullでないときはそのまま法線の向きや位置座標をコピー！
				
				// 法線の向き
				vertex.nx = sv.nx;
				vertex.ny = sv.ny;
				vertex.nz = sv.nz;

				// 頂点の位置座標
				vertex.x = sv.x;
				vertex.y = sv.y;
				vertex.z = sv.z;
			}
		}
		
		if(sync){
			bufferLock.writeLock().lock();
		}
		
		// Flipping the pointer after the copy makes the freshly written buffer the current one.
		vertexBufferPointer = point;
		if(sync){
			bufferLock.writeLock().unlock();
		}
	}
	
	// スレッド内で頂点計算するためのヘルパークラス
	private class CalcThread implements Runnable{
		private Vertex[] vertices_S = null;
		private Vertex[] vertices = null;
		private int begin = 0;
		private int end = 0;
		private VmdHelper vh = new VmdHelper(pfi.Bones, pfi.Faces);
		private volatile boolean isEnd = false;
		private volatile boolean go = false;
		private volatile boolean stop = false;
		
		public CalcThread(Vertex[] vertices_S, Vertex[] vertices, int begin, int end){
			this.vertices = vertices;
			this.vertices_S = vertices_S;
			this.begin = begin;
			this.end   = end;
			this.go    = true;
		}
		
		public void run(){
			while(true){
				// 実行
				if(go){
					isEnd = false;
					for(int i=begin;i<end;i++){
						if(stop){
							stop = false;
							go   = false;
							break;
						}
						vh.UpdateVertex(this.vertices_S[i], this.vertices[i], i);
					}
					go    = false;
					isEnd = true;
				}
				
				try{
					Thread.sleep(1);
				}catch(InterruptedException e){
					// StopPointerUpdateThread ends the worker with its model.
					return;
				}
			}
		}
		
		public boolean isEnd(){
			return this.isEnd;
		}
		
		public void start(Vertex[] vertices_S, Vertex[] vertices, int begin, int end){
			this.vertices = vertices;
			this.vertices_S = vertices_S;
			this.begin = begin;
			this.end   = end;
			this.isEnd = false;
			this.go    = true;
		}
		
		public void stop(){
			this.stop  = true;
		}
	}
	
	
	
	// ボーンの位置を計算する処理（メインループ内で動作、メインを重くしないように注意
	public void updateBoneBuffer(int lastP){
		// Records lastP for getLastCurrentPointer, then builds one offset transform per bone into
		// the back buffer. Clearing the list first keeps each list index equal to its bone index.
		lastCurrentPointer = lastP;
		
		int pointer = 0;
		ArrayList<Matrix4f> older;
		
		if(boneBufferPointer == 0){
			pointer = 1;
			
			// 1つ古いバッファ
			getBoneBuffer(0);
			
			// さらに1つ古いバッファ
			older = getBoneBuffer(1);
		}else{
			getBoneBuffer(1);
			older = getBoneBuffer(0);
		}
		
		// 新しいバッファへボーンの変換行列を格納
		older.clear();
		for(int i=0;i<pfi.Bones.size();i++){
			Matrix4f m4f0 = new Matrix4f();
			Bone b = pfi.Bones.get(i);
			
			b.getOffsetTransform(m4f0, pfi.Bones);
			
			older.add(m4f0);
		}
		
		// 書き込みロックを取ってポインタを切り替える
		bufferLock.writeLock().lock();
		boneBufferPointer = pointer;
		bufferLock.writeLock().unlock();
	}
	
	// 頂点バッファのポインタ番号を返す
	public int getVertexBufferPointer(){
		return vertexBufferPointer;
	}
	// ボーンバッファのポインタ番号を返す
	public int getBoneBufferPointer(){
		return boneBufferPointer;
	}
	
	public Vertex[] getVertexBuffer(int i){
		if(i==1){
			return pfi.firstVertexBuffer;
		}else{
			return pfi.secondVertexBuffer;
		}
	}
	
	// ボーンバッファを取得
	public ArrayList<Matrix4f> getBoneBuffer(int i){
		if(i==1){
			return firstBoneBuffer;
		}else{
			return secondBoneBuffer;
		}
	}
	
	// 最後に指定されたポインタを返す
	public int getLastCurrentPointer(){
		return lastCurrentPointer;
	}
	
	public void setAniDelay(int i){
		
	}
	
	public PmdFileInfo getPmdFileInfo(){
		return this.pfi;
	}
	
	// 再生位置を進めるスレッド
	private class PointerUpdateThread implements Runnable{
		private int rate = 35;
		private volatile int ptr = 0;
		private RenderObject ro;
		public PointerUpdateThread(RenderObject ro){
			this.ro = ro;
		}
		
		public Thread getThread(){
			return Thread.currentThread();
		}
		
		public void run(){
			while(this.ptr < 2){
				long StartTime = System.nanoTime();
				// 下半身・上半身の再生位置を進める
				this.ro.aniStatus.lowerBodyPointer++;
				this.ro.aniStatus.upperBodyPointer++;
				try{
					// Work time in milliseconds, rounded half up, is subtracted from rate so ticks
					// stay near 35 ms. For example, 1.6 ms of work rounds to 2 and gives a 33 ms
					// sleep, and the sleep never drops below 1 ms.
					long calc_ms = new BigDecimal((System.nanoTime()-StartTime)*1e-6).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
					long delay_ms = (this.rate - calc_ms);
					if(delay_ms < 1){
						delay_ms = 1;
					}
					Thread.sleep(delay_ms);
				}catch(InterruptedException e){
					// An interrupt from ThreadChecker ends the sleep early, and the loop continues
					// with the next tick.
					Thread.currentThread().interrupted();
				}
			}
		}
		
		public void setPtr(int i){
			this.ptr = i;
		}
	}
	
	// PointerUpdateThreadを定期的に割り込むクラス
	private class ThreadChecker extends TimerTask{
		private PointerUpdateThread pointerThread;
		private Thread t;
		
		public ThreadChecker(PointerUpdateThread o, Thread t){
			this.pointerThread = o;
			this.t = t;
		}
		
		public void Stop(){
			this.pointerThread.setPtr(3);
		}
		
		public void run(){
			this.t.interrupt();
		}
	}
	
	// 遅延フレームをリセットする
	public void resetLostFrame(){
		// Realigns lastRenderFrame with the lower body start position and zeroes the lost frame
		// count.
		lastRenderFrame = this.aniStatus.lowerBodyBeginPointer;
		lostFrame = 0;
	}
	
	// 再生位置の更新スレッドを開始する
	public void startPointerUpdateThread(RenderObject ro){
		// A non-null timer0 marks the pointer thread as already started, so repeat calls do
		// nothing. No task is scheduled on timer0 itself.
		if(timer0 != null){
			
		}else{
			timer0 = new Timer();
			PointerUpdateThread pointerThread = new PointerUpdateThread(ro);
			Thread t = new Thread(pointerThread);
			
			t.start();
			if(timer1 == null){
				timer1 = new Timer();
			}
			
			// 再生位置を進めるスレッドを100msごとに割り込む
			checker = new ThreadChecker(pointerThread, t);
			// The checker runs at once and then every 100 ms.
			timer1.schedule(checker, 0, 100);
		}
	}
	
	// 再生位置の更新処理を止める
	public void StopPointerUpdateThread(){
		// Interrupting each calc worker makes its run method return.
		if(tList != null){
			for(Thread t : tList){
				t.interrupt();
			}
		}
		if(timer0 == null){
			return;
		}
		
		timer0.cancel();
        timer0.purge();

		
        if(timer1 == null){
        	return;
        }
        
        // 更新スレッドのループを止めてから、タイマーを停止する。
        checker.Stop();
        timer1.cancel();
        timer1.purge();
	}
}
