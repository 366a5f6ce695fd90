/*
 * Expands sparse motion keys into per-frame lists. Bone keys go into each Bone's upper- or
 * lower-body stack, camera keys into the motion's camera list, and face and group-morph weights
 * into each Face's keyFrame list. Between two keys every integer frame gets an entry, eased by a
 * cubic Bezier curve whose control points come from the key's byte tables (faces are linear), so
 * with keys ascending from frame 0 a list's index equals its frame number. bind drives bone and
 * face binding, and blendingAnimations builds a motion whose frame 0 holds the current pose and
 * whose original keys start later, so binding it yields a transition.
 */
package jaltalix.model;

import jaltalix.entity.CSplayer;
import jaltalix.io.pmd.PmdFileInfo;
import jaltalix.io.pmd.VmdFileInfo;
import jaltalix.math.Quaternion;
import jaltalix.math.Vector3f;
import jaltalix.model.pmx.pmxMorph;

import java.util.ArrayList;

/**
 * Holds no state; every method works only on its arguments and the objects they reach.
 */
public class FrameStackHelper {

	/**
	 * Rebuilds vfi.VmdCameraKeyFrames from vfi.vmdCamera with one entry per frame, and returns
	 * false for a null or invalid motion, else true. Example: keys at frames 0 and 4 give five
	 * entries, the last four made with amnt 0.25, 0.5, 0.75 and 1.0.
	 */
	public boolean bindCamera(PmdFileInfo pfi, VmdFileInfo vfi) {
		if (vfi == null || vfi == VmdFileInfo.INVALID_VMD) {
			return false;
		}

		ArrayList<CameraKeyFrame> kf = vfi.vmdCamera;
		ArrayList<CameraKeyFrame> add = new ArrayList<CameraKeyFrame>();
		for (int j = 0; j < kf.size(); j++) {
			CameraKeyFrame k = kf.get(j);
			if (k == null) {
				continue;
			}
			// A frame-0 key is copied as is and seeds the list. Every later key interpolates from
			// the last entry, so keys are expected in ascending frame order; a first key after
			// frame 0 also stands for the frames before it.
			if(k== null || k.number == 0) {
				add.add(new CameraKeyFrame(k));
				continue;
			}
			// The seeded copy has the same values as k, so the loops below fill frames 1 through
			// k's frame with that same pose.
			if (add.isEmpty()) {
				add.add(new CameraKeyFrame(k));
				add.get(0).number = 0;
			}
			// last is the newest entry, which sits at the previous key's frame because each loop
			// ends at its key's own frame.
			CameraKeyFrame last = add.get(add.size() > 0 ? add.size()-1 : 0);
			// Six curve tables, in order X, Y, Z, rotation, distance and view angle, each passed
			// to bazier in camera byte order.
			byte[][] bazier = k.getCameraBazier();
			byte[] bazierX = bazier[0];
			byte[] bazierY = bazier[1];
			byte[] bazierZ = bazier[2];
			byte[] bazierR = bazier[3];
			byte[] bazierD = bazier[4];
			byte[] bazierV = bazier[5];

			//rot
			Quaternion begin = new Quaternion(last.rotation);
			Quaternion end = new Quaternion(k.rotation);
			// delta is the gap in frames, so amnt runs from 1/delta up to exactly 1 at k's frame.
			float delta = k.number - last.number;
			int s = (int) last.number;
			for (int l = s + 1; l < k.number + 1; l++) {
				// Each new entry takes k's location, distance and view angle for now; the second
				// loop overwrites them with eased values.
				CameraKeyFrame nk = new CameraKeyFrame();
				float amnt = (float) (l - s) / delta;
				begin = new Quaternion(last.rotation);
				begin.nlerp(end, bazier(bazierR,
						amnt,true));
				nk.number = (long) l;
				// A fresh vector per entry, because the loop below writes its fields in place and
				// must not change k.location.
				nk.location = new Vector3f(k.location);
				nk.rotation = new Quaternion(begin);
				nk.distance = k.distance;
				nk.view_angle = k.view_angle;
				add.add(nk);
			}

			//loc
			delta = k.number - last.number;
			for (int l = s + 1; l < k.number + 1; l++) {
				float amnt = (float) (l - s) / delta;
				// add.get(l) reaches frame l only because the list holds one entry per frame from
				// frame 0.
				CameraKeyFrame nowk = add.get(l);
				nowk.distance = last.distance + (k.distance - last.distance) * bazier(bazierD,
						amnt, true);
				// view_angle is a long, so the eased value is truncated toward zero.
				nowk.view_angle = (long) (last.view_angle + (k.view_angle - last.view_angle) * bazier(bazierV,
						amnt, true));
				nowk.location.x = last.location.x + (k.location.x - last.location.x) * bazier(bazierX,
						amnt, true);
				nowk.location.y = last.location.y + (k.location.y - last.location.y) * bazier(bazierY,
						amnt, true);
				nowk.location.z = last.location.z + (k.location.z - last.location.z) * bazier(bazierZ,
						amnt, true);
				nowk.location = new Vector3f(nowk.location.x, nowk.location.y, nowk.location.z);
			}
		}

		// The list is copied into a new ArrayList before it is stored.
		vfi.VmdCameraKeyFrames = new ArrayList<CameraKeyFrame>(add);
		return true;
	}

