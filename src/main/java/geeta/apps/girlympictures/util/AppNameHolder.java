/*
 * Holds one static, reassignable title string.
 */
package geeta.apps.girlympictures.util;

public class AppNameHolder {
    public static String title = "g i r l y m p i c t u r e s";
}
