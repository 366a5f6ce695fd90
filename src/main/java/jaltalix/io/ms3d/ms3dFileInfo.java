/*
 * Holds two public lists, geometries and joints, and each one starts empty.
 */
package jaltalix.io.ms3d;

import jaltalix.model.Geometry;
import jaltalix.model.Joint;

import java.util.ArrayList;

public class ms3dFileInfo {

    public ArrayList<Geometry> Geometrys = new ArrayList<>();
    public ArrayList<Joint> Joints = new ArrayList<>();
}
