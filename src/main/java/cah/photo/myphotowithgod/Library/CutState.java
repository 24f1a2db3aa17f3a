package cah.photo.myphotowithgod.Library;

import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;

import java.util.ArrayList;

/**
 * The outline that DrawingView records while a finger draws. FreeCuttingScreen reads it when cut
 * is pressed. All coordinates are in DrawingView pixels.
 */
public class CutState {
    /**
     * The current stroke: one entry per touch event, each referring to the stroke's one path.
     * DrawingView clears it on every ACTION_DOWN.
     */
    public static ArrayList<Pair<Path, Paint>> strokePaths = new ArrayList<>();
    /**
     * The last finished stroke. DrawingView sets it to the strokePaths list itself, not a copy.
     */
    public static ArrayList<Pair<Path, Paint>> lastStrokePaths = new ArrayList<>();
    /**
     * Bounding box of the stroke's down and move points.
     */
    public static int minX, maxX, minY, maxY;
}
