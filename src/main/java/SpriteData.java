/**
 * Plain data holder with no methods: int and short arrays plus count, depth and stride fields.
 */
final class SpriteData {
    
    int[] starts;
    
    int[] ends;
    
    short[] values;
    
    short[] weights;
    
    short[] indices;
    
    short[] thresholds;
    
    short[] offsets;
    
    short count;
    
    short[] lengths;
    
    byte depth;
    
    short stride;
    
    public SpriteData() {
        
    }
}
