/*
 * Looks up a string resource through the application object, returning "" when the lookup throws.
 */
package callara.client.android.library.utils;

import callara.client.android.library.BaseApplication;

public class PetStringUtil {

    public static String getString(int id){
        try {
            return BaseApplication.app.getString(id);
        }catch (Exception e){
            return "";
        }
    }
}
