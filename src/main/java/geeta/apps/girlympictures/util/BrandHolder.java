/*
 * Holds one static, reassignable brand string.
 */
package geeta.apps.girlympictures.util;

public class BrandHolder {
    public static String brand = "n o v a.";
}
