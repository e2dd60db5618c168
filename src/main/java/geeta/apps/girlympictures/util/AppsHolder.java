/*
 * Holds one static, reassignable suffix string.
 */
package geeta.apps.girlympictures.util;

public class AppsHolder {
    public static String suffix = "a p p s.";
}
