// Stand-in for android.support.v8.renderscript.Type (RenderScript support library).
package android.support.v8.renderscript;

public class Type {
}
