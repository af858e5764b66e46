/*
 * Mutable food entry whose ids start at -1 and whose name and values start null.
 */
package unnamed;

class FoodRecord {
    long foodId = -1L;
    boolean favorite = false;
    String name = null;
    long brandId = -1L;
    float[] values = null;
}
