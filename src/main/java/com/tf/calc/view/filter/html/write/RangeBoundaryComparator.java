package com.tf.calc.view.filter.html.write;

import java.util.Comparator;

/**
 * Compares boundaries by their position field only; type and image are never consulted.
 */
class RangeBoundaryComparator implements Comparator {
    
    public RangeBoundaryComparator() {
    }
    
    public int comparePosition( RangeBoundary o1, RangeBoundary o2 ) {
        if ( o1.position > o2.position ) {
            return 1;
        }
        else if ( o1.position < o2.position ) {
            return -1;
        }
        return 0;
    }
    
    public int compare( Object o1, Object o2 ) {
        return comparePosition( ( RangeBoundary ) o1, ( RangeBoundary ) o2 );
    }
}
