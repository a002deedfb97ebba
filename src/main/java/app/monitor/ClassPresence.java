/*
 * Reports whether classes[0] can be loaded with Class.forName; an exception from the load, or an
 * empty array, gives false.
 */
package app.monitor;

public final class ClassPresence {
    public static boolean hasClasses(String... classes) {
        boolean found = false;
        for (int i = 0; i <= 0; i++) {
            boolean exists = false;
            try {
                Class.forName(classes[i]);
                exists = true;
            } catch (Exception e) {
            }
            found |= exists;
            if (!found) {
                break;
            }
        }
        return found;
    }
}
