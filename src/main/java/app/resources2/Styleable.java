/*
 * Keeps int flags and six int arrays of attribute ids as public static, non-final fields, which
 * callers read by name and may reassign.
 */
package app.resources2;

// Attribute arrays and the indices into them.
public abstract class Styleable {

    /**
     * Fields with no initializer, such as optionOneUnset, dimensionUnset and flagUnset, get Java's
     * default 0. For optionOneUnset, that is one below optionOne.
     */
    public static int optionOneUnset;
    public static int optionOne = 1;
    public static int optionTwo = 2;
    public static int optionThree = 3;
    public static int dimensionUnset;
    public static int modeOne = 1;
    public static int modeTwo = 2;
    public static int modeThree = 3;
    public static int modeFour = 4;
    public static int flagUnset;
    /**
     * attrsPrimary has six entries, so valid indices are 0 to 5. Entries rise in value here and in
     * each array below, and any reader can change an element in place.
     */
    public static int[] attrsPrimary = {
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
    };
    public static int[] attrsSecondary = {
            2130968685,
            2130968686,
            2130968687,
            2130968688,
            2130968827,
            2130968982,
            2130968983,
            2130968984,
            2130968985,
            2130968986,
            2130968987,
            2130969395,
            2130969396,
            2130969473,
    };
    public static int[] attrsThird = {
            2130968720,
            2130968758,
    };
    public static int[] attrsFourth = {
            2130969561,
            2130969562,
            2130969564,
            2130969567,
    };
    public static int[] attrsFifth = {
            2130969563,
            2130969565,
            2130969568,
            2130969569,
            2130969570,
    };
    public static int[] attrsSixth = {
            2130969566,
    };
}
