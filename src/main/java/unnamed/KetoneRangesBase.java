/*
 * Holds five public float limits, filled in field by field after construction.
 */
package unnamed;

public class KetoneRangesBase {

    public float veryLowLimit;
    public float lowLimit;
    public float target;
    public float highLimit;
    public float tooHighLimit;

    KetoneRangesBase() {}

}
