/* Stand-in for oracle.spatial.geometry.JGeometry, the spatial geometry type of the database vendor's spatial library. */
package oracle.spatial.geometry;

import java.io.Serializable;

/**
 * A point or a line string: its ordinates (x then y for each point), the number of ordinates per
 * point and the id of its coordinate system. Persisted in serialized form.
 */
public class JGeometry implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double[] ordinates;
    private final int dimensions;
    private final int srid;

    /**
     * A two-dimensional point.
     */
    public JGeometry(double x, double y, int srid) {
        this(new double[] { x, y }, 2, srid);
    }

    private JGeometry(double[] ordinates, int dimensions, int srid) {
        this.ordinates = ordinates;
        this.dimensions = dimensions;
        this.srid = srid;
    }

    /**
     * A line string through the points whose ordinates are given in order.
     *
     * @param dimensions the number of ordinates per point
     */
    public static JGeometry createLinearLineString(double[] ordinates, int dimensions, int srid) {
        return new JGeometry(ordinates.clone(), dimensions, srid);
    }
}
