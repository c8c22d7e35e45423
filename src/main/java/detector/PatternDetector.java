/*
 * Looks for pairs of run-width patterns in a b_2 matrix and returns eight corner points per pair.
 * detect tries the matrix and, if no group is found, a clone after o(). findPatternRows repeats
 * findPatternPoints across the image, which runs findEdgePoints once per pattern, which matches
 * rows through scanRun and scores them with computeMismatch.
 */
package detector;

import h8.c_2;
import h8.s_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.scan.b_2;

public abstract class PatternDetector {
    /**
     * Result slots for the first pattern: its top-row start and end columns go to 0 and 4, its
     * bottom-row start and end to 1 and 5.
     */
    private static final int[] leftIndices = new int[]{0, 4, 1, 5};
    /**
     * Second pattern: top-row start and end go to 6 and 2, bottom-row start and end to 7 and 3, so
     * slots 1 and 3 both hold bottom-row points.
     */
    private static final int[] rightIndices = new int[]{6, 2, 7, 3};
    /**
     * Relative widths of alternating set and unset runs, set first, for the first pattern; 8 runs,
     * 17 units in all.
     */
    private static final int[] rowPattern = new int[]{8, 1, 1, 1, 1, 1, 1, 3};
    /**
     * Widths for the second pattern; 9 runs, 18 units.
     */
    private static final int[] columnPattern = new int[]{7, 1, 1, 3, 1, 1, 1, 2, 1};

    private static void scatter(s_2[] dest, s_2[] src, int[] indices) {
        for (int j = 0; j < indices.length; j++) {
            dest[indices[j]] = src[j];
        }
    }

    /**
     * o() is called only on a clone, and when that fallback runs the result carries the clone, so
     * returned points always refer to the result's own matrix.
     */
    public static DetectionResult detect(c_2 detectionImage, Map hints, boolean isMirror) {
        b_2 binaryMatrix = detectionImage.a();
        List pointMatrix = findPatternRows(isMirror, binaryMatrix);
        if (!pointMatrix.isEmpty()) {
            return new DetectionResult(binaryMatrix, pointMatrix);
        }
        b_2 newBinaryMatrix = binaryMatrix.clone();
        newBinaryMatrix.o();
        return new DetectionResult(newBinaryMatrix, findPatternRows(isMirror, newBinaryMatrix));
    }

    /**
     * Starts at row 0, column 0 and stops after the first group unless isMirror is set. With it,
     * each hit restarts the search at point 2, or point 4 if slot 2 is empty; a miss after a hit
     * restarts at column 0 below the lowest bottom row, and a miss with no hit since then ends the
     * loop.
     */
    private static List findPatternRows(boolean isMirror, b_2 bitMatrix) {
        List result = new ArrayList();
        int y = 0;
        int x = 0;
        boolean found = false;
        while (y < bitMatrix.j()) {
            s_2[] leftAndRightRowPoints = findPatternPoints(bitMatrix, y, x);
            if (leftAndRightRowPoints[0] == null && leftAndRightRowPoints[3] == null) {
                if (!found) {
                    break;
                }
                // Restart from the first column, a few rows below the lowest pattern found so far
                found = false;
                x = 0;
                for (Object item : result) {
                    s_2[] res = (s_2[]) item;
                    if (res[1] != null) {
                        y = (int) Math.max(y, res[1].d());
                    }
                    if (res[3] != null) {
                        y = Math.max(y, (int) res[3].d());
                    }
                }
                // Example: if the lowest bottom row is 120, searching resumes at row 125.
                y += 5;
                continue;
            }
            result.add(leftAndRightRowPoints);
            if (!isMirror) {
                break;
            }
            if (leftAndRightRowPoints[2] != null) {
                x = (int) leftAndRightRowPoints[2].c();
                y = (int) leftAndRightRowPoints[2].d();
            } else {
                x = (int) leftAndRightRowPoints[4].c();
                y = (int) leftAndRightRowPoints[4].d();
            }
            found = true;
        }
        return result;
    }

