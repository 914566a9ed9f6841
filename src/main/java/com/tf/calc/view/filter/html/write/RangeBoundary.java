package com.tf.calc.view.filter.html.write;

/**
 * One end of an image's span at a pixel position. Type is startType or endType, and toString
 * prints it as START or END.
 */
class RangeBoundary {
    static final byte startType = 0;
    static final byte endType = 1;
    int position;
    byte type;
    ChartImage image;
    
    public RangeBoundary( int position, byte type, ChartImage image ) {
        this.position = position;
        this.type = type;
        this.image = image;
    }
    
    @Override
    public String toString() {
        return position + ", " + ( type == startType ? "START" : "END" ) + ", " + image;
    }
}
