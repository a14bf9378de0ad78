/*
 * Keeps a list of DataPoints and resamples it onto new timestamps by linear interpolation between
 * neighbouring points. interpolate binary-searches the list, so points must have been added in
 * ascending timestamp order. The requested times should also ascend, since the loop stops at the
 * first one past the last point. lerp and createNumber compute each resampled value in the boxed
 * type of the left sample.
 */
package com.hp.tpd.metrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;

public class DataSeries {
    ArrayList<DataPoint> points = new ArrayList<>();

    public void addPoint(DataPoint point) {
        points.add(point);
    }

    public ArrayList<DataPoint> getPoints() {
        return points;
    }

    public DataSeries interpolate(ArrayList<Long> newTimes) {
        DataSeries rtn = new DataSeries();
        for (Long newTime : newTimes) {
            // The search compares timestamps only, so the probe point's null map is never read.
            int i = Collections.binarySearch(points, new DataPoint(newTime, null), new Comparator<DataPoint>() {
                public int compare(DataPoint o1, DataPoint o2) {
                    return Long.compare(o1.getTimestamp(), o2.getTimestamp());
                }
            });
            // A miss returns -(insertion point) - 1, and this turns it back into the insertion
            // point. Either way, i is the index of the first point at or after newTime.
            if (i < 0) i = -i - 1;
            // Times at or before the first point have no left neighbour and produce no output
            // point.
            if (i == 0) continue;
            if (i == points.size()) break;
            long ta = points.get(i - 1).getTimestamp();
            long tb = points.get(i  ).getTimestamp();
            // Example: points at 1000 (value 10) and 2000 (value 20) with newTime 1250. The search
            // returns -2, so i is 1, pctwithin is 0.25 and lerp gives 12.5, which an Integer
            // source truncates to 12. An exact hit at i gives 1.0, which is point i's own value.
            float pctwithin = ((float)(newTime - ta)) / (tb - ta);

            Map valuesA = points.get(i - 1).getValues();
            Map valuesB = points.get(i).getValues();
            Map valuesNew = new Hashtable<>();
            // Only keys of the left point are used; a key missing from the right point, or holding
            // a non-number, is left out.
            for (Object key : valuesA.keySet()) {
                Object objA = valuesA.get(key);
                Object objB = valuesB.get(key);
                if (objA instanceof Number && objB instanceof Number) {
                    Number va = (Number) objA;
                    Number vb = (Number) objB;
                    float newValue = lerp(va.floatValue(), vb.floatValue(), pctwithin);
                    valuesNew.put(key, createNumber(va, newValue));
                }
            }
            rtn.addPoint(new DataPoint<>(newTime,valuesNew));

        }

        // If every requested time fell outside the points, the first point's values are reused at
        // the first requested time, so a non-empty series still yields one point.
        if(points.size()>0&&rtn.getPoints().size()==0){
            rtn.addPoint(new DataPoint<>(newTimes.get(0),points.get(0).getValues()));

        }
        return rtn;
    }

    /**
     * Integral types truncate toward zero, and any type not listed, Long included, becomes a Long.
     */
    private Number createNumber(Number number,float value) {
        if (number instanceof Double) {
            return new Double(value);
        }
        if (number instanceof Integer) {
            return new Integer((int) value);
        }
        if (number instanceof Short) {
            return new Short((short) (int) value);
        }
        if (number instanceof Byte) {
            return new Byte((byte) (int) value);
        }
        if (number instanceof Float) {
            return  new Float(value);
        }
        return new Long((long) value);
    }

    /**
     * A t of 0 gives v0, and a t of 1 gives v1.
     */
    private float lerp(float v0, float v1, float t) {
        return (v0 + (v1 - v0) * t);
    }
}
