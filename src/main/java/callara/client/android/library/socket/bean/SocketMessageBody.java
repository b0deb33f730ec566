/*
 * Serializes a subclass's own non-null fields to JSON by reflection, for use as socket message
 * content.
 */
package callara.client.android.library.socket.bean;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketMessageBody {
	
	@Override
	public String toString() {
	    try {
            // Only fields declared on the runtime class are read, not inherited ones; a subclass
            // with a=1 and b=null yields {"a":1}.
            Field[] fields = this.getClass().getDeclaredFields();
            JSONObject jsonObj = new JSONObject();
            for (Field field : fields) {
                field.setAccessible(true);
                if(field.get(this)!=null){
                    jsonObj.put(field.getName(), field.get(this));
                }
            }
            return jsonObj.toString();
        } catch (JSONException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        }
	    // Reached only after a reflection or JSON error.
	    return "";
	}
	
}