	/**
	 * Binds bone keys into the upper- or lower-body stacks, then binds face keys unless this is a
	 * lower-body motion while an upper-body animation is current. Returns false for a null or
	 * invalid motion without touching the model.
	 */
	public boolean bind(CSplayer csp, VmdFileInfo vfi, boolean isUpperBody) {
		if (vfi == null || vfi == VmdFileInfo.INVALID_VMD) {
			return false;
		}

		FaceKeyFrame[] fkf = vfi.FaceKeyFrames;
		KeyFrame[] kf = vfi.KeyFrames;

		bindBone(csp.pfi, kf, isUpperBody);
		if (isUpperBody || !isUpperBody && csp.nowUpperBodyAni == null) {
			bindFace(csp.pfi, fkf);
		}

		return true;
	}

	/**
	 * Builds a transition motion: frame 0 holds the model's current pose and b's keys are shifted
	 * by 1 + interFrame, so binding it eases from that pose into b. Example: interFrame 10 moves
	 * b's frame-0 key to frame 11 and gives maxK = 11 + b.maxK. Face keys are the same array as
	 * b's and are not shifted.
	 */
	public VmdFileInfo blendingAnimations(CSplayer csp, VmdFileInfo b,
			int interFrame, boolean isUpperBody) {
		VmdFileInfo result = new VmdFileInfo();
		result.fileName = b.fileName;
		result.modelName = b.modelName;
		result.maxK = 1 + interFrame + b.maxK;
		result.version = b.version;

		int boneSize = csp.pfi.Bones.size();
		ArrayList<String> upperBones = new ArrayList<String>();
		// For an upper-body motion, b.effectBones caches the distinct bone names that b keys; it
		// is computed once, stored on b, and boneSize then counts only those bones.
		if(isUpperBody) {
			if(b.effectBones == null) {
				for (KeyFrame bkf : b.KeyFrames) {
					boolean isEquals = false;
					for(String s : upperBones) {
						isEquals = s.equals(bkf.boneName);
						if(isEquals) {
							break;
						}
					}
					if(!isEquals) {
						upperBones.add(bkf.boneName);
					}
				}
				b.effectBones = upperBones;
				boneSize = upperBones.size();
			} else {
				boneSize = b.effectBones.size();
			}
		}
		// Room for one pose key per counted bone plus b's keys; slots left unfilled stay null, and
		// bindBone skips null keys.
		KeyFrame[] kf = new KeyFrame[boneSize + b.KeyFrames.length];
		int p = 0;
		for (Bone bone : csp.pfi.Bones) {
			// The pose key always has a zero translation; only its rotation comes from the bone.
			Vector3f loc = new Vector3f();
			if(bone.type != 4) {
			}
			Quaternion rot = bone.lastTransformRot;
			boolean isUpperBone = false;
			if(isUpperBody) {
				for(String bname : b.effectBones) {
					isUpperBone = bname.equals(bone.name);
					if(isUpperBone) {
						break;
					}
				}
			}
			if(csp.lastUpperBodyAnimation != null && csp.lastUpperBodyAnimation.effectBones != null && !isUpperBody) {
				for(String bname : csp.lastUpperBodyAnimation.effectBones) {
					isUpperBone = bname.equals(bone.name);
					if(isUpperBone) {
						break;
					}
				}
			}
			// An upper-body motion gets a pose key only for bones b affects; it uses
			// lastTransformRot_HP while an earlier upper-body animation exists. A lower-body
			// motion gets a pose key for every bone with a non-null lastTransformRot.
			if(isUpperBone && isUpperBody) {
				rot = csp.lastUpperBodyAnimation != null ? bone.lastTransformRot_HP : bone.lastTransformRot;
				kf[p] = new KeyFrame(bone.name, 0,
						loc.x, loc.y, loc.z, rot.getX(), rot.getY(),
						rot.getZ(), rot.getW(), null);
				p++;
			} else {
				if (loc != null && rot != null) {
					if(!isUpperBody) {
						kf[p] = new KeyFrame(bone.name, 0,
								loc.x, loc.y, loc.z, rot.getX(), rot.getY(),
								rot.getZ(), rot.getW(), null);
						p++;
					}
				}
			}
		}
		for (KeyFrame k : b.KeyFrames) {
			KeyFrame newK = new KeyFrame(k);
			newK.frameNum = 1 + interFrame + newK.frameNum;
			kf[p] = newK;
			p++;
		}
		result.KeyFrames = kf;
		if (result.KeyFrames != null) {
			result.FaceKeyFrames = b.FaceKeyFrames;
			return result;
		}
		return null;
	}

