// Stand-in for the npdcc0 code-protection runtime's class initialisers: they decode and run
// nothing; each just returns.
package npdcc0.hidden;

public class Hidden0 {

    public static void special_clinit_0_00(Class<?> clazz) {
    }

    public static void special_clinit_1_00(Class<?> clazz) {
    }

    public static void special_clinit_2_00(Class<?> clazz) {
    }

    public static void special_clinit_4_40(Class<?> clazz) {
    }

    public static void special_clinit_5_50(Class<?> clazz) {
    }
}
