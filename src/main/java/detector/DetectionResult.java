/*
 * Pairs, in final fields, the b_2 matrix a search ran on with the list of point arrays found in
 * it.
 */
package detector;

import app.scan.b_2;

import java.util.List;

public final class DetectionResult {
    private final b_2 bitMatrix;
    private final List points;

    public DetectionResult(b_2 bitMatrix, List points) {
        this.bitMatrix = bitMatrix;
        this.points = points;
    }

    public b_2 getBitMatrix() {
        return this.bitMatrix;
    }

    public List getPoints() {
        return this.points;
    }
}