    /**
     * Matches originalPattern along row scanningPosition from column scanningLength up to, not
     * including, patternLength, accepting a computeMismatch score below 0.42. lengthPattern is
     * caller scratch of the pattern's length and is cleared first. Returns {start column, end
     * column} or null.
     */
    private static int[] scanRun(b_2 bitMatrix, int scanningLength, int scanningPosition, int patternLength, boolean revertPatternPoint, int[] originalPattern, int[] lengthPattern) {
        Arrays.fill(lengthPattern, 0, lengthPattern.length, 0);
        int fuzzyTries = 0;
        // Step left over a few set pixels so the run starts at its edge
        while (bitMatrix.f(scanningLength, scanningPosition) && scanningLength > 0 && fuzzyTries < 3) {
            fuzzyTries++;
            scanningLength--;
        }
        int curPattern = 0;
        int startPoint = scanningLength;
        int i = scanningLength;
        for (; i < patternLength; i++) {
            if (bitMatrix.f(i, scanningPosition) ^ revertPatternPoint) {
                lengthPattern[curPattern] = lengthPattern[curPattern] + 1;
            } else if (curPattern == originalPattern.length - 1) {
                if (computeMismatch(lengthPattern, originalPattern, 0.8f) < 0.42f) {
                    return new int[]{startPoint, i};
                }
                // Not a match: drop the first two runs, one of each colour, so the window slides
                // on while keeping its colour order, and the pixel just read opens the next run.
                startPoint += lengthPattern[0] + lengthPattern[1];
                System.arraycopy(lengthPattern, 2, lengthPattern, 0, originalPattern.length - 2);
                lengthPattern[originalPattern.length - 2] = 0;
                lengthPattern[originalPattern.length - 1] = 0;
                curPattern--;
                lengthPattern[curPattern] = 1;
                revertPatternPoint = !revertPatternPoint;
            } else {
                curPattern++;
                lengthPattern[curPattern] = 1;
                revertPatternPoint = !revertPatternPoint;
            }
        }
        if (curPattern != originalPattern.length - 1 || computeMismatch(lengthPattern, originalPattern, 0.8f) >= 0.42f) {
            return null;
        }
        return new int[]{startPoint, i - 1};
    }

    /**
     * Probes rows from beginningPoint every 5 rows, starting each scan at column horizontalShift.
     * On the first match it walks up while rows still match to give points 0 and 1, then tracks
     * down, rescanning from the last good start column, to give points 2 and 3 at the last good
     * row. resolutionFactor bounds rows, zoomQuietZone columns.
     */
    private static s_2[] findEdgePoints(b_2 bitMatrix, int resolutionFactor, int zoomQuietZone, int beginningPoint, int horizontalShift, int[] originalPattern) {
        s_2[] points = new s_2[4];
        boolean foundClosestClosestPoints = false;
        int[] longestRunLength = new int[originalPattern.length];
        int i = beginningPoint;
        while (true) {
            if (i >= resolutionFactor) {
                beginningPoint = i;
                break;
            }
            int[] data = scanRun(bitMatrix, horizontalShift, i, zoomQuietZone, false, originalPattern, longestRunLength);
            if (data != null) {
                // Move up to the first row where the pattern still matches
                beginningPoint = i;
                while (beginningPoint > 0) {
                    beginningPoint--;
                    int[] newData = scanRun(bitMatrix, horizontalShift, beginningPoint, zoomQuietZone, false, originalPattern, longestRunLength);
                    if (newData == null) {
                        beginningPoint++;
                        break;
                    }
                    data = newData;
                }
                points[0] = new s_2((float) data[0], (float) beginningPoint);
                points[1] = new s_2((float) data[1], (float) beginningPoint);
                foundClosestClosestPoints = true;
                break;
            }
            i += 5;
        }
        // If no row matched, beginningPoint is at least resolutionFactor, so the span checked
        // below is 1 and all four points stay null.
        int beginningPoint2 = beginningPoint + 1;
        if (foundClosestClosestPoints) {
            int[] prevPoint = new int[]{(int) points[0].c(), (int) points[1].c()};
            int lastRangedRow = 0;
            int beginningPoint3 = beginningPoint2;
            while (true) {
                if (beginningPoint3 >= resolutionFactor) {
                    beginningPoint2 = beginningPoint3 - (lastRangedRow + 1);
                    break;
                }
                int[] newPoint = scanRun(bitMatrix, prevPoint[0], beginningPoint3, zoomQuietZone, false, originalPattern, longestRunLength);
                // A row misses when nothing matches or either edge moves 5 or more columns; 26
                // consecutive misses are tolerated before tracking stops.
                if (newPoint == null || Math.abs(prevPoint[0] - newPoint[0]) >= 5 || Math.abs(prevPoint[1] - newPoint[1]) >= 5) {
                    if (lastRangedRow > 25) {
                        // Back to the last good row: with 26 misses counted and row 200 also
                        // missing, the end row is 200 - 27 = 173.
                        beginningPoint2 = beginningPoint3 - (lastRangedRow + 1);
                        break;
                    }
                    lastRangedRow++;
                } else {
                    prevPoint = newPoint;
                    lastRangedRow = 0;
                }
                beginningPoint3++;
            }
            points[2] = new s_2((float) prevPoint[0], (float) beginningPoint2);
            points[3] = new s_2((float) prevPoint[1], (float) beginningPoint2);
        }
        // Discard patterns that span too few rows
        if (beginningPoint2 - beginningPoint < 10) {
            for (int i2 = 0; i2 < 4; i2++) {
                points[i2] = null;
            }
        }
        return points;
    }

