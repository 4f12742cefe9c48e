// Stand-in for the npdcc0 code-protection runtime, so the classes that name it compile. It loads
// nothing: the hidden native bodies stay unregistered, and calling them fails.
package npdcc0;

public class DtcLoader {

    public static void registerNativesForClass(int index, Class<?> clazz) {
    }
}
