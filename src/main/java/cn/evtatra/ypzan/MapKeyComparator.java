/*
 * Orders string keys by natural lexicographic order via String.compareTo.
 */
package cn.evtatra.ypzan;

import java.util.Comparator;

class MapKeyComparator implements Comparator<String> {
    @Override
    public int compare(String lhs, String rhs) {
        return lhs.compareTo(rhs);
    }
}