    /**
     * bottomY is used as a column. The second pattern is searched from the first one's top-row end
     * (slot 4) when that exists, else from the same start.
     */
    private static s_2[] findPatternPoints(b_2 bitMatrix, int topY, int bottomY) {
        int resolutionFactor = bitMatrix.j();
        int zoomQuietZone = bitMatrix.m();
        s_2[] points = new s_2[8];
        s_2[] midPoints = findEdgePoints(bitMatrix, resolutionFactor, zoomQuietZone, topY, bottomY, rowPattern);
        scatter(points, midPoints, leftIndices);
        int horizontalShift = bottomY;
        int beginningPoint = topY;
        if (points[4] != null) {
            horizontalShift = (int) points[4].c();
            beginningPoint = (int) points[4].d();
        }
        scatter(points, findEdgePoints(bitMatrix, resolutionFactor, zoomQuietZone, beginningPoint, horizontalShift, columnPattern), rightIndices);
        return points;
    }

    /**
     * Returns infinity if the observed total is below the ideal sum or any run differs from its
     * ideal width times the scale by more than fuzzyRate times the scale; otherwise the summed
     * differences over the total. Example, first pattern: {16,4,2,2,2,2,2,6} totals 36, scale
     * 2.12, limit 1.69; run 1 expects 2.12 but is 4, so infinity.
     */
    private static float computeMismatch(int[] lengthPattern, int[] perfectPattern, float fuzzyRate) {
        int signalLength = lengthPattern.length;
        int signalLimit = 0;
        int signalLimit2 = 0;
        for (int i = 0; i < signalLength; i++) {
            signalLimit += lengthPattern[i];
            signalLimit2 += perfectPattern[i];
        }
        if (signalLimit < signalLimit2) {
            return Float.POSITIVE_INFINITY;
        }
        float pixelScaleX = (float) signalLimit / signalLimit2;
        float edgeScaleX = fuzzyRate * pixelScaleX;
        float minimizeOutput = 0.0f;
        for (int k = 0; k < signalLength; k++) {
            float patternDiffs = lengthPattern[k];
            float grayDiffs = perfectPattern[k] * pixelScaleX;
            float isEdgeTransition = patternDiffs > grayDiffs ? patternDiffs - grayDiffs : grayDiffs - patternDiffs;
            if (isEdgeTransition > edgeScaleX) {
                return Float.POSITIVE_INFINITY;
            }
            minimizeOutput += isEdgeTransition;
        }
        return minimizeOutput / signalLimit;
    }
}
