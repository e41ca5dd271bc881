/*
 * Groups seventeen empty marker annotations as nested types of one deprecated holder, so code
 * names them as AnnotationHolder.ModeConstant and so on; none declares @Target or @Retention, so
 * Java's defaults apply.
 */
package app.constants;

@Deprecated
final public class AnnotationHolder {
    /**
     * Throws, so even reflective construction fails.
     */
    private AnnotationHolder(){
        throw new AssertionError("JdkConstants should not be instantiated");
    }
    public @interface ModeConstant{}
    public @interface StateConstant{}
    public @interface LevelConstant{}
    public @interface KindConstant{}
    public @interface FlagConstant {}
    public @interface OptionConstant {}
    public @interface StyleConstant {}
    public @interface TypeConstant {}
    public @interface PolicyConstant {}
    public @interface OrderConstant {}
    public @interface FormatConstant {}
    public @interface AlignmentConstant {}
    public @interface SizeConstant {}
    public @interface ActionConstant {}
    public @interface EventConstant {}
    public @interface MaskConstant {}
    public @interface CodeConstant {}
}