	/**
	 * Returns null for every input.
	 */
	public VmdFileInfo blendingAnimations(VmdFileInfo first,
			int firstInterFrame, VmdFileInfo second, int secondInterFrame,
			VmdFileInfo third) {
		return null;
	}

	/**
	 * Rebuilds each face's per-frame weight list from the keys naming it, then adds group-morph
	 * contributions on top; faces come first because that step replaces keyFrame while the morph
	 * step adds to it. Example: weights 0 at frame 0 and 1 at frame 4 give 0, 0.25, 0.5, 0.75, 1.
	 */
	public void bindFace(PmdFileInfo pfi, FaceKeyFrame[] fkf) {
		ArrayList<Face> fs = pfi.Faces;
		for (int i = 0; i < fs.size(); i++) {
			Face f = fs.get(i);
			if (f == null) {
				continue;
			}
			ArrayList<Float> add = new ArrayList<Float>();
			ArrayList<Long> times = new ArrayList<Long>();
			//bind key
			for (int j = 0; j < fkf.length; j++) {
				FaceKeyFrame fk = fkf[j];

				if(fk.name.equals(f.name)) {
					boolean ignore = false;
					// A key whose frame already appears in times is skipped, so the first key read
					// for a frame wins.
					for(int h=0; h<times.size(); h++) {
						if(times.get(h).intValue() == fk.frameNum.intValue()) {
							ignore = true;
							break;
						}
					}
					if(ignore) {
						continue;
					}
					// A key after frame 0 reads the previous weight and frame from the list's end;
					// a first key after frame 0 also stands for the frames before it.
					if(fk != null && fk.frameNum != 0) {
						if (add.isEmpty()) {
							add.add(fk.scale);
							times.add(0L);
						}
						float begin = add.get(add.size()-1);
						float end = fk.scale;
						// times receives k's frame for every entry added, so its last value is the
						// previous key's frame.
						long last = times.get(times.size()-1);
						float delta = (float) (fk.frameNum - last);
						long s = last;
						for(long l = s+1; l < (fk.frameNum+1); l++) {
							float amnt = (float) (l - s) / delta;
							add.add(begin * (1 - amnt) + end * amnt);
							times.add(fk.frameNum);
						}
						continue;
					} {
						add.add(fk.scale);
						times.add(fk.frameNum);
					}
				}
			}
			f.keyFrame = new ArrayList<Float>(add);
		}

		if (pfi.morph != null) {
			for (int i = 0; i < pfi.morph.size(); i++) {
				pmxMorph pm = pfi.morph.get(i);
				// Only type 0 is handled; every other morph type adds nothing.
				switch (pm.morphType) {
				case 0:
					ArrayList<Float> add = new ArrayList<Float>();
					ArrayList<Long> times = new ArrayList<Long>();

					// Same weight expansion as for faces, matched on the morph's name.
					for (int j = 0; j < fkf.length; j++) {
						FaceKeyFrame fk = fkf[j];

						if(fk.name.equals(pm.name)) {
							boolean ignore = false;
							for(int h=0; h<times.size(); h++) {
								if(times.get(h).intValue() == fk.frameNum.intValue()) {
									ignore = true;
									break;
								}
							}
							if(ignore) {
								continue;
							}
							if(fk != null && fk.frameNum != 0) {
								if (add.isEmpty()) {
									add.add(fk.scale);
									times.add(0L);
								}
								float begin = add.get(add.size()-1);
								float end = fk.scale;
								long last = times.get(times.size()-1);
								float delta = (float) (fk.frameNum - last);
								long s = last;
								for(long l = s+1; l < (fk.frameNum+1); l++) {
									float amnt = (float) (l - s) / delta;
									add.add(begin * (1 - amnt) + end * amnt);
									times.add(fk.frameNum);
								}
								continue;
							} {
								add.add(fk.scale);
								times.add(fk.frameNum);
							}
						}
					}
					// apply the group morph's weights to the member faces
					for (int j = 0; j < pm.morphIndexes.size(); j++) {
						// morphIndexes holds positions in pfi.morph; each member is matched to a
						// face by that morph's name, and only the first matching face receives
						// weights.
						String vmName = pfi.morph.get(
								pm.morphIndexes.get(j)).name;
						for (int n = 0; n < fs.size(); n++) {
							Face f = fs.get(n);
							if (f.name.equals(vmName)) {
								float vmScale = pm.morphScales.get(j);
								ArrayList<Float> vmScales = new ArrayList<Float>();
								for(int ss=0; ss<add.size(); ss++) {
									vmScales.add(add.get(ss) * vmScale);
									// A zero product is rewritten as 0.0F, which turns a negative
									// zero into positive zero.
									if(vmScales.get(ss) == 0) {
										vmScales.set(ss, 0.0F);
									}
								}
								// Weights add frame by frame onto the face's own list, which grows
								// when the morph's list is longer.
								if (f.keyFrame != null) {
									for(int ss=0; ss<vmScales.size(); ss++) {
										if(f.keyFrame.size() > ss) {
											f.keyFrame.set(ss, f.keyFrame.get(ss)+vmScales.get(ss));
										} else {
											f.keyFrame.add(vmScales.get(ss));
										}
									}
								} else {
									f.keyFrame = new ArrayList<Float>(vmScales);
								}
								break;
							}
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Same Newton solve as bazier, always reading the bytes in camera order.
	 */
	private float bazierB(byte[] ip, float x) {
		float x1 = ip[0] / 127.0f;
		float x2 = ip[1] / 127.0f;
        float y1 = ip[2] / 127.0f;
        float y2 = ip[3] / 127.0f;

        float t = x;
        for (;;) {
            float v = ipfunc(t, x1, x2) - x;

            if (v*v < 0.0001f) {
                break;
            }

            float tt = ipfuncd(t, x1, x2);
            if (tt == 0.0f) {
                break;
            }

            t -= v / tt;
        }

        return ipfunc(t, y1, y2);
	}

	/**
	 * Maps a linear fraction x in [0, 1] to an eased one: each byte over 127 gives a control
	 * coordinate, Newton's method finds t with curve x(t) = x, and y(t) is returned. Camera tables
	 * read x1, x2, y1, y2 from bytes 0 to 3, and bone tables read x1, y1, x2, y2. Example: when x1
	 * equals y1 and x2 equals y2, the curve is the line y = x and x comes back unchanged.
	 */
	private float bazier(byte[] ip, float x, boolean isCam) {
		float x1 = ip[0] / 127.0f;
		float x2 = ip[1] / 127.0f;
        float y1 = ip[2] / 127.0f;
        float y2 = ip[3] / 127.0f;
        if(!isCam) {
        	x1 = ip[0] / 127.0f;
    		x2 = ip[2] / 127.0f;
            y1 = ip[1] / 127.0f;
            y2 = ip[3] / 127.0f;
        }

        // Newton starts at t = x and stops when the squared error drops under 0.0001, meaning an x
        // error under 0.01, or when the slope is zero.
        float t = x;
        for (;;) {
            float v = ipfunc(t, x1, x2) - x;

            if (v*v < 0.0001f) {
                break;
            }

            float tt = ipfuncd(t, x1, x2);
            if (tt == 0.0f) {
                break;
            }

            t -= v / tt;
        }

        return ipfunc(t, y1, y2);
	}

	/**
	 * One coordinate of a cubic Bezier from 0 to 1 with inner control values p1 and p2, expanded
	 * into powers of t; it gives 0 at t = 0 and 1 at t = 1.
	 */
	private float ipfunc(float t, float p1, float p2) {
        return (1.0f + 3.0f * p1 - 3.0f * p2)*t*t*t + (3.0f*p2 - 6.0f*p1)*t*t + 3.0f*p1*t;
    }

	/**
	 * Derivative of ipfunc with respect to t, used as the Newton slope.
	 */
	private float ipfuncd(float t, float p1, float p2) {
        return (3.0f + 9.0f * p1 - 9.0f * p2)*t*t + (6.0f*p2 - 12.0f*p1)*t + 3.0f*p1;
    }

	/**
	 * The same curve as ipfunc, written in Bernstein form.
	 */
	float parBezFunc( float t, float p1, float p2 ) {
		  return 3 * ( (1-t)*(1-t) ) * t * p1
		      + 3 * ( 1 - t ) * (t*t) * p2
		      +    ( t*t*t );
	}

	// 與えられたXを元にベジェ曲線上にあるYを返します。
	float bezier(float X, float x1, float y1,  float x2, float y2 ) {
	  // cubic-bezier(x1 , y1 , x2 , y2)
        x1 /= 127.0f;
        x2 /= 127.0f;
        y1 /= 127.0f;
        y2 /= 127.0f;

		float x0 = 0.0f, y0 = 0.0f;
		float x3 = 1.0f, y3 = 1.0f;

		// Bisection on t over [0, 1] for up to 100 rounds from the midpoint 0.5; it ends once x(t)
		// is within 0.0001 of X, and y is read at the last midpoint either way.
		float lowTGuess = 0.0f;
		float dividingT = 0.5f;
		float highTGuess = 1.0f;

		for ( int i = 0; i < 100; i ++ ) {
		  float lowXCalc = X - parBezFunc( lowTGuess, x1, x2 );
		  float divideXCalc = X - parBezFunc( dividingT, x1, x2 );

		  if ( Math.abs( divideXCalc ) < 0.0001 ) {
			break;
		  }

		  // 二分探索をするが、下限-中間点間に求めたいものがある場合。中間点を次の計測点にする。
		  if ( lowXCalc * divideXCalc < 0 ) {
		    highTGuess = dividingT;
		    dividingT = ( dividingT + lowTGuess ) / 2.0f;
		  }
		  else {
		    lowTGuess = dividingT;
		    dividingT = ( highTGuess + dividingT ) / 2.0f;
		  }
		}

		return parBezFunc( dividingT, y1, y2 );
	}

	/**
	 * Eases t like bazier but by bisection: de Casteljau gives x at ct, the bracket [min, max]
	 * halves until x is within 0.0001 of t, and y is then computed at the same ct. It has no round
	 * limit and returns only from inside the loop.
	 */
	private float bazierF(byte[] ip, float t) {
		  float ct;	// 現在のt
	      float min = 0.0f, max = 1.0f;

	      float xa = ip[0] / 127.0f;
			float xb = ip[1] / 127.0f;
	        float ya = ip[2] / 127.0f;
	        float yb = ip[3] / 127.0f;

	      ct = t;
	      for(;;) {
	    	// x on the curve at ct (de Casteljau), then bisect on ct
	        float x11 = xa*ct;
	        float x12 = xa + (xb - xa)*ct;
	        float x13 = xb + (1.0f- xb)*ct;

	        float x21 = x11 + (x12 - x11)*ct;
	        float x22 = x12 + (x13 - x12)*ct;

	        float x3 = x21 + (x22 - x21)*ct;

		    if(Math.abs(x3 - t) < 0.0001) {
		        float y11 = ya*ct;
		        float y12 = ya + (yb - ya)*ct;
		        float y13 = yb + (1.0f- yb)*ct;

		        float y21 = y11 + (y12 - y11)*ct;
		        float y22 = y12 + (y13 - y12)*ct;

		        float y3 = y21 + (y22 - y21)*ct;
		        return y3;
		    }
	    	// x rises with ct for control values in [0, 1], so a low x moves the lower bound up.
	    	if(x3 < t) {
	            min = ct;
	          } else {
	            max = ct;
	          }
	          ct = min*0.5f + max*0.5f;
	      }
	      }

	/**
	 * Replaces each bone's upper- or lower-body stack with a per-frame list built from the keys
	 * naming it, and raises pfi's matching max length to the longest list. Keys must ascend, and a
	 * bone's first key must be at frame 0, since a later key reads the last entry and an empty
	 * list throws IndexOutOfBoundsException.
	 */
	public void bindBone(PmdFileInfo pfi, KeyFrame[] kf, boolean isUpperBody) {
		ArrayList<Bone> bs = pfi.Bones;
		for (int i = 0; i < bs.size(); i++) {
			Bone b = bs.get(i);

			ArrayList<KeyFrame> add = new ArrayList<KeyFrame>();
			ArrayList<KeyFrame> keyFrameStack = null;
			if(isUpperBody) {
				keyFrameStack = b.upperBodyKeyFrames;
			} else {
				keyFrameStack = b.lowerBodyKeyFrames;
			}
			// The old list is emptied in place before a new list replaces the field below.
			if(keyFrameStack != null) {
				keyFrameStack.clear();
			}
			//bind key
			for (int j = 0; j < kf.length; j++) {
				KeyFrame k = kf[j];
				if (k == null) {
					continue;
				}
				if(k.boneName.equals(b.name)) {
				if(k == null || k.frameNum == 0) {
					add.add(new KeyFrame(k));
					continue;
				}
				KeyFrame last = add.get(add.size() > 0 ? add.size()-1 : 0);
				// Four tables, X, Y, Z and rotation, read in bone byte order by bazier with isCam
				// false.
				byte[][] bazier = k.getBoneBazier();
				byte[] bazierX = bazier[0];
				byte[] bazierY = bazier[1];
				byte[] bazierZ = bazier[2];
				byte[] bazierR = bazier[3];

				//rot
				Quaternion begin = new Quaternion(last.rot);
				float delta = k.frameNum - last.frameNum;
				int s = last.frameNum.intValue();
				for (int l = s + 1; l < k.frameNum + 1; l++) {
					float amnt = (float) (l - s) / delta;
					// Only the rotation is eased here; the entry's translation is k's and is
					// replaced in the next loop.
					amnt = bazier(bazierR,
							amnt, false);
					begin = new Quaternion(last.rot);
					begin.nlerp(k.rot, amnt);
					begin.normalizeLocal();
					// Each entry carries k's frame number; its list position is what marks its
					// frame.
					add.add(new KeyFrame(k.boneName, k.frameNum,
							k.x, k.y, k.z,
							begin.getX(), begin.getY(), begin.getZ(),
							begin.getW(), k.inter));
				}

				//loc
				delta = k.frameNum - last.frameNum;
				for (int l = s + 1; l < k.frameNum + 1; l++) {
					float amnt = (float) (l - s) / delta;
					// Index l reaches frame l only because entries run one per frame from frame 0.
					KeyFrame nk = add.get(l);
					nk.x = last.trans.x + (k.trans.x - last.trans.x) * bazier(bazierX,
							amnt, false);
					nk.y = last.trans.y + (k.trans.y - last.trans.y) * bazier(bazierY,
							amnt, false);
					nk.z = last.trans.z + (k.trans.z - last.trans.z) * bazier(bazierZ,
							amnt, false);
					// trans is rebuilt from x, y and z because later keys interpolate from
					// last.trans, not from those fields.
					nk.trans = new Vector3f(nk.x, nk.y, nk.z);
				}
				}
			}
			keyFrameStack = new ArrayList<KeyFrame>(add);
			if(isUpperBody) {
				// upperBodyMaxK and lowerBodyMaxK only grow here, so they hold the longest list
				// across bones and calls.
				if(keyFrameStack.size() > pfi.upperBodyMaxK) {
					pfi.upperBodyMaxK = keyFrameStack.size();
				}
				b.upperBodyKeyFrames = keyFrameStack;
			} else {
				if(keyFrameStack.size() > pfi.lowerBodyMaxK) {
					pfi.lowerBodyMaxK = keyFrameStack.size();
				}
				b.lowerBodyKeyFrames = keyFrameStack;
			}
		}
	}

}
