/*
 * Builds one statistics event stamped with the logged-in account's uid and the current time, and
 * flattens an optional attribute map into a JSON string.
 */
package callara.client.android.library.statistics;

import callara.client.android.library.account.AccountManager;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class YcStatistics extends BaseStatistics{

    public long   uid;
    
    public long    time;
    
    public String  eventCode;
    public String  keyValues;

    public static YcStatistics newCommonStatistics(String eventCode, Map<String, Object> map) {
        YcStatistics statistics = new YcStatistics();
        statistics.eventCode = eventCode;
        statistics.uid = AccountManager.getInstance().getLoginAccount().getUid();
        statistics.time = System.currentTimeMillis();
        // A null map gives an empty keyValues string. If building the JSON throws, keyValues stays
        // null.
        if(map != null) {
            try {
                Set<String> set = map.keySet();
                JSONObject keyValuesObjs = new JSONObject();
                for(String key : set) {
                    keyValuesObjs.put(key, map.get(key));
                }
                statistics.keyValues = keyValuesObjs.toString();
            }catch (Exception e) {
            }finally {
                // Runs in finally, so the caller's map is emptied even when the conversion fails.
                map.clear();
            }
        }else {
            statistics.keyValues = "";
        }
        
        return statistics;
    }
    
}
